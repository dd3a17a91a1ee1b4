package com.welnozo.openim.android.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnozo.openim.android.foundation.R;

/**
 * The "load more" footer of a list: a spinner while loading and a tip text per state.
 */
public class PullRefreshLayoutFoot extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 4;

    private static final long LOAD_DELAY_MILLIS = 300;

    public interface OnLoadListener {
        void onLoad(PullRefreshLayoutFoot footer);
    }

    private final SparseArray<String> tips = new SparseArray<>();
    private ProgressBar progressBar;
    private TextView tipText;
    private int state = STATE_IDLE;
    private OnLoadListener onLoadListener;

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_LOADING && onLoadListener != null) {
                onLoadListener.onLoad(PullRefreshLayoutFoot.this);
            }
        }
    };

    public PullRefreshLayoutFoot(Context context) {
        this(context, null);
    }

    public PullRefreshLayoutFoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.foundation_pull_refresh_foot, this, true);
        progressBar = findViewById(R.id.pull_refresh_foot_progress);
        tipText = findViewById(R.id.pull_refresh_foot_tip);
        setState(STATE_IDLE);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setTipText(int state, String text) {
        tips.put(state, text);
        if (state == this.state) {
            tipText.setText(text);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        String tip = tips.get(state);
        tipText.setText(tip);
        tipText.setVisibility(tip == null || tip.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Whether a load may start now: not while one runs and not after the last page.
     *
     * @param markReady move the footer to the ready state when it may load
     */
    public boolean checkCanLoading(boolean markReady) {
        boolean can = state != STATE_LOADING && state != STATE_NO_MORE;
        if (can && markReady) {
            setState(STATE_READY);
        }
        return can;
    }

    /**
     * Shows the spinner and asks the listener to load after a short delay.
     */
    public void startLoadDelay() {
        setState(STATE_LOADING);
        removeCallbacks(loadTask);
        postDelayed(loadTask, LOAD_DELAY_MILLIS);
    }
}
