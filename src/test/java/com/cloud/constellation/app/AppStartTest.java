/*
 * Boots the app from its manifest and checks that the application singleton and the context holder
 * hold the same Application, that the launcher intent names GuideActivity, and that building that
 * activity shows the guide pager and next button and makes it the router's top activity.
 */
package com.cloud.constellation.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cloud.constellation.R;
import com.cloud.constellation.business.guide.GuideActivity;
import com.welnozo.openim.android.foundation.AppContextHolder;
import com.welnozo.openim.android.foundation.app.AppRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromItsManifestOnTheGuide() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertSame(application, YunquarkApplication.getInstance());
        assertSame(application, AppContextHolder.getInstance().getContext());

        // The launch intent comes from the manifest's launcher entry.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertNotNull(launch);
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());

        // The class is loaded from the launch intent, not named, so the test follows whatever the
        // manifest launches.
        Activity guide = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        assertNotNull(guide.findViewById(R.id.guide_view_pager));
        assertNotNull(guide.findViewById(R.id.change_constellation_next));
        assertSame(guide, AppRouter.getInstance().getTopActivity());
    }
}
