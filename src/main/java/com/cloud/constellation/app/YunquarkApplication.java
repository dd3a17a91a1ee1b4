/*
 * Application entry point that keeps itself in a static field and, on creation, starts the
 * app-wide singletons. AppContextHolder is filled first, so code that reads the context from it,
 * such as BaseStore and RewardedVideoManager, finds it set. AppRouter registers its lifecycle
 * callbacks here, before any activity starts, so every activity is tracked.
 */
package com.cloud.constellation.app;

import android.app.Application;
import android.os.Process;

import com.cloud.constellation.business.reward.RotaryTable;
import com.cloud.constellation.helper.FacebookTracker;
import com.cloud.constellation.pay.PayConfig;
import com.cloud.constellation.session.LoginState;
import com.welnozo.openim.android.foundation.AppContextHolder;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.pay.BillingManager;

public class YunquarkApplication extends Application {
    private static YunquarkApplication instance;

    public static YunquarkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.getInstance().init(this);
        AppRouter.getInstance().init(this);
        LoginState.getInstance().load();
        PayConfig.getInstance().load();
        RotaryTable.getInstance().fetchRemoteConfig();
        FacebookTracker.init(this);
        BillingManager.getInstance().startConnection(this);
    }

    /**
     * Finishes every activity; with killProcess the process ends too.
     */
    public void exitApp(boolean killProcess) {
        // Each activity tracked by AppRouter is finished, newest first; without killProcess the
        // process and its singletons stay alive.
        AppRouter.getInstance().finishAll();
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }
}
