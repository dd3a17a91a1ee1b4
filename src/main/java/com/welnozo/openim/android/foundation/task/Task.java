package com.welnozo.openim.android.foundation.task;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a piece of work that ends later: succeeded with a result, faulted with an error, or
 * cancelled. The producer ends it once with setResult, setError or setCancelled; callbacks added
 * with continueWith run on the main thread once it has ended (at once when it has ended already
 * and the caller is on the main thread).
 */
public class Task<T> {

    public interface Callback<T> {
        void onComplete(Task<T> task);
    }

    private final List<Callback<T>> callbacks = new ArrayList<>();
    private boolean completed;
    private boolean cancelled;
    private T result;
    private Throwable error;

    public static <T> Task<T> forError(Throwable error) {
        Task<T> task = new Task<>();
        task.setError(error);
        return task;
    }

    public static <T> Task<T> forCancelled() {
        Task<T> task = new Task<>();
        task.setCancelled();
        return task;
    }

    public synchronized boolean isSucceeded() {
        return completed && !cancelled && error == null;
    }

    public synchronized boolean isFaulted() {
        return completed && error != null;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Throwable getError() {
        return error;
    }

    /**
     * Ends the task with a result. Returns false when it had ended already.
     */
    public boolean setResult(T result) {
        synchronized (this) {
            if (completed) {
                return false;
            }
            completed = true;
            this.result = result;
        }
        dispatch();
        return true;
    }

    /**
     * Ends the task with an error. Returns false when it had ended already.
     */
    public boolean setError(Throwable error) {
        synchronized (this) {
            if (completed) {
                return false;
            }
            completed = true;
            this.error = error;
        }
        dispatch();
        return true;
    }

    /**
     * Ends the task as cancelled. Returns false when it had ended already.
     */
    public boolean setCancelled() {
        synchronized (this) {
            if (completed) {
                return false;
            }
            completed = true;
            cancelled = true;
        }
        dispatch();
        return true;
    }

    public Task<T> continueWith(Callback<T> callback) {
        if (callback == null) {
            return this;
        }
        synchronized (this) {
            callbacks.add(callback);
            if (!completed) {
                return this;
            }
        }
        dispatch();
        return this;
    }

    private void dispatch() {
        final List<Callback<T>> pending;
        synchronized (this) {
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        if (pending.isEmpty()) {
            return;
        }
        UiExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (Callback<T> callback : pending) {
                    callback.onComplete(Task.this);
                }
            }
        });
    }
}
