/*
 * Clipping happens in dispatchDraw, around the drawing of the children only, so the layout's own
 * background is not clipped. The rounded path is rebuilt from the current width and height on
 * every draw. That keeps it right after size changes without tracking them. The path and rect are
 * reused fields, so drawing allocates no new ones.
 */
package com.cloud.constellation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that clips its children to a rectangle with rounded corners of the given radius;
 * radius 0 clips nothing.
 */
public class RoundRectLayout extends FrameLayout {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mCornerRadius;

    public RoundRectLayout(@NonNull Context context) {
        super(context);
    }

    public RoundRectLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        // invalidate makes the next draw use the new radius.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mCornerRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Saving and restoring to the saved count limits the clip to the children's drawing;
        // anything drawn after this is not clipped.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
