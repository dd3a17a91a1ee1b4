/*
 * Header view for the horoscope list: a ViewPager of constellation icons with shrunken, rotated
 * neighbours, three rating bars and a row of five date tabs. When the pager settles on a
 * constellation and it stays selected for 500 ms, the listener gets onConstellationChanged;
 * tapping a tab calls onDateSelected with that tab's tag, 1–5. The host reads the choice back
 * through getCurrentConstellationInfo and getCurrentDate and pushes scores in through updateInfo.
 * Setting the listener posts one onConstellationChanged, so the host can load data for the
 * starting selection.
 */
package com.cloud.constellation.business.home.horoscopes.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.model.ConstellationDetail;
import com.cloud.constellation.model.ConstellationItem;
import com.cloud.constellation.session.LoginState;
import com.logging.core.DebugLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.util.DensityUtil;
import com.welnozo.openim.android.foundation.util.ScreenUtil;

import java.util.LinkedList;
import java.util.List;

public class HeadLayout extends FrameLayout implements View.OnClickListener {

    ViewPager mViewPager;
    TextView mLastDate;
    ConstellationPagerAdapter mAdapter;
    List<ConstellationItem> mData;
    ConstellationItem mCurrentConstellationInfo;
    RatingBar mJobRatingBar, mHealthRatingBar, mLoveRatingBar;

    /**
     * Page views removed by destroyItem wait here and are reused by instantiateItem, so swiping
     * does not create a new ImageView for every page.
     */
    LinkedList<View> mRecycledViews = new LinkedList<>();
    OnHoroscopesChangedListener mListener;

    public HeadLayout(@NonNull Context context) {
        this(context, null);
    }

