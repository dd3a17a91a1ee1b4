/*
 * Runs work on the main thread through one Handler bound to the main looper. execute runs the work
 * in place when already on that thread, while post and postDelayed always queue it. Task delivers
 * its callbacks through execute.
 */
package com.welnozo.openim.android.foundation.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UiExecutor {
    private static final UiExecutor instance = new UiExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UiExecutor() {
    }

    public static UiExecutor getInstance() {
        return instance;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the main thread, else posts.
     */
    public void execute(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Always queues, even on the main thread, so the work runs after the current message finishes.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
