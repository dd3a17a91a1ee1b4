package com.cloud.constellation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.constellation.business.guide.GuideActivity;
import com.cloud.constellation.stub.HoroscopeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app in Robolectric from its manifest, the way a phone would, and drives it by taps:
 * {@code mvn -q test -Dtest=Launcher -Dtaps=swipe,Leo,Confirm}. A tap names a view id or a text on the screen,
 * or is {@code back}, {@code swipe}, {@code allow} or {@code deny}. Not a test: it only prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class Launcher {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** What the app showed outside its views since the last print: toasts, intents handed to the system. */
    private final List<String> notes = new ArrayList<>();
    private int toastsSeen;
    /** The last permission prompt, and the screen that asked. */
    private Intent prompt;
    private Activity promptScreen;

    @Test
    public void run() throws Exception {
        int port = HoroscopeServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            screens.push(Robolectric.buildActivity(GuideActivity.class).setup());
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

    private Activity top() {
        return screens.peek().get();
    }

    private void tap(String name) {
        Dialog dialog = shownDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        if ("back".equals(name)) {
            if (dialog != null) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                top().onBackPressed();
            }
        } else if ("allow".equals(name) || "deny".equals(name)) {
            answerPrompt("allow".equals(name));
        } else if ("swipe".equals(name)) {
            ViewPager pager = find(root, ViewPager.class, null);
            if (pager == null) {
                System.out.println("no pager to swipe on this screen");
            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            }
        } else {
            View view = find(root, View.class, name);
            if (view == null) {
                System.out.println("no view '" + name + "' to tap on this screen");
            } else {
                view.performClick();
            }
        }
    }

    /**
     * The first view on screen of the type that, with a name, is a clickable and enabled view with that id name,
     * or the nearest clickable view holding a text that reads the name.
     */
    private <T extends View> T find(View view, Class<T> type, String name) {
        if (!onScreen(view)) {
            return null;
        }
        View found = null;
        if (name == null) {
            found = type.isInstance(view) ? view : null;
        } else if (name.equals(idName(view))) {
            found = view;
        } else if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            found = view;
            while (!found.isClickable() && found.getParent() instanceof View) {
                found = (View) found.getParent();
            }
        }
        if (found != null && (name == null || found.isClickable() && found.isEnabled())) {
            return type.cast(found);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T child = find(group.getChildAt(i), type, name);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Answers the last permission prompt as the system does: the result of the prompt's intent. */
    private void answerPrompt(boolean allow) {
        if (prompt == null || promptScreen != top()) {
            System.out.println("no permission prompt on this screen");
            return;
        }
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(promptScreen).receiveResult(prompt, Activity.RESULT_OK, result);
        prompt = null;
    }

    /**
     * Gives other threads real time and runs the looper and the clock two seconds, starting what the app started,
     * in the order it started it, and dropping what it finished.
     */
    private void settle() throws Exception {
        for (int step = 0; step < 4; step++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            drawFrame();
            List<Intent> started;
            while (!(started = startedIntents()).isEmpty()) {
                for (Intent intent : started) {
                    start(intent);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            while (screens.size() > 1 && top().isFinishing()) {
                screens.pop();
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            notes.add("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        if (top().isFinishing()) {
            notes.add("(the app closed its last screen)");
        }
    }

    /** Draws the top screen as a phone does each frame, so that scrolls (a pager's page change) go on and end. */
    private void drawFrame() {
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Robolectric hands the last-started intent first: these come in the order the app started them. */
    private List<Intent> startedIntents() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        Collections.reverse(started);
        return started;
    }

    private void start(Intent intent) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            prompt = intent;
            promptScreen = top();
            notes.add("permission prompt: " + String.join(", ",
                    intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (allow / deny)");
        } else if (intent.getComponent() == null) {
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction())
                    ? intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            notes.add("system: " + shown.getAction() + (shown.getData() != null ? " " + shown.getData() : "")
                    + (shown.hasExtra(Intent.EXTRA_TEXT) ? " \"" + shown.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
            // The system screen opens over the top screen, and the person comes back.
            screens.peek().pause().resume();
        } else {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(type, intent).setup());
        }
    }

    /** The last created dialog that still shows and belongs to the top screen. */
    private Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && activityOf(dialog.getContext()) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void print(String step) {
        Activity activity = top();
        System.out.println("== after " + step + ": " + activity.getClass().getName());
        for (String note : notes) {
            System.out.println("   " + note);
        }
        notes.clear();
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

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null; // a view with a generated id
        }
    }

    private void printViews(View view, String indent) {
        if (view instanceof WebView && view.isShown()) {
            // Robolectric lays a WebView out at no size; on a phone it fills its place.
            System.out.println(indent + "page: " + shadowOf((WebView) view).getLastLoadedUrl());
            return;
        }
        if (!onScreen(view)) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        String id = idName(view);
        if (view.isClickable() && id != null) {
            line.append(" [").append(id).append(']');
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
