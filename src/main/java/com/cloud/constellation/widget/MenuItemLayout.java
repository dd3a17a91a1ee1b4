/*
 * Builds one settings-style menu row from a fixed inflated layout: a left icon, description text,
 * right text, right icon, arrow, switch button, and top and bottom divider lines. init reads the
 * XML attributes into local defaults, then passes each one through the same public setters that
 * callers use afterward, so each part's visibility follows one rule per setter. An optional
 * targetAc attribute makes the whole row clickable and opens that target through AppRouter. When a
 * left icon is set, the divider lines are indented to line up with the text; without one they run
 * full width.
 */
package com.cloud.constellation.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.util.DensityUtil;

public class MenuItemLayout extends FrameLayout {

    private ImageView mIcon;
    private TextView mDesc;
    private TextView mRightText;
    private ImageView mRightArrow;
    private SwitchButton mButton;
    private View mTopLine;
    private View mBottomLine;
    private ImageView mRightIcon;

    /**
     * Target read from XML in init; it is checked only once, when deciding whether to install the
     * click listener.
     */
    private String mTargetAc;

    public MenuItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public MenuItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The shorter constructors chain here, so init always runs once, with a default style
        // resource of 0.
        this(context, attrs, 0);
    }

    public MenuItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MenuItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Gives the row full-width, content-height params before it has a parent.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflates into this view, so the ids looked up below are children of the row; each one
        // must exist in that layout, or later setters fail on a null view.
        inflate(context, R.layout.widget_menu_item, this);

        View rootView = findViewById(R.id.widget_menu_item_root);
        mIcon = findViewById(R.id.widget_menu_item_icon);
        mDesc = findViewById(R.id.widget_menu_item_desc);
        mRightText = findViewById(R.id.widget_menu_item_right_text);
        mRightArrow = findViewById(R.id.widget_menu_item_right_arrow);
        mButton = findViewById(R.id.widget_menu_item_button);
        mTopLine = findViewById(R.id.widget_menu_item_top_line);
        mBottomLine = findViewById(R.id.widget_menu_item_bottom_line);
        mRightIcon = findViewById(R.id.widget_menu_item_right_icon);

        // Defaults for a row built without XML attributes: no icon or texts, arrow and bottom line
        // shown, button and top line hidden.
        Drawable icon = null;
        String desc = null;
        String rightText = null;
        Drawable rightIcon = null;
        int rightTextColor = getResources().getColor(R.color.defaultHintText);
        boolean showButton = false;
        boolean showRightArrow = true;
        boolean showTopLine = false;
        boolean showBottomLine = true;
        int height = -1;

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemLayout, defStyleAttr, defStyleRes);
            icon = a.getDrawable(R.styleable.MenuItemLayout_leftIcon);
            desc = a.getString(R.styleable.MenuItemLayout_desc);
            rightText = a.getString(R.styleable.MenuItemLayout_rightText);
            showButton = a.getBoolean(R.styleable.MenuItemLayout_showButton, false);
            // The arrow defaults to the opposite of showButton, so a row with a switch shows no
            // arrow unless showRightArrow is explicitly set to true.
            showRightArrow = a.getBoolean(R.styleable.MenuItemLayout_showRightArrow, !showButton);
            showTopLine = a.getBoolean(R.styleable.MenuItemLayout_showTopLine, false);
            showBottomLine = a.getBoolean(R.styleable.MenuItemLayout_showBottomLine, true);
            // -1 marks an unset height; any dimension given in XML replaces it, converted to
            // pixels.
            height = a.getDimensionPixelSize(R.styleable.MenuItemLayout_android_height, -1);
            rightIcon = a.getDrawable(R.styleable.MenuItemLayout_rightIcon);
            rightTextColor = a.getColor(R.styleable.MenuItemLayout_rightTextColor, rightTextColor);
            mTargetAc = a.getString(R.styleable.MenuItemLayout_targetAc);
            a.recycle();
        }

        // The height is applied to the inner root view, not to this row; if that view has no
        // params yet, new full-width params are created with the height.
        if (height != -1) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (null == params) {
                params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height);
            } else {
                params.height = height;
            }
            rootView.setLayoutParams(params);
        }

        // Passing null or false here is what hides each part, since every setter shows or hides
        // its view based on its argument.
        setIcon(icon);
        setRightIcon(rightIcon);
        setDesc(desc);
        setRightText(rightText);
        setRightTextColor(rightTextColor);
        setShowButton(showButton);
        setShowRightArrow(showRightArrow);
        setShowTopLine(showTopLine);
        setShowBottomLine(showBottomLine);

        // The click listener is installed only when a target was given, so rows without one get no
        // click handling from here.
        if (!TextUtils.isEmpty(mTargetAc)) {
            setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    AppRouter.getInstance().open(mTargetAc);
                    // Reports the click to the analytics helper after the route has been opened.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    private void layoutLeftLine(boolean fullWidth) {
        // Both divider lines must have margin layout params; the indent is 55 dp when the row has
        // an icon and 0 when it does not.
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) mTopLine.getLayoutParams();
        params.leftMargin = fullWidth ? 0 : DensityUtil.dp2px(55, getContext());
        mTopLine.setLayoutParams(params);

        params = (MarginLayoutParams) mBottomLine.getLayoutParams();
        params.leftMargin = fullWidth ? 0 : DensityUtil.dp2px(55, getContext());
        mBottomLine.setLayoutParams(params);
    }

    public void setIcon(String url) {
        setIcon(url, R.color.imageLoadDefaultBackground);
    }

    // Only makes the icon visible; the url itself is not loaded here.
    public void setIcon(String url, @DrawableRes int placeHolderRes) {
        mIcon.setVisibility(VISIBLE);
    }

    public void setIcon(@DrawableRes int iconRes) {
        // Resource id 0 hides the icon; unlike the Drawable overload, this one leaves the divider
        // indent unchanged.
        if (iconRes != 0) {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(iconRes);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    public void setIcon(Drawable iconDrawable) {
        if (null != iconDrawable) {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageDrawable(iconDrawable);
            layoutLeftLine(false);
        } else {
            mIcon.setVisibility(View.GONE);
            layoutLeftLine(true);
        }
    }

    public void setRightIcon(@DrawableRes int iconRes) {
        if (0 != iconRes) {
            mRightIcon.setVisibility(VISIBLE);
            mRightIcon.setImageResource(iconRes);
        } else {
            mRightIcon.setVisibility(View.GONE);
        }
    }

    public void setRightIcon(Drawable rightIcon) {
        if (null != rightIcon) {
            mRightIcon.setVisibility(VISIBLE);
            mRightIcon.setImageDrawable(rightIcon);
        } else {
            mRightIcon.setVisibility(View.GONE);
        }
    }

    public void setIconBackground(Drawable bg) {
        // A null background is ignored, so the current background stays.
        if (null != bg) {
            mIcon.setBackground(bg);
        }
    }

    public void setDesc(@StringRes int descRes) {
        if (descRes != 0) {
            mDesc.setVisibility(VISIBLE);
            mDesc.setText(descRes);
        } else {
            mDesc.setVisibility(View.GONE);
        }
    }

    public void setDesc(String desc) {
        // Null and empty strings both hide the description, so clearing the text also removes the
        // space it took.
        if (!TextUtils.isEmpty(desc)) {
            mDesc.setVisibility(VISIBLE);
            mDesc.setText(desc);
        } else {
            mDesc.setVisibility(View.GONE);
        }
    }

    public void setRightText(@StringRes int rightTextRes) {
        if (rightTextRes != 0) {
            mRightText.setVisibility(VISIBLE);
            mRightText.setText(rightTextRes);
        } else {
            mRightText.setVisibility(View.GONE);
        }
    }

    public void setRightText(String rightText) {
        if (!TextUtils.isEmpty(rightText)) {
            mRightText.setVisibility(VISIBLE);
            mRightText.setText(rightText);
        } else {
            mRightText.setVisibility(View.GONE);
        }
    }

    public String getRightText() {
        // Reads the TextView's text even while it is hidden, so after setRightText(null) it still
        // returns the last text shown.
        return mRightText.getText().toString();
    }

    public void setRightTextColor(int color) {
        mRightText.setTextColor(color);
    }

    public void setShowRightArrow(boolean showRightArrow) {
        if (showRightArrow) {
            mRightArrow.setVisibility(VISIBLE);
        } else {
            mRightArrow.setVisibility(View.GONE);
        }
    }

    public void setShowButton(boolean showButton) {
        if (showButton) {
            mButton.setVisibility(VISIBLE);
        } else {
            mButton.setVisibility(View.GONE);
        }
    }

    public void setShowTopLine(boolean showTopLine) {
        mTopLine.setVisibility(showTopLine ? VISIBLE : View.GONE);
    }

    public void setShowBottomLine(boolean showBottomLine) {
        mBottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);
    }

    public void setButtonChecked(boolean checked) {
        // Only changes the switch state; the button's visibility is controlled separately by
        // setShowButton.
        mButton.setOpened(checked);
    }

    public SwitchButton getButton() {
        return mButton;
    }

    public void setButtonSwitchListener(SwitchButton.OnStateChangedListener listener) {
        mButton.setOnStateChangedListener(listener);
    }

    public void setBottomLineMargins(int l, int t, int r, int b) {
        // Arguments are in dp and each one goes through dip2px, so zero or negative values become
        // 0 px; for (15, 0, 0, -4), only the left margin is set, to 15 dp in pixels.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mBottomLine.getLayoutParams();
        layoutParams.setMargins(dip2px(l), dip2px(t), dip2px(r), dip2px(b));
        mBottomLine.setLayoutParams(layoutParams);
    }

    private int dip2px(int dpValue) {
        // Uses the single-argument dp2px, unlike layoutLeftLine, which passes the context.
        return dpValue > 0 ? DensityUtil.dp2px(dpValue) : 0;
    }

    public void setDescRightIcon(int resId) {
        if (null != mDesc) {
            // The theme-aware getDrawable overload exists from Lollipop on, and older versions use
            // the one without a theme; the drawable goes on the end side, which is the right side
            // in left-to-right layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mDesc.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(resId, null), null);
            } else {
                mDesc.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(resId), null);
            }
        }
    }

    public void setDescTextColor(int color) {
        if (null != mDesc) {
            mDesc.setTextColor(color);
        }
    }
}
