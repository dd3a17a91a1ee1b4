/*
 * Robolectric tests of the app's custom views and helpers: a menu row built from XML attributes, a
 * frame that reports size changes, a rating bar sized by its star image, the birthday picker
 * dialog, Glide image loading and a RecyclerView adapter with a load-more footer. Most tests use
 * host() to get a started SettingActivity as parent or current activity. They drain the main
 * looper so that posted work, clicks and activity starts land before the asserts. The image tests
 * poll, because decoding finishes on other threads.
 */
package com.cloud.constellation.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.cloud.constellation.R;
import com.cloud.constellation.business.face.birthpicker.BirthDateDialog;
import com.cloud.constellation.business.pay.PayForAuditActivity;
import com.cloud.constellation.business.setting.SettingActivity;
import com.cloud.constellation.helper.BannerImageLoader;
import com.cloud.constellation.image.GlideRequests;
import com.cloud.constellation.image.ImageRequest;
import com.welnozo.openim.android.foundation.adapter.LoadMoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Runs all tasks now due on the main looper, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FragmentActivity host() {
        // Builds and starts SettingActivity and runs its pending work, then drops any activity
        // start queued so far, so a later getNextStartedActivity sees only what the test caused.
        FragmentActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void menuItemRowReadsItsAttributesRoutesOnTapAndToggles() {
        Activity activity = host();
        // Attributes are built without a layout file. On tap, targetAc ".business.setting.Setting"
        // must resolve to com.cloud.constellation.business.setting.SettingActivity, as the intent
        // check below requires.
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

        // The tap on the row itself, not its switch, starts the activity named by targetAc.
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
        // Three taps give three reports: off to on (true), then on to off (false).
        // setButtonChecked(true) reports nothing, so the last tap goes from on to off and gives
        // the final false.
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
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                reported[0] = w;
                reported[1] = h;
                reported[2] = oldw;
                reported[3] = oldh;
            }
        });
        // The first layout at 100x60 reports 0x0 as the old size; laying out again at 100x80
        // without remeasuring reports the new size and the previous 100x60.
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 60);
        assertArrayEquals(new int[]{100, 60, 0, 0}, reported);
        layout.layout(0, 0, 100, 80);
        assertArrayEquals(new int[]{100, 80, 100, 60}, reported);
    }

    @Test
    public void appRatingBarTakesTheStarImageHeight() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Decoded from the same mipmap the bar draws, so the expected height follows the test's
        // screen density.
        int starHeight = BitmapFactory.decodeResource(res, R.mipmap.rating_bar_on).getHeight();
        assertTrue(starHeight > 0);
        AppRatingBar bar = new AppRatingBar(host());
        // The height spec is EXACTLY 500, yet the bar must measure to the star height, so it is
        // expected to replace that spec with its own.
        bar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        assertEquals(starHeight, bar.getMeasuredHeight());
    }

    @Test
    public void birthDateDialogHidesYearAndRunsSubscriptionCheck() {
        FragmentActivity activity = host();
        // The dialog gets no activity; it must attach to the host, whose fragments are searched
        // below for the last BirthDateDialog.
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
        // The framework's own "year" id inside the picker is looked up; only the month and day
        // spinners stay visible.
        assertEquals(View.GONE, picker.findViewById(sys.getIdentifier("year", "id", "android")).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(sys.getIdentifier("month", "id", "android")).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(sys.getIdentifier("day", "id", "android")).getVisibility());

        view.findViewById(R.id.birth_choose_btn).performClick();
        idle();
        // unpaid: the check sends the user to the pay page
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayForAuditActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Lets Glide's threads decode and its result reach the view on the main looper. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, stopping as soon as a drawable is set;
        // each round drains the main looper so Glide's result can be applied.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(view.getDrawable());
    }

    private static ImageView imageView() {
        ImageView view = new ImageView(host());
        // Fixed 40x40 layout params give Glide a target size without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    @Test
    public void glideRequestsLoadAMipmapThroughAnImageRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A hand-built GlideRequests: the lifecycle keeps no listeners and the request tree has no
        // descendants, so no fragment or activity lifecycle is involved.
        GlideRequests requests = new GlideRequests(Glide.get(context), new Lifecycle() {
            public void addListener(LifecycleListener listener) {
            }

            public void removeListener(LifecycleListener listener) {
            }
        }, Collections::emptySet, context);
        ImageView view = imageView();
        ImageRequest<Drawable> request = requests.load(R.mipmap.rating_bar_on);
        // into() must return a target that wraps this same view.
        assertSame(view, request.into(view).getView());
        awaitImage(view);
    }

    @Test
    public void bannerImageLoaderShowsTheMipmap() throws Exception {
        ImageView view = imageView();
        // The mipmap's resource id is passed as the image path object.
        new BannerImageLoader().displayImage(view.getContext(), R.mipmap.horoscopes_love, view);
        awaitImage(view);
    }

    @Test
    public void loadMoreFooterEndsTheListLoadsOnceWhenShownAndAddedRowsComeBeforeIt() {
        Activity activity = host();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Each content row is a plain View at least 100 px tall with nothing to bind.
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<String>(list) {
            @Override
            public BaseViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setMinimumHeight(100);
                return new BaseViewHolder(row) {
                    @Override
                    protected void onBindItem(int position) {
                    }
                };
            }
        };
        final int[] loads = new int[1];
        adapter.getFooter().setOnLoadListener(footer -> loads[0]++);
        // 20 rows plus the footer give 21 items.
        adapter.addItems(Collections.nCopies(20, "row"));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Moves the looper clock forward one second, so delayed posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(21, adapter.getItemCount());
        assertTrue(list.getChildCount() > 0);
        // No load yet, because the footer has not been shown.
        assertEquals(0, loads[0]);

        // Scrolling 5000 px past 20 rows of 100 px reaches the end, so the footer is bound at
        // position 20, the last.
        list.scrollBy(0, 5000);
        assertSame(adapter.getFooter(), list.findViewHolderForAdapterPosition(20).itemView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Showing the footer starts exactly one load.
        assertEquals(1, loads[0]);
        // still loading: showing the end again starts nothing
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, loads[0]);

        // A row added at the end is inserted before the footer.
        final List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changes.add("changed " + start);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("inserted " + start + "+" + count);
            }
        });
        // With 20 rows, the new row goes at index 20, where the footer was. The observer sees one
        // insert there and no change event, and the count goes from 21 to 22.
        adapter.addItem("added");
        assertEquals(Arrays.asList("inserted 20+1"), changes);
        assertEquals(22, adapter.getItemCount());
    }
}
