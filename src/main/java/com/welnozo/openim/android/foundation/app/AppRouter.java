/*
 * Singleton that keeps an ordered list of live activities through Application lifecycle callbacks.
 * Creation and resume move an activity to the end and destruction removes it, so the end of the
 * list holds the most recent one. getTopActivity reads from that end, finishAll walks it, and
 * openWithIntent starts the next screen from the top activity. init must run before activities
 * start, or the list stays empty and screens open from the application context. Every access to
 * the list holds its lock.
 */
package com.welnozo.openim.android.foundation.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.welnozo.openim.android.foundation.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens screens by route and tracks the running activities, the last resumed one on top.
 * A route names an activity: "com.cloud.constellation" + route + "Activity".
 */
public class AppRouter {
    private static final String TAG = "AppRouter";
    private static final String ROUTE_PACKAGE = "com.cloud.constellation";

    private static final AppRouter instance = new AppRouter();

    /**
     * Holds strong references until onActivityDestroyed removes them; guarded by synchronizing on
     * the list itself.
     */
    private final List<Activity> activities = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Remove-then-add keeps each activity in the list once and moves it to the end.
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A resumed activity from further back becomes the top again here.
            moveToTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }
    };

    private AppRouter() {
    }

    public static AppRouter getInstance() {
        return instance;
    }

    /**
     * Starts tracking the activities of this application; any list from an earlier one is dropped.
     */
    public void init(Application application) {
        synchronized (activities) {
            activities.clear();
        }
        // Unregistering first means a second init with the same application does not register the
        // callbacks twice.
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    private void moveToTop(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
    }

    /**
     * The last created or resumed activity that is not finishing, or null.
     */
    public Activity getTopActivity() {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                // Finishing activities are skipped, so while the top one finishes, the one below
                // is returned; for example, with [A, B] and B finishing, A is returned.
                if (!activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Finishes every tracked activity, top first.
     */
    public void finishAll() {
        List<Activity> list;
        synchronized (activities) {
            // onActivityDestroyed removes entries from the list, so the loop works on a copy taken
            // under the lock and calls finish without holding it.
            list = new ArrayList<>(activities);
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).finish();
        }
    }

    public void open(String route) {
        openWithIntent(route, null);
    }

    /**
     * Starts the route's activity with the extras and flags of the given intent.
     */
    public void openWithIntent(String route, Intent intent) {
        Activity top = getTopActivity();
        // Without a tracked activity the application context is used, which is why
        // FLAG_ACTIVITY_NEW_TASK is added below.
        Context context = top != null ? top : AppContextHolder.getInstance().getContext();
        if (context == null || route == null) {
            Log.w(TAG, "no context to open " + route);
            return;
        }
        // For example, route ".business.common.TextDisplay" gives
        // com.cloud.constellation.business.common.TextDisplayActivity; the leading dot is part of
        // the route. The component's package name comes from the context, not from ROUTE_PACKAGE.
        String className = ROUTE_PACKAGE + route + "Activity";
        ComponentName component = new ComponentName(context.getPackageName(), className);
        try {
            // Both a manifest entry and a loadable class are required; otherwise the route is
            // logged and dropped before startActivity is reached.
            context.getPackageManager().getActivityInfo(component, 0);
            Class.forName(className);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.w(TAG, "route not found, ignored: " + route);
            return;
        }
        // Copying keeps setComponent and addFlags from changing the caller's intent.
        Intent target = intent != null ? new Intent(intent) : new Intent();
        target.setComponent(component);
        if (top == null) {
            // Starting an activity from a non-activity context requires this flag.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }
}
