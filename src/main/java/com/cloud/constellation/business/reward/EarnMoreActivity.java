/*
 * Lets the user earn rewards by closing either of two banner ads or by sharing the app once a day,
 * posting a CountUpdateEvent on the EventBus after each. Daily state lives in LoginState under
 * lastDate, isShared and adClickCount. onCreate first clears that state when lastDate is not today
 * and then loads the ad count, so a new day starts from zero. The share flag disables the share
 * button until the next day, and onResume re-reads it to refresh the button. A share also records
 * its time, so the return to this screen can decide whether to show a toast.
 */
package com.cloud.constellation.business.reward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.cloud.constellation.session.LoginState;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.util.ResourceUtils;
import com.welnozo.openim.android.foundation.widget.Toaster;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EarnMoreActivity extends AppBaseActivity {
    private ImageView backButton;
    private AdView topAdView;
    private AdView bottomAdView;
    public static final String DOWNLOAD_LINK = "https://play.google.com/store/apps/details?id=com.cloud.constellation.new1";
    private TextView shareButton;
    /**
     * Mirrors isShared in LoginState. When true, the share button gets the invalid background and
     * clicks on it are ignored.
     */
    private boolean sharedToday = false;
    /**
     * In-memory copy of the stored count. Both banner listeners share it, so closes on either
     * banner add to one total.
     */
    private int adClickCount;
    private boolean shareClicked;
    /**
     * Second-precision time of the last share, in the same pattern that dateDiff is given in
     * onResume.
     */
    private String shareTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_earn_more);
        setTitle(R.string.earn_more_001);
        setLayoutToStatusBar(false);
        showToolBar(false, false);
        setToolBarLayoutToStatusBar(true);
        setNavigationLeftButtonIcon(R.mipmap.icon_back_black);

        shareButton = findViewById(R.id.earn_more_share);
        topAdView = findViewById(R.id.adView1);

        bottomAdView = findViewById(R.id.adView2);

        shareButton.setOnClickListener(this);

        sharedToday = LoginState.getInstance().getBoolean("isShared", false);
        shareButton.setBackgroundDrawable(ResourceUtils.getDrawable(sharedToday ? R.drawable.shape_invalid_share_btn : R.drawable.shape_available_share_btn));

        // Runs before setupAds, so the count loaded there has already been reset to 0 on a new
        // day.
        resetDailyStateIfNeeded();

        setupAds();

        backButton = findViewById(R.id.earn_more_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void setupAds() {
        adClickCount = LoginState.getInstance().getInt("adClickCount", 0);

        topAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Each close adds one and is saved at once. The event is posted only while the
                // total is at most 6: the 6th close posts it, while the 7th and later only show
                // the toast.
                adClickCount++;

                Toaster.show(ResourceUtils.getString(R.string.earn_more_010));
                LoginState.getInstance().putInt("adClickCount", adClickCount);
                if (adClickCount <= 6) {
                    EventBus.getDefault().post(new CountUpdateEvent());
                }
            }
        });

        bottomAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Same handling as the top banner, on the same shared counter.
                adClickCount++;

                Toaster.show(ResourceUtils.getString(R.string.earn_more_010));
                LoginState.getInstance().putInt("adClickCount", adClickCount);
                if (adClickCount <= 6) {
                    EventBus.getDefault().post(new CountUpdateEvent());
                }
            }
        });

        topAdView.loadAd(new AdRequest.Builder().build());

        bottomAdView.loadAd(new AdRequest.Builder().build());
    }

    private void resetDailyStateIfNeeded() {
        String todayDate = getTodayDate();
        // Days are compared as yyyyMMdd strings, so any stored value other than today's date
        // resets all three keys.
        if (!TextUtils.equals(LoginState.getInstance().getString("lastDate"), todayDate)) {
            LoginState.getInstance().putString("lastDate", todayDate);
            LoginState.getInstance().putBoolean("isShared", false);
            LoginState.getInstance().putInt("adClickCount", 0);
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);

        if (v.getId() == R.id.earn_more_share) {
            if (sharedToday) {
                return;
            }

            // Tells the next onResume, the one after the chooser closes, to measure how long the
            // user was away.
            shareClicked = true;

            //获取当前时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            shareTime = simpleDateFormat.format(curDate);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, DOWNLOAD_LINK);
            startActivity(Intent.createChooser(intent, ""));

            // The state is saved as soon as the chooser starts, whether or not a share completes.
            // lastDate is set as well, so resetDailyStateIfNeeded will not clear isShared on a
            // later visit today.
            LoginState.getInstance().putString("lastDate", getTodayDate());
            LoginState.getInstance().putBoolean("isShared", true);
            EventBus.getDefault().post(new CountUpdateEvent());
        }
    }

    /**
     * 获取当前日期
     */
    private String getTodayDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return simpleDateFormat.format(curDate);
    }

    @Override
    public void onPause() {
        if (topAdView != null) {
            topAdView.pause();
        }
        if (bottomAdView != null) {
            bottomAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (topAdView != null) {
            topAdView.resume();
        }
        if (bottomAdView != null) {
            bottomAdView.resume();
        }
        // Re-read on every resume, so the button reflects a share made during this visit or a
        // reset made in onCreate.
        sharedToday = LoginState.getInstance().getBoolean("isShared", false);
        shareButton.setBackgroundDrawable(ResourceUtils.getDrawable(sharedToday ? R.drawable.shape_invalid_share_btn : R.drawable.shape_available_share_btn));

        // shareClicked is cleared here, so only the first resume after a share is measured.
        if (shareClicked) {
            shareClicked = false;
            //获取当前时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String shareTimeTemp = simpleDateFormat.format(curDate);
            // Example: sharing at second 0 and returning at second 5 gives 5, which shows the
            // toast. Returning at second 3 gives 3 and shows nothing.
            long dateDiff = dateDiff(shareTime, shareTimeTemp, "yyyy年MM月dd日 HH:mm:ss");
            if (dateDiff > 3) {//分享返回大于3秒，才显示toast
                Toaster.show(ResourceUtils.getString(R.string.earn_more_010));
            }
        }

    }

    @Override
    public void onDestroy() {
        if (topAdView != null) {
            topAdView.destroy();
        }
        if (bottomAdView != null) {
            bottomAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 日期计算
     */
    public long dateDiff(String startTime, String endTime, String format) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long ns = 1000;// 一秒钟的毫秒数
        long diff;
        // 获得两个时间的毫秒时间差异
        try {
            // A positive diff means endTime is later.
            Date endDate = sd.parse(endTime);
            Date startDate = sd.parse(startTime);
            diff = endDate.getTime() - startDate.getTime();
            // Integer division drops the remainder, so 4999 ms yields 4. With the second-only
            // formats used here, the difference is already a whole number of seconds.
            return diff / ns;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when either string fails to parse. The caller then treats it as no time
        // passed and shows no toast.
        return 0;
    }

}
