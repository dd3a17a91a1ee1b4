/*
 * Hosts the constellation picker as a full page. It wraps a ChangeConstellationLayout in a frame
 * with the guide background and hides the layout's own title. When the user confirms, it closes
 * the page and, if the starting intent asked for it, routes on to the horoscopes screen.
 */
package com.cloud.constellation.business.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.cloud.constellation.business.setting.layout.ChangeConstellationLayout;
import com.cloud.constellation.model.ConstellationItem;
import com.welnozo.openim.android.foundation.app.AppRouter;

/**
 * 页面功能描述: 修改用户星座设置
 */
public class ChangeConstellationActivity extends AppBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_008);

        // The picker is made transparent below, so the guide background set on this outer frame is
        // what shows through.
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundResource(R.drawable.shape_bg_guide);
        ChangeConstellationLayout changeConstellationLayout = new ChangeConstellationLayout(this);
        changeConstellationLayout.setShowTitle(false);
        changeConstellationLayout.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(changeConstellationLayout);
        setContentView(layout);
        setImmersiveModeContentMargin(changeConstellationLayout);
        // Per-item taps need no handling here, since the layout itself saves the chosen id before
        // calling onConfirmed.
        changeConstellationLayout.setOnClickEventListener(new ChangeConstellationLayout.ConstellationSelectListener() {
            @Override
            public void onItemSelected(ConstellationItem item) {
            }

            @Override
            public void onConfirmed() {
                finish();
                // The needGoHoroscopes extra defaults to false, so callers that omit it simply
                // return to the previous page.
                if (getIntent().getBooleanExtra("needGoHoroscopes", false))
                    AppRouter.getInstance().open(".business.home.horoscopes.Horoscopes");
            }
        });
    }
}
