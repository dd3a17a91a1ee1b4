/*
 * Collects title, message, button texts and listener, then hands them to a new CommonDialog in a
 * single setContent call; show builds and calls showDialog in one step.
 */
package com.welnozo.openim.android.foundation.widget;

/**
 * Builds and shows a CommonDialog on the top activity.
 */
public class CommonDialogBuilder {
    private CharSequence title;
    private String message;
    private int[] buttons = new int[0];
    private CommonDialog.OnButtonClickListener listener;

    public CommonDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CommonDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * String resources of the buttons, first one first.
     */
    public CommonDialogBuilder setButtons(int... buttonTextResIds) {
        // A call with no arguments gives an empty array, and a dialog with no buttons that ignores
        // back can then only be closed by dismissDialog.
        this.buttons = buttonTextResIds;
        return this;
    }

    public CommonDialogBuilder setOnButtonClickListener(CommonDialog.OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog build() {
        CommonDialog dialog = new CommonDialog();
        dialog.setContent(title, message, buttons, listener);
        return dialog;
    }

    public CommonDialog show() {
        CommonDialog dialog = build();
        dialog.showDialog();
        return dialog;
    }
}
