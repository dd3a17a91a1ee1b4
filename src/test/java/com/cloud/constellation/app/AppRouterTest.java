/*
 * Checks AppRouter under Robolectric: a route string maps to its activity and carries extras, an
 * unknown route starts nothing, the top activity tracks the lifecycle, and exiting the app
 * finishes what is open.
 */
package com.cloud.constellation.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cloud.constellation.business.reward.WithdrawActivity;
import com.cloud.constellation.business.setting.SettingActivity;
import com.welnozo.openim.android.foundation.app.AppRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppRouterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void routeStartsItsActivityWithExtrasAndUnknownRouteNothing() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Intent extras = new Intent().putExtra("autoCheck", false);
        // The route is a class path relative to the app package without the Activity suffix; this
        // one resolves to WithdrawActivity.
        AppRouter.getInstance().openWithIntent(".business.reward.Withdraw", extras);
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), started.getComponent().getClassName());
        // Reading with default true proves the false extra was passed on, not defaulted.
        assertEquals(false, started.getBooleanExtra("autoCheck", true));

        AppRouter.getInstance().open(".business.face.FacePhoto");
        // No started intent means the route matched no activity and nothing opened.
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void topActivityFollowsLifecycleAndNoActivityOpensAsNewTask() {
        // With no activity open, the start goes through the application, so NEW_TASK has to be
        // set.
        AppRouter.getInstance().open(".business.setting.Setting");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SettingActivity first = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ActivityController<WithdrawActivity> second = Robolectric.buildActivity(WithdrawActivity.class).setup();
        assertSame(second.get(), AppRouter.getInstance().getTopActivity());
        second.pause().stop().destroy();
        // Destroying the top activity makes the one below it top again.
        assertSame(first, AppRouter.getInstance().getTopActivity());

        YunquarkApplication.getInstance().exitApp(false);
        assertTrue(first.isFinishing());
        assertNull(AppRouter.getInstance().getTopActivity());
    }
}
