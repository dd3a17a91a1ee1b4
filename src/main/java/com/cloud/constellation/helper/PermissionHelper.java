/*
 * Wraps runtime permission requests for camera, location, contacts, storage and microphone around
 * PermissionUtils.request, and turns the per-permission grant array into a single boolean for a
 * PermissionCallback supplied by the caller. Each request method passes its strings and an
 * anonymous PermissionUtils.Callback, and decides from the first entry of grantResults. On denial,
 * location and contacts only report false. Camera and audio also show a dialog that offers the
 * app's system settings page. Storage shows the same dialog but exits the app once a button is
 * pressed. The callback may be null, and each notification checks for that.
 */
package com.cloud.constellation.helper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.cloud.constellation.R;
import com.cloud.constellation.app.YunquarkApplication;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.util.PermissionUtils;
import com.welnozo.openim.android.foundation.util.ResourceUtils;
import com.welnozo.openim.android.foundation.widget.CommonDialog;
import com.welnozo.openim.android.foundation.widget.CommonDialogBuilder;

public class PermissionHelper {
    /**
     * Camera alone; requestCamera does not use this array but asks for
     * CAMERA_AND_STORAGE_PERMISSIONS instead.
     */
    public static final String[] CAMERA_PERMISSIONS =
            new String[]{Manifest.permission.CAMERA};

    /**
     * Camera is listed first so that grantResults[0] in requestCamera refers to it; reordering
     * this array changes what that check means.
     */
    public static final String[] CAMERA_AND_STORAGE_PERMISSIONS =
            new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * READ comes first, so requestStorage decides from the read-storage result.
     */
    public static final String[] STORAGE_PERMISSIONS =
            new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    /**
     * Gets true when the first requested permission was granted and false otherwise, and is called
     * from inside the PermissionUtils result callback.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Asks for camera plus both storage permissions in one request. On denial the caller gets
     * false first, and then the settings dialog appears with the same two strings used for the
     * request.
     */
    public static void requestCamera(final PermissionCallback callback) {
        PermissionUtils.request(CAMERA_AND_STORAGE_PERMISSIONS,
                ResourceUtils.getString(R.string.permission_001),
                ResourceUtils.getString(R.string.permission_002),
                new PermissionUtils.Callback() {
                    @Override
                    public void onRequestResult(String[] permissions, int[] grantResults) {
                        // permissions.length = grantResults.length
                        // 两个数组数量一致，并且一一对应，此处只判断camera是否授权，没有判断storage是否授权。
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (null != callback) {
                                callback.onResult(true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResult(false);
                            }
                            PermissionHelper.showPermissionDeniedDialog(
                                    ResourceUtils.getString(R.string.permission_001),
                                    ResourceUtils.getString(R.string.permission_002));
                        }
                    }
                });
    }

    /**
     * A location denial only reports false and shows no dialog.
     */
    public static void requestLocation(final PermissionCallback callback) {
        PermissionUtils.request(Manifest.permission.ACCESS_FINE_LOCATION,
                "",
                ResourceUtils.getString(R.string.permission_003),
                new PermissionUtils.Callback() {
                    @Override
                    public void onRequestResult(String[] permissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (null != callback) {
                                callback.onResult(true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResult(false);
                            }
                        }
                    }
                });
    }

    /**
     * Passes permission_004 as both string arguments. A denial reports false without a dialog.
     */
    public static void requestContacts(final PermissionCallback callback) {
        PermissionUtils.request(Manifest.permission.READ_CONTACTS,
                ResourceUtils.getString(R.string.permission_004),
                ResourceUtils.getString(R.string.permission_004),
                new PermissionUtils.Callback() {
                    @Override
                    public void onRequestResult(String[] permissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (null != callback) {
                                callback.onResult(true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResult(false);
                            }
                        }
                    }
                });
    }

    /**
     * A storage denial is handled as fatal: after reporting false it opens the dialog with
     * doExitApp set, so pressing either button ends the app. If the settings button was chosen,
     * the settings page is opened first.
     */
    public static void requestStorage(final PermissionCallback callback) {
        PermissionUtils.request(STORAGE_PERMISSIONS,
                "",
                ResourceUtils.getString(R.string.permission_006),
                new PermissionUtils.Callback() {
                    @Override
                    public void onRequestResult(String[] permissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (null != callback) {
                                callback.onResult(true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResult(false);
                            }
                            buildPermissionDialog(
                                    YunquarkApplication.getInstance().getString(R.string.permission_007),
                                    YunquarkApplication.getInstance().getString(R.string.permission_006), true);
                        }
                    }
                });
    }

    /**
     * 申请录音权限
     */
    public static void requestRecordAudio(final PermissionCallback callback) {
        // Below Build.VERSION_CODES.M, Android grants permissions at install time, and there this
        // block only configures and prepares a microphone MediaRecorder and then releases it; any
        // exception is printed and ignored. The permission request below still runs on every
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MediaRecorder recorder = null;
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block releases the recorder whether prepare succeeded or threw, so
                // the microphone is not held after this block.
                if (recorder != null) {
                    recorder.release();
                }
            }
        }
        PermissionUtils.request(Manifest.permission.RECORD_AUDIO,
                ResourceUtils.getString(R.string.permission_008),
                ResourceUtils.getString(R.string.permission_009),
                new PermissionUtils.Callback() {
                    @Override
                    public void onRequestResult(String[] permissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (null != callback) {
                                callback.onResult(true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResult(false);
                            }
                            showPermissionDeniedDialog(ResourceUtils.getString(R.string.permission_008),
                                    ResourceUtils.getString(R.string.permission_009));
                        }
                    }
                });
    }

    /**
     * Public entry to the settings dialog; it never exits the app.
     */
    public static void showPermissionDeniedDialog(String title, String message) {
        buildPermissionDialog(title, message, false);
    }

    /**
     * Builds and shows a two-button dialog using the ok and settings strings. The listener runs
     * for either button: which == 1 opens this app's details page in system settings, and then
     * doExitApp decides about exiting, whichever button was pressed.
     */
    private static void buildPermissionDialog(String title, String message, final boolean doExitApp) {
        CommonDialogBuilder builder = new CommonDialogBuilder();
        builder.setTitle(title)
                .setMessage(message)
                .setButtons(R.string.ok, R.string.settings)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        if (which == 1) {
                            Intent intent = new Intent();
                            // NEW_TASK lets the intent start outside a normal task stack; here it
                            // is started from the top activity when there is one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(
                                    Uri.fromParts("package",
                                            YunquarkApplication.getInstance().getPackageName(), null));
                            // With no top activity the settings page is silently skipped, but the
                            // exit below still happens when doExitApp is set.
                            if (AppRouter.getInstance().getTopActivity() != null) {
                                AppRouter.getInstance().getTopActivity().startActivity(intent);
                            }
                        }
                        if (doExitApp) {
                            YunquarkApplication.getInstance().exitApp(false);
                        }
                    }
                })
                .show();
    }

    public static void requestNoop(final PermissionCallback callback) {

    }
}
