/*
 * Robolectric tests that start the Guide, Home, sign-choice and Settings activities and tap their
 * views through tap(). Each test then checks which activities were started, what LoginState holds,
 * which toast showed, or whether the screen is finishing. holdFrames pauses the Choreographer
 * before every test, and idle() advances the main looper by 100 ms after each tap. started()
 * drains the application's started-activity queue into launch order, while nextStarted() takes one
 * intent at a time. Both consume the queue, so a later call only sees activities started since the
 * previous one.
 */
package com.cloud.constellation.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.cloud.constellation.R;
import com.cloud.constellation.business.common.TextDisplayActivity;
import com.cloud.constellation.business.guide.GuideActivity;
import com.cloud.constellation.business.home.HomeActivity;
import com.cloud.constellation.business.home.NewPayDialog;
import com.cloud.constellation.business.setting.ChangeConstellationActivity;
import com.cloud.constellation.business.setting.SettingActivity;
import com.cloud.constellation.business.setting.layout.ChangeConstellationLayout;
import com.cloud.constellation.session.LoginState;
import com.welnozo.openim.android.foundation.app.AppRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Guide, Home, sign choice and Settings, driven by taps on their views. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Prefix joined to relative class names for activities the test does not import, e.g. PKG +
     * "home.HomeActivity".
     */
    private static final String PKG = "com.cloud.constellation.business.";
    /**
     * The Robolectric application whose shadow records every startActivity made from these
     * screens; started() and nextStarted() read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs what is due within the next 100 ms (frames included: see holdFrames). */
    private static void idle() {
        // A fixed 100 ms advance leaves timers due later, such as Home's one-second one, pending
        // until a test moves the clock itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * performClick runs the listener synchronously; the idle after it lets whatever the listener
     * posted (fragment transactions, delayed starts) run before the test asserts.
     */
    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Class names (or actions) of the activities started since the last call, in order. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // the shadow hands back the latest first
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Inserting at index 0 reverses the shadow's order so the list reads oldest first; an
            // intent without a component, such as a chooser, is recorded by its action.
            names.add(0, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    /**
     * Removes only the most recent started intent, leaving any older ones queued for started().
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void closePayDialog() {
        // The dialog is looked up on the router's top activity, so the same helper serves whether
        // Home or Settings showed it.
        FragmentActivity top = (FragmentActivity) AppRouter.getInstance().getTopActivity();
        boolean shown = false;
        // Every NewPayDialog fragment found gets its close button tapped; the assertion fails if
        // none was attached, so callers must have shown the dialog with an earlier tap.
        for (Fragment fragment : top.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewPayDialog) {
                tap(fragment.getView().findViewById(R.id.dialog_pay_close));
                shown = true;
            }
        }
        assertTrue("pay dialog shown", shown);
    }

    /**
     * Returns the first laid-out pager child that is a ChangeConstellationLayout when signPage is
     * true, or the first child that is not when it is false. Only pages the pager has already
     * created are searched.
     */
    private View guidePage(ViewPager pager, boolean signPage) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ChangeConstellationLayout == signPage) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no guide page");
    }

    @Before
    public void holdFrames() {
        // Home's endless animations would otherwise move the clock on by seconds at each idle,
        // past Home's one-second timer
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void guideNextShowsTheSignChoice() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        idle();
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        // Next on the intro page moves the pager to index 1 and starts no activity.
        tap(guidePage(pager, false).findViewById(R.id.change_constellation_next));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(started().isEmpty());
    }

    @Test
    public void guideSignChoiceSavesSignAndOpensHome() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        idle();
        View signPage = guidePage(guide.findViewById(R.id.guide_view_pager), true);
        RecyclerView grid = signPage.findViewById(R.id.change_constellation_recycler_view);
        // Twelve signs in the grid; the position tapped, 4, is what LoginState then stores as
        // userHoroscopesId.
        assertEquals(12, grid.getAdapter().getItemCount());
        tap(grid.findViewHolderForAdapterPosition(4).itemView);
        tap(signPage.findViewById(R.id.change_constellation_next));

        assertEquals(4, LoginState.getInstance().getInt("userHoroscopesId", -1));
        // The only start expected is Home, and the guide finishes behind it.
        assertEquals(PKG + "home.HomeActivity", started().get(0));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void homeHoroscopeOpensSignChoiceWithoutSignElseHoroscopes() {
        // -1 means no saved sign. The tap first shows the pay dialog and starts nothing; closing
        // the dialog opens the sign choice with needGoHoroscopes set, so that page continues to
        // horoscopes.
        LoginState.getInstance().putInt("userHoroscopesId", -1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.home_horoscope));
        assertTrue(started().isEmpty());
        closePayDialog();
        Intent intent = nextStarted();
        assertEquals(ChangeConstellationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("needGoHoroscopes", false));

        // With sign 3 saved, the same tap goes straight to HoroscopesActivity.
        LoginState.getInstance().putInt("userHoroscopesId", 3);
        tap(home.findViewById(R.id.home_horoscope));
        assertEquals(PKG + "home.horoscopes.HoroscopesActivity", started().get(0));
    }

    @Test
    public void homeRoutesSettingsAndWheelAndOpensWheelAfterOneSecond() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.home_setting));
        tap(home.findViewById(R.id.home_lucky_draw));
        // Settings and the wheel page arrive in tap order. Setup and the two taps have used three
        // 100 ms idles, so the clock stands at 300 ms.
        assertEquals(Arrays.asList(SettingActivity.class.getName(), PKG + "reward.RotaryTableActivity"), started());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // 900 ms after the start
        assertTrue(started().isEmpty());
        // 300 + 600 + 200 = 1100 ms, past one second, so Home's own timer starts
        // RotaryTableActivity once more without any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(PKG + "reward.RotaryTableActivity"), started());
    }

    @Test
    public void homeTimeMachineAsksForCameraAndToastsWhenDenied() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.home_time_machine));
        // The tap asks for runtime permissions instead of opening a page; the last request must
        // include the camera.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));

        // Answering every requested permission as denied, with the same request code, drives
        // Home's denial branch, which shows the home_008 toast.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();
        assertEquals(app.getString(R.string.home_008), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signChoiceConfirmClosesAndOpensHoroscopesOnlyWhenAsked() {
        // Sign 2 is saved beforehand; with needGoHoroscopes true, confirming closes the page and
        // opens horoscopes.
        LoginState.getInstance().putInt("userHoroscopesId", 2);
        Intent asked = new Intent(app, ChangeConstellationActivity.class).putExtra("needGoHoroscopes", true);
        ChangeConstellationActivity choice = Robolectric.buildActivity(ChangeConstellationActivity.class, asked).setup().get();
        idle();
        // no tap on the grid: the saved sign is the one preselected and kept
        tap(choice.findViewById(R.id.change_constellation_next));
        assertTrue(choice.isFinishing());
        assertEquals(2, LoginState.getInstance().getInt("userHoroscopesId", -1));
        assertEquals(PKG + "home.horoscopes.HoroscopesActivity", started().get(0));

        // Without the extra the page only finishes, and no horoscopes page is started.
        choice = Robolectric.buildActivity(ChangeConstellationActivity.class).setup().get();
        idle();
        tap(choice.findViewById(R.id.change_constellation_next));
        assertTrue(choice.isFinishing());
        assertFalse(started().contains(PKG + "home.horoscopes.HoroscopesActivity"));
    }

    @Test
    public void settingsOpenTextsShareAndPay() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        // Rows and expected pages are matched by index. Each row's intent is fed into a real
        // TextDisplayActivity to check its title and the asset URL its WebView loaded.
        int[] rows = {R.id.setting_privacy, R.id.setting_protocol};
        String[][] pages = {{"Privacy policy", "file:///android_asset/user_privacy.txt"},
                {"User agreement", "file:///android_asset/user_protocol.txt"}};
        for (int i = 0; i < rows.length; i++) {
            tap(setting.findViewById(rows[i]));
            Intent intent = nextStarted();
            assertEquals(TextDisplayActivity.class.getName(), intent.getComponent().getClassName());
            TextDisplayActivity text = Robolectric.buildActivity(TextDisplayActivity.class, intent).setup().get();
            assertEquals(pages[i][0], text.getTitle().toString());
            assertEquals(pages[i][1], shadowOf((WebView) text.findViewById(R.id.text_display_web_view)).getLastLoadedUrl());
        }

        // Share goes through a system chooser whose wrapped intent carries the app's store page as
        // EXTRA_TEXT.
        tap(setting.findViewById(R.id.setting_share));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.cloud.constellation",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The pay row shows the dialog in place, and closing it starts nothing.
        tap(setting.findViewById(R.id.setting_pay));
        closePayDialog();
        assertTrue(started().isEmpty());
    }
}
