/*
 * Keeps the purchase-screen settings in one JSON object. load fills it from the locally stored
 * payConfig entry, or from built-in defaults, and then asks Firestore for newer values. A
 * successful fetch merges into the same object, stores it back under payConfig and posts a
 * PayConfigEvent so listeners can read the getters again. load must run before any getter, since
 * config stays null until then.
 */
package com.cloud.constellation.pay;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cloud.constellation.app.YunquarkApplication;
import com.cloud.constellation.session.LoginState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welnozo.openim.android.foundation.app.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static PayConfig instance = new PayConfig();

    private JSONObject config;

    private PayConfig() {
    }

    public static PayConfig getInstance() {
        return instance;
    }

    public void load() {
        config = LoginState.getInstance().getJson("payConfig");
        if (config == null) {
            try {
                config = new JSONObject();
                config.put("productId", "com.seer.week");
                config.put("productPageId","com.seer.week2");
                config.put("showCloseButton", true);
                config.put("showRotary", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        syncRemote();
    }

    private void syncRemote() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The path uses the app's package name as the collection and payConfigs as the document,
        // so each application id reads its own settings. A failed task is ignored, and the cached
        // or default values stay.
        db.document(YunquarkApplication.getInstance().getPackageName() + "/payConfigs")
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot snapshot = task.getResult();
                    String productId = snapshot.getString("productId");
                    String productPageId = snapshot.getString("productPageId");

                    Boolean showCloseButton = snapshot.getBoolean("showCloseButton");
                    Boolean showRotary = snapshot.getBoolean("showRotary");
                    try {
                        // Product ids replace the current ones only when non-empty, so a missing
                        // field keeps the cached id.
                        if (!TextUtils.isEmpty(productId))
                            config.put("productId", productId);
                        if (!TextUtils.isEmpty(productPageId))
                            config.put("productPageId", productPageId);
                        // The flags are written even when absent: getBoolean then returns null,
                        // and JSONObject.put with null removes the key, so the getters fall back
                        // to their defaults.
                        config.put("showCloseButton", showCloseButton);
                        config.put("showRotary", showRotary);
                        LoginState.getInstance().putJson("payConfig", config);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posted after every successful fetch, even if storing threw.
                    EventBus.getDefault().post(new PayConfigEvent(PayConfigEvent.UPDATED));
                }
            }
        });
    }

    public String getProductId() {
        return config.optString("productId");
    }
    public String getProductPageId() {
        return config.optString("productPageId");
    }


    /**
     * A missing key reads as false here but as true for showRotary below.
     */
    public boolean isShowCloseButton() {
        return config.optBoolean("showCloseButton", false);
    }

    public boolean isShowRotary() {
        return config.optBoolean("showRotary", true);
    }

    public static class PayConfigEvent extends BaseEvent {
        public static final int UPDATED = 1;

        public PayConfigEvent(int type) {
            super(type);
        }
    }
}
