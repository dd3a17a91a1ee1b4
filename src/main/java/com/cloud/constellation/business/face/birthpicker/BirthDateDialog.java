/*
 * Shows a bottom-anchored dialog holding a DatePicker, and its confirm button runs the pay check
 * and then opens the loading route. onCreateView inflates the layout through the base class and
 * sets the divider colour of each spinner column by reflection. It then hides one column based on
 * the system language and hides whatever view sits in the picker's private year field. onStart
 * sets the default window size, gravity and animation, then lets configureLayoutParams override
 * the size before the attributes are applied.
 */
package com.cloud.constellation.business.face.birthpicker;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cloud.constellation.R;
import com.cloud.constellation.business.pay.PayForAuditActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.util.ResultCallback;
import com.welnozo.openim.android.foundation.util.SystemUtils;
import com.welnozo.openim.android.foundation.widget.BaseDialogFragment;

import java.lang.reflect.Field;

public class BirthDateDialog extends BaseDialogFragment {

    private DatePicker picker;


    public BirthDateDialog() {
        super(R.layout.dialog_choose_birth, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.birth_choose_btn).setOnClickListener(this);
        // The blocks below assume the spinner layout: the picker's first child is a container
        // whose first child holds the NumberPicker columns in on-screen order.
        picker = view.findViewById(R.id.date_picker);

        styleNumberPickers(picker);

        //日期控件样式设置
        if (picker != null) {
            // 中文环境隐藏第一列，其他语言隐藏第三列
            if (SystemUtils.getLanguage().equals("zh")) {
                ViewGroup llRoot = (ViewGroup) picker.getChildAt(0);
                ViewGroup llNumberPickers = (ViewGroup) llRoot.getChildAt(0);
                llNumberPickers.getChildAt(0).setVisibility(View.GONE);
            } else {
                ViewGroup llRoot = (ViewGroup) picker.getChildAt(0);
                ViewGroup llNumberPickers = (ViewGroup) llRoot.getChildAt(0);
                llNumberPickers.getChildAt(2).setVisibility(View.GONE);
            }
        }

        //隐藏DatePicker的年份
        if (picker != null) {
            // getDeclaredFields sees only fields declared on the picker's runtime class. Either
            // field name matches, and each matching field's value is cast to View and set to GONE.
            // If no field matches, the year stays visible.
            Field[] datePickerFields = picker.getClass().getDeclaredFields();
            for (Field datePickerField : datePickerFields) {
                if (datePickerField.getName().equals("mYearPicker")
                        || datePickerField.getName().equals("mYearSpinner")) {
                    datePickerField.setAccessible(true);
                    try {
                        Object yearPicker = datePickerField.get(picker);
                        ((View) yearPicker).setVisibility(View.GONE);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return view;
    }

    /**
     * 修改 DatePicker 中各 NumberPicker 分割线的颜色
     */
    private void styleNumberPickers(DatePicker datePicker) {
        // Every child of the inner container is cast to NumberPicker, so a non-picker child would
        // throw ClassCastException here.
        LinearLayout llRoot = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout llNumberPickers = (LinearLayout) llRoot.getChildAt(0);
        for (int i = 0; i < llNumberPickers.getChildCount(); i++) {
            NumberPicker numberPicker = (NumberPicker) llNumberPickers.getChildAt(i);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            // The private divider drawable of each column is replaced with a light grey
            // ColorDrawable. break ends the field scan once the field is found and set.
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(numberPicker, new ColorDrawable(Color.parseColor("#fff0f0f0")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both callbacks open the same loading route, so whether the pay check succeeds or fails,
        // the user ends up on the same screen.
        switch (v.getId()) {
            case R.id.birth_choose_btn:

                PayForAuditActivity.checkOpen(false, true, true, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        AppRouter.getInstance().open(".business.face.Loading");
                    }

                    @Override
                    public void onFailure(int errId, Throwable throwable) {
                        AppRouter.getInstance().open(".business.face.Loading");
                    }
                });

                break;
        }
        // The click is tracked after the base handling and the switch, so it is recorded for every
        // view routed here.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void configureLayoutParams(WindowManager.LayoutParams attrs) {
        // Called from onStart after the defaults are set, so MATCH_PARENT replaces both
        // getDialogWidth() and WRAP_CONTENT. Gravity stays BOTTOM and the animation is still
        // applied.
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            // Defaults are written first and configureLayoutParams runs second, so the override
            // decides the final size. setAttributes then pushes the changed params back to the
            // window.
            params.width = getDialogWidth();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;

            configureLayoutParams(params);

            window.setAttributes(params);
            window.setWindowAnimations(getWindowAnimationStyle());
        }

        // The window attributes are applied before super.onStart, so the dialog is already sized
        // when it is shown.
        super.onStart();
    }
}