    public HeadLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HeadLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.layout_horoscopes_head, this);

        mJobRatingBar = (RatingBar) findViewById(R.id.horoscopes_head_rating_job);
        mHealthRatingBar = (RatingBar) findViewById(R.id.horoscopes_head_rating_health);
        mLoveRatingBar = (RatingBar) findViewById(R.id.horoscopes_head_rating_love);

        mData = ConstellationItem.buildList(0);

        mViewPager = (ViewPager) findViewById(R.id.horoscopes_head_page);
        //设置一下缓存
        mViewPager.setOffscreenPageLimit(3);

        //动画效果
        mViewPager.setPageTransformer(true, new ScalePageTransformer());

        mAdapter = new ConstellationPagerAdapter();
        mViewPager.setAdapter(mAdapter);

        //设置页面间的距离，让page露出一点
        mViewPager.setPageMargin(-DensityUtil.dp2px(40, context));

        // Registered before the saved position is restored, so the listener is already in place
        // for any selection made during setup.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.print("选中星座 " + mData.get(position).getName());
                mCurrentConstellationInfo = mData.get(position);
                final ConstellationItem current = mCurrentConstellationInfo;
                // Debounce: each selection schedules a check 500 ms later, and only the check
                // whose captured item is still the current one notifies the listener. A fast swipe
                // across several pages therefore triggers a single load, for the page where it
                // stops.
                HeadLayout.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (current == mCurrentConstellationInfo && mListener != null) {
                            mListener.onConstellationChanged(mCurrentConstellationInfo);
                        }
                    }
                }, 500);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ViewGroup contentGroup = (ViewGroup) findViewById(R.id.horoscopes_head_page_content);
        //设置动态的高度
        contentGroup.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth() / 2.4f);
        // Touches on the wider content area are forwarded to the pager, so swipes on the partly
        // visible neighbour pages scroll it too.
        contentGroup.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });

        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.horoscopes_head_date);

        int[] dateArray = new int[]{
                R.string.horoscopes_010,
                R.string.horoscopes_004,
                R.string.horoscopes_005,
                R.string.horoscopes_006,
                R.string.horoscopes_007};
        for (int i = 0; i < dateArray.length; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            textView.setText(dateArray[i]);
            // Tags run from 1 to 5 and become the host's category; getCurrentDate reads them back.
            textView.setTag(i + 1);
            textView.setOnClickListener(this);
            textView.setBackgroundResource(R.drawable.selector_horoscopes_date);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            textView.setLayoutParams(params);
            dateLayout.addView(textView);
            // The first tab is selected during construction, before any listener is set, so no
            // onDateSelected is sent for it; the host starts with category 1 to match.
            if (i == 0) {
                selectDate(textView);
            }
        }

        // Restores the constellation position stored under "userHoroscopesId", defaulting to the
        // first page. mCurrentConstellationInfo is also set directly, so it is filled even if no
        // page-selected callback fires.
        int pos = LoginState.getInstance().getInt("userHoroscopesId", 0);
        mViewPager.setCurrentItem(pos);
        mCurrentConstellationInfo = mData.get(pos);
    }

    public void setOnHoroscopesChangedListener(OnHoroscopesChangedListener listener) {
        mListener = listener;
        if (mListener != null) {
            if (mCurrentConstellationInfo != null) {
                // Posting defers the call until the current work on the UI thread has finished, so
                // the host is notified after it has stored this view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onConstellationChanged(mCurrentConstellationInfo);
                    }
                });
            }
        }
    }

    private void selectDate(TextView textView) {
        // Only one tab is highlighted at a time: the previous one is cleared before the new one is
        // marked and remembered.
        if (mLastDate != null) {
            mLastDate.setSelected(false);
            mLastDate.setTextColor(Color.WHITE);
        }
        textView.setSelected(true);
        textView.setTextColor(getResources().getColor(R.color.defaultTitleText));
        mLastDate = textView;
        if (mListener != null) {
            mListener.onDateSelected((int) textView.getTag());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v instanceof TextView) {
            selectDate((TextView) v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public ConstellationItem getCurrentConstellationInfo() {
        return mCurrentConstellationInfo;
    }

    public int getCurrentDate() {
        // Returns 0 when no tab is selected yet or the tag is not an Integer.
        if (mLastDate != null && mLastDate.getTag() instanceof Integer) {
            return (int) mLastDate.getTag();
        }
        return 0;
    }

    public void updateInfo(ConstellationDetail detail) {
        this.mJobRatingBar.setRating(detail.getJobScore());
        this.mHealthRatingBar.setRating(detail.getHealthScore());
        this.mLoveRatingBar.setRating(detail.getLoveScore());
    }

    class ConstellationPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // poll returns null when no recycled view is waiting, and only then is a new ImageView
            // created.
            View pageView = mRecycledViews.poll();
            ConstellationItem item = mData.get(position);
            if (pageView == null) {
                pageView = new ImageView(getContext());
                pageView.setLayoutParams(new ViewPager.LayoutParams());
            }
            ((ImageView) pageView).setImageResource(item.getDefaultIcon());
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
            // The removed view goes to the recycle list for the next page that is created.
            mRecycledViews.add(view);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private class ScalePageTransformer implements ViewPager.PageTransformer {
        private float minScale = 0.9f;

        private float scaleFactor = 0.5f;//缩放范围因子
        private float rotationAngle = 20f;//旋转角度范围因子

        @Override
        public void transformPage(View view, float position) {
            view.setPivotX(view.getWidth() / 2);//设置缩放中心点x坐标
            view.setPivotY(view.getHeight() / 2);//设置缩放中心点y坐标

            // Pages more than one page away from the centre get the fixed minimum look: half scale
            // and a rotation of 20 degrees, turned one way or the other depending on their side.
            if (position < -1 || position > 1) {
                view.setScaleX(1 - scaleFactor);
                view.setScaleY(1 - scaleFactor);

                view.setRotationY(position > 0 ? -rotationAngle : rotationAngle);//旋转Y轴

            } else {
                // Scale and rotation grow linearly with the distance from the centre: at position
                // 0.5 the page is scaled to 1 − 0.5 × 0.5 = 0.75 and rotated −10 degrees, and at 0
                // it stays full size and flat.
                float value = Math.abs(position);

                view.setScaleX(1 - scaleFactor * value);
                view.setScaleY(1 - scaleFactor * value);
                view.setRotationY(position >= 0 ? -rotationAngle * value : rotationAngle * value);
            }
        }
    }

    public interface OnHoroscopesChangedListener {

        void onDateSelected(int type);

        void onConstellationChanged(ConstellationItem item);
    }
}
