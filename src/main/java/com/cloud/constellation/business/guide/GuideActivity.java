/*
 * Runs a two-page onboarding pager under a transparent status bar. Page 0 is an intro whose next
 * button moves the pager to page 1. Page 1 is a constellation chooser, and confirming a choice
 * opens the home route and finishes this activity. The adapter builds each page view in
 * instantiateItem and uses that view itself as the page key, and destroyItem detaches it again.
 */
package com.cloud.constellation.business.guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.cloud.constellation.business.setting.layout.ChangeConstellationLayout;
import com.cloud.constellation.model.ConstellationItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.app.AppRouter;

public class GuideActivity extends AppBaseActivity {

    ViewPager pager;
    ConstellationItem settings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        pager = findViewById(R.id.guide_view_pager);
        // The adapter is an inner class, so its click handlers can reach pager and finish() on
        // this activity.
        pager.setAdapter(new GuidePagerAdapter());

        // 设置导航栏透明
        showToolBar(false, false);
        setLayoutToStatusBar(true);
        setToolBarLayoutToStatusBar(true);
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count is fixed at two, matching the two positions that instantiateItem handles.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough to match a view to its page.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            View view = null;
            if (position == 0) {
                // 新手引导
                view = View.inflate(container.getContext(), R.layout.item_guide_page_1, null);

                // 下一步
                view.findViewById(R.id.change_constellation_next).setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // Moves to the constellation chooser page, the same page the user reaches
                        // by swiping.
                        pager.setCurrentItem(1);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (position == 1) {
                // 星座选择
                ChangeConstellationLayout layout = new ChangeConstellationLayout(container.getContext());
                // The chooser layout is both the page view and the key returned to the pager.
                view = layout;

                layout.setOnClickEventListener(new ChangeConstellationLayout.ConstellationSelectListener() {
                    @Override
                    public void onItemSelected(ConstellationItem item) {
                    }

                    @Override
                    public void onConfirmed() {
                        // 启动主页
                        AppRouter.getInstance().open(".business.home.Home");
                        // finish() removes the guide from the back stack, so pressing back from
                        // home does not return here.
                        finish();
                    }
                });
            }

            // Add and return the view
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            // Detaches the view that instantiateItem attached for this position.
            container.removeView((View)object);
        }
    }
}
