/*
 * A dialog showing coin progress toward withdrawLimit: the bar spans 0 to withdrawLimit, a label
 * shows the coin count, and after layout the label is moved over the fill point. Its single go
 * button dismisses it.
 */
package com.cloud.constellation.business.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.widget.BaseDialogFragment;

public class RotaryTableWithdrawTipDialog extends BaseDialogFragment {
    ProgressBar progressBar;

    public RotaryTableWithdrawTipDialog() {
        super(R.layout.dialog_rotary_table_withdraw_tip, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = view.findViewById(R.id.dialog_rotary_withdraw_progress);
        view.findViewById(R.id.dialog_rotary_tip_go).setOnClickListener(this);
        int coin = RotaryTable.getInstance().getCoin();
        int withdrawLimit = RotaryTable.getInstance().getWithdrawLimit();
        // The maximum is set before the progress, so the coin value is measured against the limit.
        progressBar.setMax(withdrawLimit);
        progressBar.setProgress(coin);
        ((TextView) view.findViewById(R.id.dialog_rotary_withdraw_tip_count_tip)).setText(getResources().getString(R.string.rotary_table_016, RotaryTable.getInstance().getWithdrawLimit()));
        final TextView coinView = view.findViewById(R.id.dialog_rotary_withdraw_tip_coin);
        coinView.setText(getResources().getString(R.string.rotary_table_004, coin));
        // Posted so that it runs after layout, when getMeasuredWidth returns real sizes.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                // The float cast keeps the fraction. Example: coin 75, limit 150 and a 300 px bar
                // give 150 px, and a 100 px label is shifted to 80, so 70% of it lies left of the
                // fill point.
                float percentage = (float) coin / withdrawLimit;
                float locationX = progressBar.getMeasuredWidth() * percentage;
                coinView.setTranslationX(locationX - coinView.getMeasuredWidth() * 0.7f);
            }
        });
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.dialog_rotary_tip_go) {
            dismissDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
