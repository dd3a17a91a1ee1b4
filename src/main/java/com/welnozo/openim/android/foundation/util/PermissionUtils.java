/*
 * Asks for runtime permissions and reports every result through one callback. request first checks
 * each permission; when all are held, or there is no top activity to ask from, the callback gets
 * the checked results at once. Otherwise it files a PendingRequest under a new request code and
 * asks for the missing permissions, sometimes after a rationale dialog.
 * onRequestPermissionsResult, which the activity has to forward, merges Android's answer into the
 * stored results and calls back.
 */
package com.welnozo.openim.android.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welnozo.openim.android.foundation.AppContextHolder;
import com.welnozo.openim.android.foundation.R;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.widget.CommonDialog;
import com.welnozo.openim.android.foundation.widget.CommonDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. Permissions held already are answered at once; the others are
 * asked through the top activity, whose onRequestPermissionsResult hands the answer back here.
 * The answer always lists every permission asked for, in the order given.
 */
public class PermissionUtils {

    public interface Callback {
        void onRequestResult(String[] permissions, int[] grantResults);
    }

    private static final int FIRST_REQUEST_CODE = 0x100;

    /**
     * Requests still waiting for an answer, keyed by request code; an entry is removed when its
     * answer arrives.
     */
    private static final SparseArray<PendingRequest> pending = new SparseArray<>();
    /**
     * Codes are handed out in turn from 0x100 up to 0xff00, then start over at 0x100.
     */
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    private static class PendingRequest {
        final String[] permissions;
        final int[] grantResults;
        final Callback callback;

        PendingRequest(String[] permissions, int[] grantResults, Callback callback) {
            this.permissions = permissions;
            this.grantResults = grantResults;
            this.callback = callback;
        }
    }

    public static void request(String permission, String title, String message, Callback callback) {
        request(new String[]{permission}, title, message, callback);
    }

    /**
     * @param title   the title of the rationale shown when Android says one is due
     * @param message the text of that rationale
     */
    public static void request(final String[] permissions, String title, String message, final Callback callback) {
        Context context = AppContextHolder.getInstance().getContext();
        // Holds the checked result for every permission in the order given; the slots of the asked
        // permissions are overwritten when the answer comes.
        final int[] grantResults = new int[permissions.length];
        final List<String> missing = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions[i]);
            }
        }
        final Activity activity = AppRouter.getInstance().getTopActivity();
        // With no activity, the missing permissions are reported as denied without being asked
        // for, so the caller still gets an answer.
        if (missing.isEmpty() || activity == null) {
            if (callback != null) {
                callback.onRequestResult(permissions, grantResults);
            }
            return;
        }

        final int requestCode = nextRequestCode++;
        // When 0xff00 has just been handed out, the counter reaches 0xff01 and goes back to 0x100.
        if (nextRequestCode > 0xff00) {
            nextRequestCode = FIRST_REQUEST_CODE;
        }
        pending.put(requestCode, new PendingRequest(permissions, grantResults, callback));
        final String[] asked = missing.toArray(new String[0]);

        // A rationale is shown when Android wants one for any missing permission, and only if a
        // message was given.
        boolean rationale = false;
        for (String permission : asked) {
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (rationale && !TextUtils.isEmpty(message)) {
            new CommonDialogBuilder()
                    .setTitle(title)
                    .setMessage(message)
                    .setButtons(R.string.ok)
                    .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int which) {
                            // The request goes out only when the dialog's button is pressed.
                            ActivityCompat.requestPermissions(activity, asked, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    /**
     * Called by the activity with Android's answer. Returns false when the request is not one of
     * ours.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes not issued here, or already answered, return false so the activity can handle them
        // itself.
        PendingRequest request = pending.get(requestCode);
        if (request == null) {
            return false;
        }
        pending.remove(requestCode);
        // Results are matched by name, not position, so an answer in another order or for only
        // some permissions still lands in the right slots. A permission listed twice gets both of
        // its slots set, and any slot Android leaves out keeps its checked value.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            for (int j = 0; j < request.permissions.length; j++) {
                if (request.permissions[j].equals(permissions[i])) {
                    request.grantResults[j] = grantResults[i];
                }
            }
        }
        if (request.callback != null) {
            request.callback.onRequestResult(request.permissions, request.grantResults);
        }
        return true;
    }
}
