/*
 * A dialog that tells the user how many coins are still needed, computing withdrawLimit minus the
 * current coin from the RotaryTable singleton when its view is created. Both buttons dismiss it,
 * and isClosed lets the caller tell the close button from the go button after dismissal.
 */
package com.cloud.constellation.business.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.widget.BaseDialogFragment;

public class RotaryTableTipDialog extends BaseDialogFragment {
    TextView countTip;
    /**
     * Set only by the close button; it stays false when the go button is used.
     */
    boolean closed;

    public RotaryTableTipDialog() {
        super(R.layout.dialog_rotary_table_tip, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        countTip = view.findViewById(R.id.dialog_rotary_tip_count_tip);
        int coin = RotaryTable.getInstance().getCoin();
        int withdrawLimit = RotaryTable.getInstance().getWithdrawLimit();
        // The value is read once at view creation. Example: limit 150 and coin 120 fill the string
        // with 30.
        countTip.setText(getResources().getString(R.string.rotary_table_014, withdrawLimit - coin));
        view.findViewById(R.id.dialog_rotary_tip_go).setOnClickListener(this);
        view.findViewById(R.id.dialog_rotary_tip_close).setOnClickListener(this);
        return view;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.dialog_rotary_tip_go) {
            dismissDialog();
        } else if (v.getId() == R.id.dialog_rotary_tip_close) {
            closed = true;
            dismissDialog();
        }
        // Runs for every click, after any dismissal.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
