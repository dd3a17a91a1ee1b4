/*
 * Robolectric tests of the purchase flows: the paid check in PayForAuditActivity.checkOpen, the
 * pay page, NewPayDialog, the PayFreeDialog countdown with its rewarded unlock, and purchase
 * acknowledgement with trial logging. Purchases are set up with BillingClient.recordPurchase and
 * clearPurchases. forgetPurchasesAndChecks runs before and after every test to clear them and
 * reset the check's static cachedPaid flag by reflection. Each checkOpen outcome reaches callback,
 * which appends "success" or "failure" to results, so tests compare the whole sequence. idle()
 * runs only work already queued on the main looper, while frames() and the countdown test advance
 * its clock.
 */
package com.cloud.constellation.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cloud.constellation.R;
import com.cloud.constellation.business.home.HomeActivity;
import com.cloud.constellation.business.home.NewPayDialog;
import com.cloud.constellation.business.setting.SettingActivity;
import com.cloud.constellation.helper.FacebookTracker;
import com.cloud.constellation.pay.PayConfig;
import com.welnozo.openim.android.foundation.pay.BillingManager;
import com.welnozo.openim.android.foundation.task.Task;
import com.welnozo.openim.android.foundation.util.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayFlowsTest {
    /**
     * Toast text shown when a purchase ends without payment; both the pay page and NewPayDialog
     * are checked against it.
     */
    private static final String UNPAID_MESSAGE = "The purchase ended without payment";

    private final List<String> results = new ArrayList<>();
    private final ResultCallback<Void> callback = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void data) {
            results.add("success");
        }

        @Override
        public void onFailure(int errId, Throwable throwable) {
            results.add("failure");
        }
    };

    /**
     * Running both before and after means neither a recorded purchase nor a cached paid result
     * carries into the next test.
     */
    @Before
    @After
    public void forgetPurchasesAndChecks() throws Exception {
        BillingClient.clearPurchases();
        // The check's cache is static: it outlives a test's Application, not the app's process.
        setCheckCache("cachedPaid", false);
    }

    /**
     * Writes a private static field of PayForAuditActivity by name; the target is null because the
     * field is static.
     */
    private static void setCheckCache(String name, Object value) throws Exception {
        Field field = PayForAuditActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        // Dialogs are found by a tag equal to their class name, so the result is null when none is
        // attached.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private static String nextStarted(FragmentActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, so tests can assert that no page opened.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void unpaidCheckShowsPayDialogOrOpensPayPage() {
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Unpaid with (false, false): the check shows NewPayDialog on the host and reports nothing
        // until the dialog is closed, which reports one failure.
        PayForAuditActivity.checkOpen(false, false, callback);
        idle();
        NewPayDialog dialog = shown(host, NewPayDialog.class);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(results.isEmpty());
        dialog.getView().findViewById(R.id.dialog_pay_close).performClick();
        idle();
        assertEquals(List.of("failure"), results);

        // Unpaid with (true, true): one more failure is reported and the pay page is started.
        PayForAuditActivity.checkOpen(true, true, callback);
        idle();
        assertEquals(List.of("failure", "failure"), results);
        assertEquals(PayForAuditActivity.class.getName(), nextStarted(host));
    }

    @Test
    public void recordedPurchasePassesAndIsTrustedForTenMinutes() throws Exception {
        Robolectric.buildActivity(SettingActivity.class).setup();
        // A recorded purchase of the configured product makes the check succeed.
        BillingClient.recordPurchase(PayConfig.getInstance().getProductId());
        PayForAuditActivity.checkOpen(true, true, callback);
        idle();
        assertEquals(List.of("success"), results);

        // Billing no longer owns it, but within ten minutes of the last check it is not asked.
        BillingClient.clearPurchases();
        // The last check set 9 minutes back is inside the 10-minute window, so it passes without
        // billing. At 11 minutes billing is asked again and, with no purchase, the check fails.
        setCheckCache("lastCheckTime", System.currentTimeMillis() - Duration.ofMinutes(9).toMillis());
        PayForAuditActivity.checkOpen(true, true, callback);
        idle();
        assertEquals(List.of("success", "success"), results);

        setCheckCache("lastCheckTime", System.currentTimeMillis() - Duration.ofMinutes(11).toMillis());
        PayForAuditActivity.checkOpen(true, true, callback);
        idle();
        assertEquals(List.of("success", "success", "failure"), results);
    }

    @Test
    public void payPageUnpaidPurchaseFailsThenCloseLeadsToRewardedUnlock() {
        PayForAuditActivity page = Robolectric.buildActivity(PayForAuditActivity.class).setup().get();
        idle();
        assertFalse(page.isFinishing());

        // Continue without a recorded purchase shows UNPAID_MESSAGE and keeps the page open, with
        // no free dialog offered.
        page.findViewById(R.id.pay_for_audit_continue).performClick();
        idle();
        assertEquals(UNPAID_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertNull(shown(page, PayFreeDialog.class));

        // Closing the page offers PayFreeDialog. Backing out of that dialog removes it and shows
        // UnlockRewardDialog.
        page.findViewById(R.id.pay_for_audit_close).performClick();
        idle();
        PayFreeDialog free = shown(page, PayFreeDialog.class);
        free.getDialog().onBackPressed();
        idle();
        assertFalse(free.isAdded());
        UnlockRewardDialog unlock = shown(page, UnlockRewardDialog.class);
        assertTrue(unlock.getDialog().isShowing());

        // Watching the video opens Home and finishes the pay page.
        unlock.getView().findViewById(R.id.dlg_unlock_ad_video_watch).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), nextStarted(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageWithRecordedPurchaseOpensHomeAtOnce() {
        // The purchase is recorded before the page is built, so setup alone opens Home and
        // finishes the page.
        BillingClient.recordPurchase(PayConfig.getInstance().getProductId());
        PayForAuditActivity page = Robolectric.buildActivity(PayForAuditActivity.class).setup().get();
        idle();
        assertEquals(HomeActivity.class.getName(), nextStarted(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageBlockSlidesUntilThePageIsDestroyed() {
        // Frames don't move the clock on, so the block is still sliding when the page goes.
        ShadowChoreographer.setPaused(true);
        ActivityController<PayForAuditActivity> controller = Robolectric.buildActivity(PayForAuditActivity.class).setup();
        View block = controller.get().findViewById(R.id.pay_for_audit_block);
        // Five 100 ms frames must move the block to a positive translationX.
        frames(5);
        float sliding = block.getTranslationX();
        assertTrue(sliding > 0);

        // After destroy, three more frames must leave translationX unchanged, so the sliding stops
        // with the page.
        controller.pause().stop().destroy();
        frames(3);
        assertEquals(sliding, block.getTranslationX(), 0f);
    }

    /** Each idle runs the frame that the one before asked for. */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void newPayDialogUnpaidSubscribeKeepsItOpenAndEmptyAreaCloses() {
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Built and shown without naming a host; the final lookup on host checks where it was
        // attached.
        NewPayDialog dialog = new NewPayDialog();
        dialog.showDialog();
        idle();
        // Subscribe without a purchase shows the unpaid toast, the dialog stays showing, and
        // isPurchased stays false.
        dialog.getView().findViewById(R.id.dlg_new_pay_btn).performClick();
        idle();
        assertEquals(UNPAID_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(dialog.isPurchased());

        // A tap on the empty area dismisses the dialog and removes its fragment from the host.
        dialog.getView().findViewById(R.id.dialog_pay_empty).performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertNull(shown(host, NewPayDialog.class));
    }

    @Test
    public void payFreeCountdownEndsInRewardedVideoThatLeavesThePayPage() {
        PayForAuditActivity page = Robolectric.buildActivity(PayForAuditActivity.class).setup().get();
        idle();
        page.findViewById(R.id.pay_for_audit_close).performClick();
        idle();
        PayFreeDialog free = shown(page, PayFreeDialog.class);
        TextView minutes = free.getView().findViewById(R.id.main_pay_retrieve_timeone);
        TextView seconds = free.getView().findViewById(R.id.main_pay_retrieve_timethree);
        // One tick a second (the page's running animations make each idleFor run a little long).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One tick reads 00:59, so the countdown starts at 60 seconds; 58 more ticks give 00:01.
        assertEquals("00:59", minutes.getText() + ":" + seconds.getText());
        for (int i = 0; i < 58; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:01", minutes.getText() + ":" + seconds.getText());
        assertFalse(page.isFinishing());

        // At zero the rewarded video runs; watched, it opens Home and the dialog's listener
        // closes the pay page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals(HomeActivity.class.getName(), nextStarted(page));
        assertTrue(page.isFinishing());

        // Takes seconds and gives mm:ss: 600 gives 10:00, and 3599 gives 59 minutes 59 seconds.
        assertEquals("00:59", free.formatCountdown(59L));
        assertEquals("10:00", free.formatCountdown(600L));
        assertEquals("00:05", free.formatCountdown(5L));
        assertEquals("59:59", free.formatCountdown(3599L));
    }

    @Test
    public void onlyUnacknowledgedPurchasesAreAcknowledgedAndTrialIsLoggedInUnits() {
        Robolectric.buildActivity(SettingActivity.class).setup();
        // Two purchases are recorded, but handlePurchase is given only the first; the h() asserts
        // tell the two apart afterwards.
        Purchase acknowledged = BillingClient.recordPurchase("com.seer.week");
        Purchase fresh = BillingClient.recordPurchase("com.seer.week2");
        BillingManager.getInstance().handlePurchase(acknowledged, null);
        idle();
        assertTrue(acknowledged.h());
        assertFalse(fresh.h());

        // The log is cleared so only acknowledgements made by the next call are counted.
        ShadowLog.clear();
        // Given both purchases, exactly one acknowledge line may appear under the BillingClient
        // tag, and it must name fresh's token.
        PurchaseAcknowledger.acknowledgePurchases(List.of(acknowledged, fresh));
        idle();
        assertTrue(fresh.h());
        List<String> acks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            if (item.msg.startsWith("acknowledge")) {
                acks.add(item.msg);
            }
        }
        assertEquals(1, acks.size());
        assertTrue(acks.get(0).contains(fresh.getPurchaseToken()));

        // The week product's SKU details feed logTrialStart, whose AppEventsLogger line must show
        // a StartTrial value of 4.99 in USD.
        Task<SkuDetails> sku = BillingManager.getInstance().querySkuDetails("com.seer.week");
        idle();
        FacebookTracker.logTrialStart(fresh, sku.getResult());
        String logged = ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg;
        assertTrue(logged, logged.startsWith("event: StartTrial value: 4.99 "));
        assertTrue(logged, logged.contains("fb_currency=USD"));
    }
}
