/*
 * Robolectric tests of LoadingDialog and of Task callbacks. The dialog is shown without being
 * handed an activity, and each check runs only after idle() has run the main looper, since showing
 * and dismissing take effect only then. The Task test checks that the first outcome wins and that
 * callbacks added before and after completion each run with it.
 */
package com.cloud.constellation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.cloud.constellation.business.setting.SettingActivity;
import com.welnozo.openim.android.foundation.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Runs every pending main-looper task; the show and dismiss steps are checked only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogShowsOnTopActivityAndDismissListenerRuns() {
        // No activity is passed to LoadingDialog, so it must find this started activity as the
        // current one, as assertSame below checks.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final List<String> dismissed = new ArrayList<>();
        LoadingDialog loading = new LoadingDialog();
        loading.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed.add("loading");
            }
        });
        loading.showDialog();
        idle();
        assertSame(activity, loading.getActivity());
        assertTrue(loading.getDialog().isShowing());

        loading.dismissDialog();
        idle();
        // The dismiss listener runs exactly once, and the fragment is removed from its manager.
        assertEquals(List.of("loading"), dismissed);
        assertFalse(loading.isAdded());
    }

    @Test
    public void dismissBeforeTheShowTakesPlaceLeavesNoDialog() {
        // showDialog and dismissDialog are called with no idle() between them. After the looper
        // runs, the fragment must be neither added nor findable under its class-name tag.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LoadingDialog loading = new LoadingDialog();
        loading.showDialog();
        loading.dismissDialog();
        idle();
        assertFalse(loading.isAdded());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LoadingDialog.class.getName()));
    }

    @Test
    public void taskCallbacksRunOnceWithTheFirstOutcome() {
        final List<String> seen = new ArrayList<>();
        Task.Callback<String> callback = new Task.Callback<String>() {
            @Override
            public void onComplete(Task<String> task) {
                seen.add(task.isSucceeded() + ":" + task.getResult() + ":" + task.isFaulted());
            }
        };
        Task<String> task = new Task<>();
        // A callback registered before completion does not run until an outcome is set.
        task.continueWith(callback);
        assertTrue(seen.isEmpty());
        // The first outcome is accepted and reported true; the later setError is refused, and the
        // task stays succeeded with result "sku".
        assertTrue(task.setResult("sku"));
        assertFalse(task.setError(new RuntimeException()));
        // A callback added after completion still runs with the stored outcome, which gives the
        // second identical entry.
        task.continueWith(callback);
        assertEquals(List.of("true:sku:false", "true:sku:false"), seen);

        // Factory tasks are complete from the start: forError is faulted with its exception kept,
        // and forCancelled is cancelled.
        Task<String> failed = Task.forError(new IllegalStateException("no"));
        assertTrue(failed.isFaulted());
        assertFalse(failed.isSucceeded() || failed.isCancelled());
        assertEquals("no", failed.getError().getMessage());
        assertTrue(Task.<String>forCancelled().isCancelled());
    }
}
