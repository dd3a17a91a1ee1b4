/*
 * Shows the settings page and turns taps on four of its rows into actions. Two rows open bundled
 * text assets in the text viewer, and one opens the system share chooser with the app's store
 * link. The last runs the pay check and, on success, opens the pay page. Each row registers the
 * activity itself as listener, so clicks reach onViewClick through the base activity.
 */
package com.cloud.constellation.business.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.cloud.constellation.business.common.TextDisplayActivity;
import com.cloud.constellation.business.pay.PayForAuditActivity;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.util.ResourceUtils;
import com.welnozo.openim.android.foundation.util.ResultCallback;

/**
 * 页面功能描述: 设置界面
 */
public class SettingActivity extends AppBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting_007);
        setImmersiveModeContentMargin(R.id.setting_content);

        // Only these four ids are handled in onViewClick; any other id falls through its switch
        // and does nothing.
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_protocol).setOnClickListener(this);
        findViewById(R.id.setting_share).setOnClickListener(this);
        findViewById(R.id.setting_pay).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.setting_privacy:
                TextDisplayActivity.openAssetsFile(R.string.setting_005, "file:///android_asset/user_privacy.txt");
                break;
            case R.id.setting_protocol:
                TextDisplayActivity.openAssetsFile(R.string.setting_006, "file:///android_asset/user_protocol.txt");
                break;
            case R.id.setting_share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The link is built from the running package name, so it follows whatever
                // application id the build uses.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, ResourceUtils.getString(R.string.setting_010)));
                break;
            case R.id.setting_pay :
                // The two false flags are passed as they are. Only success opens the pay page,
                // with autoCheck off and paySucceed on; failure leaves the user on this page.
                PayForAuditActivity.checkOpen(false, false, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Intent intent = new Intent();
                        intent.putExtra("autoCheck", false);
                        intent.putExtra("paySucceed", true);
                        AppRouter.getInstance().openWithIntent(".business.pay.PayForAudit", intent);
                    }

                    @Override
                    public void onFailure(int code, Throwable t) {

                    }
                });
                break;
        }
    }
}
