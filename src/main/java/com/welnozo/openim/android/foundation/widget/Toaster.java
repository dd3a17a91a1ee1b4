/*
 * Posts each toast to UiExecutor so callers on any thread can show one, using the context from
 * AppContextHolder instead of an activity.
 */
package com.welnozo.openim.android.foundation.widget;

import android.widget.Toast;

import com.welnozo.openim.android.foundation.AppContextHolder;
import com.welnozo.openim.android.foundation.task.UiExecutor;
import com.welnozo.openim.android.foundation.util.ResourceUtils;

/**
 * Shows short toasts from any thread.
 */
public class Toaster {

    public static void show(int resId) {
        show(ResourceUtils.getString(resId));
    }

    public static void show(final String text) {
        // text is captured final so the posted Runnable can read it after show returns.
        UiExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextHolder.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
