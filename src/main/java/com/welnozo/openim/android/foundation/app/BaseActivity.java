package com.welnozo.openim.android.foundation.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnozo.openim.android.foundation.R;
import com.welnozo.openim.android.foundation.util.PermissionUtils;
import com.welnozo.openim.android.foundation.util.SystemUtils;

/**
 * Base screen: wraps the content set with setContentView below its own title bar (back button and
 * title), and is the click listener of its views: onClick hands every click on to onViewClick, the
 * back button's click goes to onBackPressed.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    private static final long FAST_CLICK_MILLIS = 500;

    private ViewGroup contentContainer;
    private View toolBar;
    private TextView titleView;
    private TextView backButton;
    private boolean layoutToStatusBar;
    private boolean toolBarLayoutToStatusBar;

    /**
     * True when the same view was clicked less than 500 ms before; every call counts as a click.
     */
    public static boolean isFastMultiClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.foundation_last_click_time);
        view.setTag(R.id.foundation_last_click_time, now);
        return last instanceof Long && now - (Long) last < FAST_CLICK_MILLIS;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.foundation_activity_base);
        contentContainer = findViewById(R.id.base_content);
        toolBar = findViewById(R.id.base_tool_bar);
        titleView = findViewById(R.id.base_title);
        backButton = findViewById(R.id.base_back_button);
        backButton.setOnClickListener(this);
        showToolBar(true, true);
    }

    @Override
    public void setContentView(int layoutResID) {
        contentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The icon of the title bar's back button; 0 shows no back button.
     */
    protected int getBackButtonResId() {
        return R.drawable.foundation_ic_back;
    }

    public void showToolBar(boolean show, boolean showBackButton) {
        toolBar.setVisibility(show ? View.VISIBLE : View.GONE);
        boolean back = showBackButton && getBackButtonResId() != 0;
        backButton.setVisibility(back ? View.VISIBLE : View.GONE);
        if (back) {
            setNavigationLeftButtonIcon(getBackButtonResId());
        }
    }

    public void setNavigationLeftButtonIcon(int resId) {
        backButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Lets the window lay out under the status bar (a transparent one), or gives the bar its room
     * back.
     */
    public void setLayoutToStatusBar(boolean layoutToStatusBar) {
        this.layoutToStatusBar = layoutToStatusBar;
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (layoutToStatusBar) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
        }
        updateToolBarPadding();
    }

    /**
     * With the window under the status bar, lets the title bar reach up under it too (its content
     * stays below the status bar).
     */
    public void setToolBarLayoutToStatusBar(boolean toolBarLayoutToStatusBar) {
        this.toolBarLayoutToStatusBar = toolBarLayoutToStatusBar;
        updateToolBarPadding();
    }

    private void updateToolBarPadding() {
        int top = layoutToStatusBar && toolBarLayoutToStatusBar ? SystemUtils.getStatusBarHeight() : 0;
        toolBar.setPadding(toolBar.getPaddingLeft(), top, toolBar.getPaddingRight(), toolBar.getPaddingBottom());
    }

    /**
     * Keeps the view out from under the status bar when the window lays out under it and no title
     * bar takes that room: its top margin grows by the status bar's height (once).
     */
    public void setImmersiveModeContentMargin(View view) {
        if (view == null || !layoutToStatusBar || toolBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (view.getTag(R.id.foundation_immersive_margin) != null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            view.setTag(R.id.foundation_immersive_margin, Boolean.TRUE);
            ((ViewGroup.MarginLayoutParams) params).topMargin += SystemUtils.getStatusBarHeight();
            view.setLayoutParams(params);
        }
    }

    public void setImmersiveModeContentMargin(int viewId) {
        setImmersiveModeContentMargin(findViewById(viewId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_back_button) {
            onBackPressed();
            return;
        }
        onViewClick(v);
    }

    /**
     * Clicks on the views this activity listens to.
     */
    protected void onViewClick(View v) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
