package com.cloud.constellation.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.business.face.birthpicker.BirthDateDialog;
import com.cloud.constellation.business.pay.PayForAuditActivity;
import com.cloud.constellation.business.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void menuItemRowReadsItsAttributesRoutesOnTapAndToggles() {
        Activity activity = host();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.desc, "Rate us")
                .addAttribute(R.attr.showButton, "true")
                .addAttribute(R.attr.targetAc, ".business.setting.Setting")
                .build();
        MenuItemLayout row = new MenuItemLayout(activity, attrs);
        assertEquals("Rate us", ((TextView) row.findViewById(R.id.widget_menu_item_desc)).getText().toString());
        assertEquals(View.VISIBLE, row.getButton().getVisibility());
        // a row with a switch hides its arrow unless told otherwise
        assertEquals(View.GONE, row.findViewById(R.id.widget_menu_item_right_arrow).getVisibility());

        row.performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        final List<Boolean> states = new ArrayList<>();
        row.setButtonSwitchListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(SwitchButton view, boolean opened) {
                states.add(opened);
            }
        });
        row.getButton().performClick();
        row.getButton().performClick();
        row.setButtonChecked(true);
        row.getButton().performClick();
        assertEquals(Arrays.asList(true, false, false), states);
    }

    @Test
    public void clipFrameLayoutReportsItsNewSize() {
        ClipFrameLayout layout = new ClipFrameLayout(RuntimeEnvironment.getApplication());
        final int[] reported = new int[4];
        layout.setOnSizeChangedListener(new ClipFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged2(int w, int h, int oldw, int oldh) {
                reported[0] = w;
                reported[1] = h;
                reported[2] = oldw;
                reported[3] = oldh;
            }
        });
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 60);
        assertArrayEquals(new int[]{100, 60, 0, 0}, reported);
        layout.layout(0, 0, 100, 80);
        assertArrayEquals(new int[]{100, 80, 100, 60}, reported);
    }

    @Test
    public void appRatingBarTakesTheStarImageHeight() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int starHeight = BitmapFactory.decodeResource(res, R.mipmap.rating_bar_on).getHeight();
        assertTrue(starHeight > 0);
        AppRatingBar bar = new AppRatingBar(host());
        bar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        assertEquals(starHeight, bar.getMeasuredHeight());
    }

    @Test
    public void birthDateDialogHidesYearAndRunsSubscriptionCheck() {
        FragmentActivity activity = host();
        new BirthDateDialog().showDialog();
        idle();
        View view = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BirthDateDialog) {
                view = fragment.getView();
            }
        }
        View picker = view.findViewById(R.id.date_picker);
        Resources sys = Resources.getSystem();
        assertEquals(View.GONE, picker.findViewById(sys.getIdentifier("year", "id", "android")).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(sys.getIdentifier("month", "id", "android")).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(sys.getIdentifier("day", "id", "android")).getVisibility());

        view.findViewById(R.id.birth_choose_btn).performClick();
        idle();
        // unpaid: the check sends the user to the pay page
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayForAuditActivity.class.getName(), intent.getComponent().getClassName());
    }
}
