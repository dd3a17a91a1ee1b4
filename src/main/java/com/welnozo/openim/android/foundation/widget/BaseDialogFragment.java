/*
 * Base for one-layout dialog fragments that add themselves to the top activity with
 * state-loss-tolerant commits. Two flags cover the gap between the add transaction and onAttach:
 * showDialog sets showPending so a second call cannot add the fragment twice, and a dismissDialog
 * in that gap sets dismissPending, which onAttach turns into a real dismiss. onStart then sizes
 * the window from getDialogWidth and configureLayoutParams, which subclasses override along with
 * onClick.
 */
package com.welnozo.openim.android.foundation.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welnozo.openim.android.foundation.app.AppRouter;

/**
 * A dialog built from one layout, shown on the top activity with showDialog() and closed with
 * dismissDialog(). It is the click listener of its views: subclasses set it on the views they
 * want and override onClick.
 */
public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {
    private final int layoutResId;
    private final int windowAnimationStyle;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * True from the add transaction until onAttach; isAdded() is still false in that span, so this
     * flag alone blocks a duplicate add.
     */
    private boolean showPending;
    private boolean dismissPending;

    public BaseDialogFragment(int layoutResId, int windowAnimationStyle) {
        this.layoutResId = layoutResId;
        this.windowAnimationStyle = windowAnimationStyle;
        // Theme 0 keeps the default dialog theme; only the title bar is dropped.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment places the view in the dialog itself.
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        showPending = false;
        if (dismissPending) {
            // dismissDialog() came before the show took place.
            dismissPending = false;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getDialogWidth();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            configureLayoutParams(params);
            window.setAttributes(params);
            // A style of 0 leaves the window's default animations in place.
            if (getWindowAnimationStyle() != 0) {
                window.setWindowAnimations(getWindowAnimationStyle());
            }
        }
        // The attributes are set before super.onStart(), which shows the dialog.
        super.onStart();
    }

    /**
     * Last change to the window's layout parameters before the dialog shows.
     */
    protected void configureLayoutParams(WindowManager.LayoutParams attrs) {
    }

    protected int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getWindowAnimationStyle() {
        return windowAnimationStyle;
    }

    /**
     * Shows the dialog on the top activity; does nothing when there is none or it shows already.
     */
    public void showDialog() {
        Activity activity = AppRouter.getInstance().getTopActivity();
        // Only a FragmentActivity has the support fragment manager the add needs.
        if (!(activity instanceof FragmentActivity) || isAdded() || showPending) {
            return;
        }
        showPending = true;
        // Clears a dismiss request left over from an earlier show.
        dismissPending = false;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(this, getClass().getName())
                .commitAllowingStateLoss();
    }

    public void dismissDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        } else if (showPending) {
            // Deferred to onAttach, because a fragment not yet attached has no dialog to close;
            // with no show pending the call does nothing.
            dismissPending = true;
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the fragment's own dismiss handling.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
