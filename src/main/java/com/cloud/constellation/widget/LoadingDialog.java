package com.cloud.constellation.widget;

import com.cloud.constellation.R;
import com.welnozo.openim.android.foundation.widget.BaseDialogFragment;

/**
 * A progress spinner shown over the top activity while work runs; back does not close it.
 */
public class LoadingDialog extends BaseDialogFragment {

    public LoadingDialog() {
        super(R.layout.dialog_loading, 0);
        setCancelable(false);
    }
}
