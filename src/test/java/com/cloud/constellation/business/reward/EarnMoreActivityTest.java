/*
 * Robolectric tests of EarnMoreActivity's daily rewards: the share button, the two banner ads that
 * add wheel spins, and the day change that resets both counters. The test registers itself on the
 * default EventBus, so onCountUpdate counts each CountUpdateEvent posted. Every activity opened
 * through open() is kept in controllers so tearDown can destroy it. idle and table come from
 * RewardTestSupport.
 */
package com.cloud.constellation.business.reward;

import static com.cloud.constellation.business.reward.RewardTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cloud.constellation.R;
import com.cloud.constellation.session.LoginState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EarnMoreActivityTest extends RewardTestSupport {
    /**
     * Every controller built by open(); tearDown destroys them so no activity outlives its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private int updates;

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this test instance from receiving events posted during later tests.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onCountUpdate(CountUpdateEvent event) {
        updates++;
    }

    @Test
    public void shareOpensAChooserOnceADay() {
        ActivityController<EarnMoreActivity> controller = open(EarnMoreActivity.class);
        EarnMoreActivity activity = controller.get();
        activity.findViewById(R.id.earn_more_share).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the activity's DOWNLOAD_LINK, and exactly one count update is posted.
        assertEquals(EarnMoreActivity.DOWNLOAD_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, updates);

        // Back from the chooser, today's share is used.
        controller.pause().resume();
        activity.findViewById(R.id.earn_more_share).performClick();
        idle();
        // A second share on the same day starts nothing and posts no further update.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, updates);
    }

    @Test
    public void bannerAdClosesAddWheelSpinsSixTimesADay() {
        open(RotaryTableActivity.class);
        EarnMoreActivity activity = open(EarnMoreActivity.class).get();
        // Seven clicks alternate adView1 (odd i) and adView2 (even i). The reward count follows
        // min(i, 6), so the seventh click earns nothing, while adClickCount counts all 7 and the
        // remainder ends 6 above 16.
        for (int i = 1; i <= 7; i++) {
            activity.findViewById(i % 2 == 0 ? R.id.adView2 : R.id.adView1).performClick();
            idle();
            assertEquals(Math.min(i, 6), table.getAdRewardCount());
        }
        assertEquals(6, updates);
        assertEquals(7, LoginState.getInstance().getInt("adClickCount", 0));
        assertEquals(16 + 6, table.getRemainder());
    }

    @Test
    public void aNewDayResetsTheCounters() {
        // A lastDate far in the past makes opening the page reset isShared and adClickCount.
        LoginState.getInstance().putString("lastDate", "20000101");
        LoginState.getInstance().putBoolean("isShared", true);
        LoginState.getInstance().putInt("adClickCount", 7);
        EarnMoreActivity activity = open(EarnMoreActivity.class).get();
        assertFalse(LoginState.getInstance().getBoolean("isShared", true));
        assertEquals(0, LoginState.getInstance().getInt("adClickCount", -1));

        // After the reset both an ad click and a share count again, giving two updates.
        activity.findViewById(R.id.adView1).performClick();
        activity.findViewById(R.id.earn_more_share).performClick();
        idle();
        assertEquals(1, LoginState.getInstance().getInt("adClickCount", -1));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(2, updates);
    }

    private <T extends android.app.Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controllers.add(controller);
        idle();
        return controller;
    }
}
