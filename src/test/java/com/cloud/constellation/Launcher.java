package com.cloud.constellation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.constellation.business.guide.GuideActivity;
import com.cloud.constellation.stub.HoroscopeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app in Robolectric from its manifest, the way a phone would, and drives it by taps:
 * {@code mvn -q test -Dtest=Launcher -Dtaps=home_setting,back}. Not a test: it only prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        int port = HoroscopeServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            screens.push(Robolectric.buildActivity(GuideActivity.class).setup().get());
            settle();
            print("start");
            String taps = System.getProperty("taps", "");
            for (String tap : taps.split(",")) {
                if (tap.trim().isEmpty()) {
                    continue;
                }
                tap(tap.trim());
                settle();
                print(tap.trim());
            }
        } finally {
            HoroscopeServer.stop();
        }
    }

    private void tap(String name) {
        Dialog dialog = shownDialog();
        if ("back".equals(name)) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                screens.peek().onBackPressed();
            }
            return;
        }
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        View view = null;
        if (id != 0 && dialog != null && dialog.getWindow() != null) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (id != 0 && view == null) {
            view = screens.peek().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            System.out.println("no view '" + name + "' on this screen");
            return;
        }
        view.performClick();
    }

    /** Runs the looper and the clock two seconds, starting what the app started and dropping what it finished. */
    private void settle() throws Exception {
        for (int step = 0; step < 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() == null) {
                    System.out.println("(the app asked the system for: " + intent + ")");
                    continue;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, intent).setup().get());
                shadowOf(Looper.getMainLooper()).idle();
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
            }
        }
        if (screens.peek().isFinishing()) {
            System.out.println("(the app closed its last screen)");
        }
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void print(String step) {
        Activity activity = screens.peek();
        System.out.println("== after " + step + ": " + activity.getClass().getName());
        Dialog dialog = shownDialog();
        if (dialog != null) {
            String name = dialog.getClass().getName();
            if (activity instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof android.support.v4.app.DialogFragment
                            && ((android.support.v4.app.DialogFragment) fragment).getDialog() == dialog) {
                        name = fragment.getClass().getName();
                    }
                }
            }
            System.out.println("   dialog: " + name);
            printViews(dialog.getWindow().getDecorView(), "   ");
        }
        printViews(activity.getWindow().getDecorView(), "   ");
    }

    private void printViews(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        if (view.isClickable() && view.getId() != View.NO_ID) {
            try {
                line.append(" [").append(view.getResources().getResourceEntryName(view.getId())).append(']');
            } catch (RuntimeException ignored) {
                // a view with a generated id
            }
        }
        if (line.length() > 0) {
            System.out.println(indent + line.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent);
            }
        }
    }
}
