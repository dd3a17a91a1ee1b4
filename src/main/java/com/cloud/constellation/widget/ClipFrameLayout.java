/*
 * Clips a frame layout and its children to either an oval or a rounded rectangle inside the
 * padding, with the shape chosen by XML attributes. init reads the shape, and onMeasure rebuilds
 * the path from the measured size on each measure pass. draw then applies the path as a clip
 * around all of the normal drawing. Size changes are also forwarded to an optional listener.
 */
package com.cloud.constellation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cloud.constellation.R;

public class ClipFrameLayout extends FrameLayout {

    private Path mPath;
    private boolean mIsCircle;
    private int mRadius = 0;
    private OnSizeChangedListener mOnSizeChangedListener;

    public ClipFrameLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ClipFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClipFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ClipFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrSet) {

        mPath = new Path();
        // Even-odd fill only matters for self-overlapping contours; the single oval or rounded
        // rectangle added later clips to its plain interior.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        // ViewGroups skip draw by default; without this the overridden draw below would not run,
        // and children would be drawn unclipped.
        setWillNotDraw(false);

        if (null != attrSet) {
            TypedArray typedArray = context.obtainStyledAttributes(attrSet, R.styleable.ClipFrameLayout, 0, 0);
            // The circle flag and the corner radius in pixels default to false and 0; with no
            // attributes the clip is a plain rectangle of the padded area.
            mIsCircle = typedArray.getBoolean(R.styleable.ClipFrameLayout_clipCircle, false);
            mRadius = typedArray.getDimensionPixelSize(R.styleable.ClipFrameLayout_clipRadius, 0);
            typedArray.recycle();
        }

    }

    /**********************************************************************************************
     *  interface
     **********************************************************************************************/
    public interface OnSizeChangedListener {
        /**
         * Receives the same sizes as the view's own onSizeChanged, after the base handling.
         */
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    /**********************************************************************************************
     *  Override Base Function
     **********************************************************************************************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super, so getMeasuredWidth and getMeasuredHeight already hold the new values
        // the path is built from.
        updatePath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != mOnSizeChangedListener) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private void updatePath() {

        mPath.reset();

        if (mIsCircle) {
            // The oval is inscribed in the padded box, so a non-square view gives an ellipse: a
            // 200x100 view with 10 px padding gives bounds (10,10,190,90).
            RectF oval = new RectF(getPaddingLeft(),
                    getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingBottom());
            mPath.addOval(oval, Path.Direction.CW);
        } else {
            // Uses the same padded box with mRadius as both corner radii; a radius of 0 gives a
            // plain rectangle.
            mPath.addRoundRect(new RectF(getPaddingLeft(),
                            getPaddingTop(),
                            getMeasuredWidth() - getPaddingRight(),
                            getMeasuredHeight() - getPaddingBottom()),
                    mRadius,
                    mRadius,
                    Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (null != mPath) {
            // Saving first and restoring to this count afterward keeps the clip from affecting
            // anything drawn later on the same canvas.
            int count = canvas.save();
            canvas.clipPath(mPath);
            super.draw(canvas);
            canvas.restoreToCount(count);
        } else {
            super.draw(canvas);
        }
    }

}
