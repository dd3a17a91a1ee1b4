/*
 * Drives the wheel page end to end under Robolectric with the default wheel values, since the
 * folder holds no wheel document. setUp builds and resumes RotaryTableActivity on the table the
 * base class has just rebuilt, and tearDown walks it back through pause, stop and destroy. The
 * spin and click helpers move the paused clock on by fixed amounts, so the wheel animation and the
 * result dialog finish before each assert. Other tests call RotaryTable and the dialogs directly
 * and read the stored state back through LoginState.
 */
package com.cloud.constellation.business.reward;

import static com.cloud.constellation.business.reward.RewardTestSupport.idle;
import static com.cloud.constellation.business.reward.RewardTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.session.LoginState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotaryTableActivityTest extends RewardTestSupport {
    private ActivityController<RotaryTableActivity> controller;
    private RotaryTableActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(RotaryTableActivity.class).setup();
        activity = controller.get();
        // Runs what the activity posted while it was set up.
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void firstDaySpinsClaimsAndThenWaitsForTheTimer() {
        // Default values give four fans and 16 spins a day. The first four results are fixed; the
        // rest are drawn at random.
        assertEquals(Arrays.asList(2, 0, 10, 5), table.getFans());
        List<RotaryTable.Result> results = table.getResultList();
        assertEquals(16, results.size());
        int[] fans = {2, 0, 1, 3};
        int[] rewards = {10, 4, 0, 30};
        for (int i = 0; i < 4; i++) {
            assertEquals(fans[i], results.get(i).index);
            assertEquals(rewards[i], results.get(i).getReward());
        }
        assertEquals("0", text(R.id.activity_rotary_table_coin_count));
        assertEquals("GO", text(R.id.activity_rotary_table_center_arrow_text));

        // The first spin lands on 10 coins, and claiming it uses a spin, so 16 - 1 = 15 remain.
        spin();
        assertEquals(View.VISIBLE, view(R.id.activity_rotary_table_result_layout).getVisibility());
        assertEquals("10 coins", text(R.id.dialog_rotary_result_count));
        click(R.id.dialog_rotary_result_withdrawal);
        assertEquals(10, table.getCoin());
        assertEquals(15, table.getRemainder());
        assertEquals("10", text(R.id.activity_rotary_table_coin_count));

        // After a claim the centre shows "x2". The second spin's 4 coins, claimed with double
        // reward, give 10 + 2 × 4 = 18.
        assertEquals("x2", text(R.id.activity_rotary_table_center_arrow_text));
        spin();
        click(R.id.dialog_rotary_result_double_reward);
        assertEquals(18, table.getCoin());

        // The third result is 0 coins, so the double button hides. Try again leaves the coins at
        // 18 but still uses the spin, so 13 remain.
        spin();
        assertEquals(View.GONE, view(R.id.dialog_rotary_result_double_reward).getVisibility());
        click(R.id.dialog_rotary_result_try_again);
        assertEquals(18, table.getCoin());
        assertEquals(13, table.getRemainder());

        // The fourth result is 30 coins: 18 + 30 = 48.
        spin();
        click(R.id.dialog_rotary_result_withdrawal);
        assertEquals(48, table.getCoin());

        spin();
        // The fifth result is random, so the test presses whichever button the dialog shows.
        click(view(R.id.dialog_rotary_result_try_again).getVisibility() == View.VISIBLE
                ? R.id.dialog_rotary_result_try_again : R.id.dialog_rotary_result_withdrawal);
        // The five free spins are used: the arrow locks and the countdown to the next spin shows.
        assertEquals(11, table.getRemainder());
        assertFalse(view(R.id.activity_rotary_table_center_arrow).isClickable());
        assertEquals(View.VISIBLE, view(R.id.activity_rotary_table_center_timer).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.activity_rotary_table_center_arrow_text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rotary_table_round_rect_layout).getVisibility());
        // A second may tick during the idling, so the test accepts either the full ten minutes or
        // one second less.
        assertTrue(text(R.id.activity_rotary_table_center_timer).matches("10:00|09:59"));
    }

    @Test
    public void backWithSpinsLeftAsksFirstAndItsCloseEndsThePage() {
        // With spins left and 0 coins against a limit of 150, back opens the tip dialog instead of
        // leaving. Its go button keeps the page open, and its close button finishes it.
        activity.onBackPressed();
        idle();
        RotaryTableTipDialog dialog = tipDialog();
        assertTrue(((TextView) dialog.getView().findViewById(R.id.dialog_rotary_tip_count_tip)).getText()
                .toString().startsWith("Only 150 more coins"));
        dialog.getView().findViewById(R.id.dialog_rotary_tip_go).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        tipDialog().getView().findViewById(R.id.dialog_rotary_tip_close).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withdrawTipShowsCoinsOfTheLimitAndGoCloses() {
        // Coins are set directly on the table. The dialog shows them against the default withdraw
        // limit of 150.
        table.setCoin(40);
        RotaryTableWithdrawTipDialog dialog = new RotaryTableWithdrawTipDialog();
        dialog.showDialog();
        idle();
        View view = dialog.getView();
        assertEquals("Collect 150 coins to withdraw",
                ((TextView) view.findViewById(R.id.dialog_rotary_withdraw_tip_count_tip)).getText().toString());
        assertEquals("40 coins", ((TextView) view.findViewById(R.id.dialog_rotary_withdraw_tip_coin)).getText().toString());
        ProgressBar progress = view.findViewById(R.id.dialog_rotary_withdraw_progress);
        assertEquals(40, progress.getProgress());
        assertEquals(150, progress.getMax());
        view.findViewById(R.id.dialog_rotary_tip_go).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void formatTimeShowsMinutesAndSeconds() {
        // 125000 ms is 2 min 5 s. Minutes do not roll over into hours, so one hour shows as 60:00.
        assertEquals("02:05", activity.formatTime(125000));
        assertEquals("60:00", activity.formatTime(3600000));
    }

    @Test
    public void doubledClaimsStayUnderTheLimitAndANewDayResetsTheSpins() throws Exception {
        // Every result claimed twice over, as the page does after each rewarded video.
        for (RotaryTable.Result result : table.getResultList()) {
            // Each result adds twice its reward and uses one spin, so the 16 results end with a
            // remainder of 0.
            table.setCoin(table.getCoin() + 2 * result.getReward());
            table.useRemainder();
        }
        assertTrue(table.getCoin() < table.getWithdrawLimit());
        assertEquals(0, table.getRemainder());
        int coin = table.getCoin();

        JSONObject stored = LoginState.getInstance().getJson("RotaryTableDataJson");
        assertEquals(0, stored.getInt("remainder"));
        // An old lastDate makes the rebuilt table treat this as a new day: spins return to 16 and
        // ad rewards to 0, while the coins are kept.
        stored.put("lastDate", "20000101");
        stored.put("adRewardCount", 1);
        LoginState.getInstance().putJson("RotaryTableDataJson", stored);
        RotaryTable nextDay = RewardTestSupport.freshRotaryTable();
        assertEquals(16, nextDay.getRemainder());
        assertEquals(0, nextDay.getAdRewardCount());
        assertEquals(coin, nextDay.getCoin());
        assertEquals(16, nextDay.getResultList().size());
    }

    private void spin() {
        click(R.id.activity_rotary_table_center_arrow);
        // Seven seconds covers the spin animation and the result dialog's appearance. Frames are
        // paused, so only this moves the clock.
        idleFor(7);
    }

    private void click(int id) {
        view(id).performClick();
        // One second lets the click's effects and any dialog transition finish.
        idleFor(1);
    }

    private View view(int id) {
        View view = activity.findViewById(id);
        // Fails the test when the id is not in the activity's current layout.
        assertNotNull(view);
        return view;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RotaryTableTipDialog tipDialog() {
        // Only a RotaryTableTipDialog that is currently added counts. With none, the test fails
        // with an AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RotaryTableTipDialog && fragment.isAdded()) {
                return (RotaryTableTipDialog) fragment;
            }
        }
        throw new AssertionError("no tip dialog");
    }
}
