/*
 * Shows a non-cancelable unlock dialog whose two buttons and the back key play a rewarded video
 * and pass its result to the caller. A caller sets an UnlockCallback and must call
 * initRewardVideoAd for any ad to exist; until then every trigger does nothing, because each one
 * checks the manager for null. Once created, the ad manager follows the fragment lifecycle: it is
 * resumed and paused with the fragment and released in onDestroy, using the Context stored in
 * onAttach.
 */
package com.cloud.constellation.business.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.constellation.R;
import com.cloud.constellation.ads.RewardedVideoManager;
import com.cloud.constellation.app.YunquarkApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.widget.BaseDialogFragment;
import com.tendcloud.tenddata.TCAgent;

public class UnlockRewardDialog extends BaseDialogFragment {
    
    /**
     * Created lazily by initRewardVideoAd and shared by the click handler, the back-key listener
     * and the lifecycle methods.
     */
    private RewardedVideoManager rewardVideoAd;
    
    private UnlockCallback unlockListener;
    
    private Context context;
    
    public UnlockRewardDialog() {
        super(R.layout.dlg_unlock_free, 0);
        // With cancelable false, back and outside touches do not dismiss the dialog, so the back
        // key is left to the key listener set in onCreateView.
        setCancelable(false);
    }
    
    public void setUnlockListener(UnlockCallback unlockListener) {
        this.unlockListener = unlockListener;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        view.findViewById(R.id.dlg_unlock_ad_video_watch).setOnClickListener(this);
        view.findViewById(R.id.dlg_unlock_empty).setOnClickListener(this);
        
        Dialog dialog = getDialog();
        if ( dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is acted on, so one back press starts the ad once rather
                    // than on both down and up. Returning false leaves the event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (rewardVideoAd != null) {
                            rewardVideoAd.showAd();
                        }
                    }
                    return false;
                }
            });
    
        }
        return view;
    }
    
    public void initRewardVideoAd() {
        // The guard keeps one manager and one listener across repeated calls. The callback is read
        // when the result arrives, so setUnlockListener may be called before or after this.
        if (rewardVideoAd == null) {
            rewardVideoAd = new RewardedVideoManager();
            rewardVideoAd.setListener(new RewardedVideoManager.RewardListener() {
                @Override
                public void onResult(boolean rewarded) {
                    if (unlockListener != null) {
                        unlockListener.onResult(rewarded);
                    }
                }
            });
        }
    }
    
    @Override
    public void onDestroy() {
        if (rewardVideoAd != null) {
            rewardVideoAd.release(context);
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        if (rewardVideoAd != null) {
            rewardVideoAd.resumeAd(context);
        }
        super.onResume();
    }
    
    @Override
    public void onPause() {
        if (rewardVideoAd != null) {
            rewardVideoAd.pauseAd(context);
        }
        super.onPause();
    }
    
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        // Both the watch button and the empty area lead to the same ad. The analytics event is
        // logged even when no ad manager has been created yet.
        if (v.getId() == R.id.dlg_unlock_ad_video_watch || v.getId() == R.id.dlg_unlock_empty ) {
            TCAgent.onEvent(YunquarkApplication.getInstance(), "支付页面点击看广告");
            if (rewardVideoAd != null) {
                rewardVideoAd.showAd();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    public interface UnlockCallback {
        void onResult(boolean rewarded);
    }
    
}
