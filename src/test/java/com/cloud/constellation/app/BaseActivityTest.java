/*
 * Exercises BaseActivity on two real screens: the fast-click guard on a view, a click reaching the
 * screen's handler, and the title bar's text and back button.
 */
package com.cloud.constellation.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.business.reward.WithdrawActivity;
import com.cloud.constellation.business.setting.SettingActivity;
import com.welnozo.openim.android.foundation.app.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void viewClickReachesOnViewClickAndSecondClickAtOnceIsFast() {
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        View close = activity.findViewById(R.id.withdraw_close);

        // The first call records the click and is not fast, a second at once is, and after 600 ms
        // of looper time it no longer is, so the guard window is at most 600 ms.
        assertFalse(BaseActivity.isFastMultiClick(close));
        assertTrue(BaseActivity.isFastMultiClick(close));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(BaseActivity.isFastMultiClick(close));

        // The close view finishing the activity shows the click reached the screen's handler.
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleBarShowsTitleAndBackButtonGoesBack() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView title = activity.findViewById(com.welnozo.openim.android.foundation.R.id.base_title);
        // The title bar comes from the foundation layout, hence its R class, while its text is one
        // of the app's strings.
        assertEquals(activity.getString(R.string.setting_007), title.getText().toString());

        View back = activity.findViewById(com.welnozo.openim.android.foundation.R.id.base_back_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
