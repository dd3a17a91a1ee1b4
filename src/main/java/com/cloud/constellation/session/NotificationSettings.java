/*
 * Holds three notification switches, all on by default, and converts them to and from a JSON
 * object keyed isOpenNotification, isOpenNotificationSound and isOpenNotificationVibrate. toJson
 * and fromJson must use identical key names for a saved object to round-trip.
 */
package com.cloud.constellation.session;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettings {

    private boolean notificationEnabled = true;
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;

    public JSONObject toJson() {
        JSONObject settingsObj = new JSONObject();
        try {
            settingsObj.put("isOpenNotification", notificationEnabled);
            settingsObj.put("isOpenNotificationSound", soundEnabled);
            settingsObj.put("isOpenNotificationVibrate", vibrateEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settingsObj;
    }

    public void fromJson(JSONObject settingsObj) {
        // A null object leaves every switch unchanged, and each missing key keeps its current
        // value because the field itself is the optBoolean fallback. For example, a stored object
        // holding only isOpenNotification false turns that switch off and leaves sound and vibrate
        // on.
        if (settingsObj == null) {
            return;
        }
        notificationEnabled = settingsObj.optBoolean("isOpenNotification", notificationEnabled);
        soundEnabled = settingsObj.optBoolean("isOpenNotificationSound", soundEnabled);
        vibrateEnabled = settingsObj.optBoolean("isOpenNotificationVibrate", vibrateEnabled);
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }
}
