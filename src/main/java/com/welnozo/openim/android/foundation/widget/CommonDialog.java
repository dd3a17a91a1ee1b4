/*
 * Fills a shared two-button layout from content set before it is shown, hiding the title, message
 * or buttons that are absent, and reports the pressed button after starting to close.
 */
package com.welnozo.openim.android.foundation.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnozo.openim.android.foundation.R;
import com.welnozo.openim.android.foundation.util.ScreenUtil;

/**
 * A dialog with a title, a message and one or two buttons. A button press closes it and then
 * tells the listener which button it was (0 the first, 1 the second). Back does not close it.
 * Built with CommonDialogBuilder.
 */
public class CommonDialog extends BaseDialogFragment {

    public interface OnButtonClickListener {
        void onButtonClick(CommonDialog dialog, int which);
    }

    private CharSequence title;
    private String message;
    /**
     * Never null, so onCreateView can read its length; setContent keeps that rule by turning null
     * into an empty array.
     */
    private int[] buttons = new int[0];
    private OnButtonClickListener listener;

    public CommonDialog() {
        super(R.layout.foundation_dialog_common, 0);
        setCancelable(false);
    }

    void setContent(CharSequence title, String message, int[] buttons, OnButtonClickListener listener) {
        this.title = title;
        this.message = message;
        this.buttons = buttons != null ? buttons : new int[0];
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView titleView = view.findViewById(R.id.common_dialog_title);
        titleView.setText(title);
        // A null or empty title hides the view, so a message-only dialog takes no title space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView messageView = view.findViewById(R.id.common_dialog_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Button i takes buttons[i]; with one resource only the first button shows, and resources
        // past the second are never shown.
        int[] ids = {R.id.common_dialog_button_0, R.id.common_dialog_button_1};
        for (int i = 0; i < ids.length; i++) {
            TextView button = view.findViewById(ids[i]);
            if (i < buttons.length) {
                button.setText(buttons[i]);
                button.setOnClickListener(this);
            } else {
                button.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    protected int getDialogWidth() {
        // Eight tenths of the screen width, e.g. (int) (360 * 0.8f) = 288 pixels on a 360-pixel
        // screen.
        return (int) (ScreenUtil.getScreenWidth() * 0.8f);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any view other than the second button reports 0; in this class only the two buttons get
        // this listener.
        int which = v.getId() == R.id.common_dialog_button_1 ? 1 : 0;
        dismissDialog();
        if (listener != null) {
            listener.onButtonClick(this, which);
        }
    }
}
