/*
 * Serves as the home hub: it wires each feature tile to a route, gating some tiles behind the pay
 * check or the camera permission. One second after creation it opens the rotary table route on its
 * own. It also runs looping animations that are all kept in animators, which onResume resumes,
 * onPause pauses and onDestroy cancels. The palm-scan slide animator is rebuilt whenever its clip
 * frame changes size, and the old one is replaced in the list.
 */
package com.cloud.constellation.business.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.cloud.constellation.business.pay.PayForAuditActivity;
import com.cloud.constellation.helper.PermissionHelper;
import com.cloud.constellation.pay.PayConfig;
import com.cloud.constellation.session.LoginState;
import com.cloud.constellation.widget.ClipFrameLayout;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.task.UiExecutor;
import com.welnozo.openim.android.foundation.util.DensityUtil;
import com.welnozo.openim.android.foundation.util.ResultCallback;
import com.welnozo.openim.android.foundation.util.SystemUtils;
import com.welnozo.openim.android.foundation.util.ViewUtils;
import com.welnozo.openim.android.foundation.widget.Toaster;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends AppBaseActivity {

    ImageView timeMachineImage;
    boolean lotteryClicked;

    /**
     * Shared by the lifecycle methods, so any animator started here must be added, or it will keep
     * running while paused or destroyed.
     */
    List<ObjectAnimator> animators = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // 设置导航栏透明
        showToolBar(false, false);
        setLayoutToStatusBar(true);
        setToolBarLayoutToStatusBar(true);

        // 设置设置按钮边距
        ImageView homeSetting = findViewById(R.id.home_setting);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) homeSetting.getLayoutParams();
        // The content is drawn under the status bar, so the settings button is pushed down by the
        // status bar height plus 10dp. The params object is changed in place before the first
        // layout pass, so the new margin takes effect.
        layoutParams.topMargin = SystemUtils.getStatusBarHeight() + DensityUtil.dp2px(10.0F);
        homeSetting.setOnClickListener(this);

        findViewById(R.id.home_horoscope).setOnClickListener(this);
        findViewById(R.id.home_palm).setOnClickListener(this);
        findViewById(R.id.home_time_machine).setOnClickListener(this);
        findViewById(R.id.home_vip).setOnClickListener(this);
        findViewById(R.id.home_rotary_table).setOnClickListener(this);
        findViewById(R.id.home_lucky_draw).setOnClickListener(this);

        // Runs on each onCreate. After 1000 ms the rotary table route opens without any user
        // action.
        UiExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppRouter.getInstance().open(".business.reward.RotaryTable");
            }
        }, 1000);


        // Start all animations. 开始动画
        startAnimations();
    }

    private void startAnimations() {
        // ================================================
        // 时光机
        ImageView timeMachineInv = findViewById(R.id.home_img_time_machine);
        // Fades from 1 to 0 over 2000 ms, then reverses and repeats forever. After the 200 ms
        // start delay, a full fade-out-and-in cycle takes 4000 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(timeMachineInv, "alpha", 1f, 0f);
        alpha.setDuration(2000);        // 持续时长
        alpha.setRepeatMode(ValueAnimator.REVERSE); // 往返
        alpha.setRepeatCount(ValueAnimator.INFINITE);  // 无限次
        alpha.setStartDelay(200);
        alpha.start();

        animators.add(alpha);

        // ================================================
        // 掌纹扫描
        ImageView scanImage = findViewById(R.id.home_img_home_palm_scan);
        ClipFrameLayout clipFrameLayout = findViewById(R.id.home_img_home_palm_scan_clip_frame_layout);

        // 先测量以获得图片高度
        ViewUtils.measureView(scanImage);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) scanImage.getLayoutParams();
        margin.topMargin = -scanImage.getMeasuredHeight();
        scanImage.setLayoutParams(margin);

        // Each size change cancels the previous slide animator and drops it from animators, so
        // pause, resume and cancel never act on a stale one. On the first call slideAnimator is
        // still null.
        clipFrameLayout.setOnSizeChangedListener(new ClipFrameLayout.OnSizeChangedListener() {

            ObjectAnimator slideAnimator;

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (slideAnimator != null) {
                    slideAnimator.cancel();
                    animators.remove(slideAnimator);
                }

                // Slides from 0 down to the frame height plus 5dp, taking 1200 ms each way and
                // reversing forever. For example, with h = 300px and 5dp = 10px, it travels to
                // 310px.
                slideAnimator = ObjectAnimator.ofFloat(scanImage, "translationY", 0,
                        h + DensityUtil.dp2px(5.0F));
                slideAnimator.setDuration(1200);        // 持续时长
                slideAnimator.setRepeatMode(ValueAnimator.REVERSE); // 往返
                slideAnimator.setRepeatCount(ValueAnimator.INFINITE);  // 无限次
                slideAnimator.setStartDelay(200);
                slideAnimator.start();

                animators.add(slideAnimator);
            }
        });
    }

    private void pauseAnimations() {
        for (ObjectAnimator animator : animators) {
            animator.pause();
        }
    }

    private void resumeAnimations() {
        for (ObjectAnimator animator : animators) {
            animator.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the looping animations each time the screen returns to the foreground; onPause
        // stops them while it is hidden.
        resumeAnimations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAnimations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The infinite animators are cancelled so they stop driving views after the activity is
        // destroyed.
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.home_horoscope:
                // A stored id of -1, which is also the default when nothing is saved, sends the
                // user to ChangeConstellation with needGoHoroscopes set. Otherwise the horoscopes
                // route opens. In both branches, success and failure of the check lead to the same
                // destination.
                if(LoginState.getInstance().getInt("userHoroscopesId", -1) == -1) {
                    PayForAuditActivity.checkOpen(false, false, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            Intent intent = new Intent();
                            intent.putExtra("needGoHoroscopes", true);
                            AppRouter.getInstance().openWithIntent(".business.setting.ChangeConstellation", intent);
                        }

                        @Override
                        public void onFailure(int errId, Throwable throwable) {
                            Intent intent = new Intent();
                            intent.putExtra("needGoHoroscopes", true);
                            AppRouter.getInstance().openWithIntent(".business.setting.ChangeConstellation", intent);
                        }
                    });
                } else {
                    PayForAuditActivity.checkOpen(false, true, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            AppRouter.getInstance().open(".business.home.horoscopes.Horoscopes");
                        }

                        @Override
                        public void onFailure(int errId, Throwable throwable) {
                            AppRouter.getInstance().open(".business.home.horoscopes.Horoscopes");
                        }
                    });
                }

                break;
            case R.id.home_lucky_draw:

                // The lucky draw tile sends an analytics event and sets lotteryClicked, then opens
                // the rotary table directly, with no pay check.
                TCAgent.onEvent(this, "首页转盘icon点击");

                lotteryClicked = true;

                AppRouter.getInstance().open(".business.reward.RotaryTable");

                break;

            case R.id.home_palm:
                // The pay check's outcome does not change the destination: both callbacks open the
                // palm scanner.
                PayForAuditActivity.checkOpen(false, false, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        AppRouter.getInstance().open(".business.home.palm.PalmPrepareScanner");
                    }

                    @Override
                    public void onFailure(int errId, Throwable throwable) {
                        AppRouter.getInstance().open(".business.home.palm.PalmPrepareScanner");
                    }
                });

                break;
            case R.id.home_setting:
                AppRouter.getInstance().open(".business.setting.Setting");
                break;
            case R.id.home_time_machine:
                // 检查摄像头权限
                PermissionHelper.requestCamera(new PermissionHelper.PermissionCallback(){

                    @Override
                    public void onResult(boolean granted) {
                        if(granted)
                        {
                            PayForAuditActivity.checkOpen(false, false, new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void data) {
                                    AppRouter.getInstance().open(".business.face.FacePhoto");
                                }

                                @Override
                                public void onFailure(int errId, Throwable throwable) {
                                    AppRouter.getInstance().open(".business.face.FacePhoto");
                                }
                            });
                        } else {
                            Toaster.show(R.string.home_008);
                        }
                    }
                });
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigDataUpdateEvent(PayConfig.PayConfigEvent event) {
    }
}
