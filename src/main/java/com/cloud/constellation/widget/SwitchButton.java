/*
 * One boolean, mOpened, drives both drawing and clicks. performClick flips it through setOpened,
 * which redraws only on a real change, and then reports the new value to the listener. onDraw
 * derives every shape from the actual width and height, so any measured size draws in proportion.
 */
package com.cloud.constellation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.welnozo.openim.android.foundation.util.DensityUtil;

/**
 * On/off switch of a settings row: a rounded track with a round thumb, left when off and right
 * when on. A tap toggles it and tells the listener; setOpened changes it without telling.
 */
public class SwitchButton extends View {

    private boolean mOpened;
    private OnStateChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(@NonNull Context context) {
        this(context, null);
    }

    public SwitchButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable so a tap reaches performClick even when no OnClickListener is set.
        setClickable(true);
    }

    public interface OnStateChangedListener {
        void onStateChanged(SwitchButton view, boolean opened);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public void setOpened(boolean opened) {
        // The same state skips the redraw. setOpened never calls the listener, so code can set the
        // switch from stored settings without an echo.
        if (mOpened != opened) {
            mOpened = opened;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        // The state is flipped before the listener runs, so the listener gets the new state;
        // super.performClick then still runs any OnClickListener.
        setOpened(!mOpened);
        if (mListener != null) {
            mListener.onStateChanged(this, mOpened);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 50 x 30 dp unless the parent fixes the size.
        setMeasuredDimension(resolveSize(DensityUtil.dp2px(50, getContext()), widthMeasureSpec),
                resolveSize(DensityUtil.dp2px(30, getContext()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height is both the track's corner radius, which makes its ends semicircles, and
        // the thumb centre's distance from either end. For example, at 150 x 90 px the thumb
        // centre is at x 45 when off and x 105 when on, with y 45.
        float radius = h / 2;

        mPaint.setColor(mOpened ? Color.parseColor("#FF4CD964") : Color.parseColor("#FFDDDDDD"));
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        mPaint.setColor(Color.WHITE);
        float cx = mOpened ? w - radius : radius;
        // The thumb is inset 2 dp from the track's edge; on a screen of 3 px per dp with h 90 px,
        // its radius is 45 - 6 = 39 px.
        canvas.drawCircle(cx, radius, radius - DensityUtil.dp2px(2, getContext()), mPaint);
    }
}
