/*
 * Checks how PermissionHelper's camera and storage requests answer the callback and what its
 * denial dialog does. setUp makes SettingActivity the running activity, and the test reads the
 * helper's requests through that activity's shadow. denyLastRequest feeds a denial of every asked
 * permission back through onRequestPermissionsResult. dialogOn finds the CommonDialog added under
 * its class name. results keeps each answer in order, so a single entry means the callback ran
 * exactly once.
 */
package com.cloud.constellation.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.cloud.constellation.business.setting.SettingActivity;
import com.welnozo.openim.android.foundation.R;
import com.welnozo.openim.android.foundation.widget.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private SettingActivity activity;
    private final List<Boolean> results = new ArrayList<>();
    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onResult(boolean granted) {
            results.add(granted);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the main looper's due tasks without moving the clock, so the dialog and its clicks
        // take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's last permission request: every permission denied. */
    private void denyLastRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();
    }

    private static CommonDialog dialogOn(FragmentActivity activity) {
        return (CommonDialog) activity.getSupportFragmentManager().findFragmentByTag(CommonDialog.class.getName());
    }

    @Test
    public void cameraGrantedAnswersTrueAtOnce() {
        // With every permission already granted, the callback answers true synchronously and no
        // request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.CAMERA_AND_STORAGE_PERMISSIONS);
        PermissionHelper.requestCamera(callback);
        assertEquals(List.of(true), results);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void cameraDeniedAnswersFalseAndItsDialogOpensSettings() {
        // Only read storage is granted, so the request asks for just the camera and write storage,
        // and the callback waits for the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionHelper.requestCamera(callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertTrue(results.isEmpty());

        denyLastRequest();
        assertEquals(List.of(false), results);
        CommonDialog dialog = dialogOn(activity);
        assertNotNull(dialog);
        // button_1 opens the app's details screen in system settings and dismisses the dialog,
        // while the activity stays open.
        dialog.getDialog().findViewById(R.id.common_dialog_button_1).performClick();
        idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Intents started earlier are skipped until the settings one comes up.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("package:com.cloud.constellation", settings.getData().toString());
        assertNull(dialogOn(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storageDeniedDialogEndsTheAppAfterAButton() {
        // Nothing is granted, so the storage request goes out and the denial answers false. The
        // dialog's button_0 then finishes the activity instead of opening settings.
        PermissionHelper.requestStorage(callback);
        denyLastRequest();
        assertEquals(List.of(false), results);

        dialogOn(activity).getDialog().findViewById(R.id.common_dialog_button_0).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Drains every started intent and checks that none of them is the settings screen.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction()));
        }
    }
}
