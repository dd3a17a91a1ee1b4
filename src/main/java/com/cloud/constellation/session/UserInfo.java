/*
 * In-memory profile of the signed-in user plus its NotificationSettings, persisted as two JSON
 * entries, lastLoginUser and userSettings, through the LoginState singleton's putJson and getJson.
 * load restores both entries, save writes both and posts UserInfoEvent.UPDATED, and clear blanks
 * the profile fields in memory only. The constructor is package-private, so instances are created
 * inside this package, as LoginState does.
 */
package com.cloud.constellation.session;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.cloud.constellation.data.store.BaseStore;
import com.cloud.constellation.data.store.Profile;
import com.welnozo.openim.android.foundation.app.BaseEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseStore<Profile> {

    /**
     * Restricts status at compile time to these three values. This class never saves or loads
     * status, so it starts at 0 (STATE_NONE) in each new instance.
     */
    @IntDef({STATE_NONE, STATE_PENDING, STATE_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {
    }
    public static final int STATE_NONE = 0;
    public static final int STATE_PENDING = 100;
    public static final int STATE_FAILED = 101;


    /**
     * Gender is stored as an int; a cleared or never-set profile holds 0, which matches none of
     * these values.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_OTHER = 3;

    private NotificationSettings settings;

    private int status;
    private String userId;
    private String token;
    private String nickName;
    private int gender;
    private String headPicture;
    private String countryCode;
    private String phone;
    private String account;

    @NonNull
    @Override
    public Class<Profile> getEntityClass() {
        return Profile.class;
    }

    UserInfo() {
        this.settings = new NotificationSettings();
    }

    public void save() {
        try {
            JSONObject infoObj = new JSONObject();
            // JSONObject.put drops a null field, and load then restores that field as an empty
            // string.
            infoObj.put("userId", userId);
            infoObj.put("token", token);
            infoObj.put("nickName", nickName);
            infoObj.put("gender", gender);
            infoObj.put("headPicture", headPicture);
            infoObj.put("countryCode", countryCode);
            infoObj.put("phone", phone);
            infoObj.put("account", account);
            LoginState.getInstance().putJson("lastLoginUser", infoObj);
            LoginState.getInstance().putJson("userSettings", settings.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted even when building the JSON threw, in which case one or both entries may not have
        // been written.
        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.UPDATED));
    }

    /**
     * Sets the strings to empty and gender to 0, but leaves status and notification settings as
     * they are, and persists nothing; a later save would store the blanked profile.
     */
    public void clear() {
        userId = "";
        token = "";
        nickName = "";
        gender = 0;
        headPicture = "";
        countryCode = "";
        phone = "";
        account = "";
    }

    public void load() {
        JSONObject infoObj = LoginState.getInstance().getJson("lastLoginUser");
        // With no saved profile the current fields stay and settings are not reloaded either.
        // Missing string keys become empty strings and a missing gender becomes 0.
        if (infoObj != null) {
            userId = infoObj.optString("userId", "");
            token = infoObj.optString("token", "");
            nickName = infoObj.optString("nickName", "");
            gender = infoObj.optInt("gender");
            headPicture = infoObj.optString("headPicture", "");
            countryCode = infoObj.optString("countryCode", "");
            phone = infoObj.optString("phone", "");
            account = infoObj.optString("account", "");

            // A missing userSettings entry reaches fromJson as null, which leaves the current
            // switches in place.
            JSONObject settingsObj = LoginState.getInstance().getJson("userSettings");
            settings.fromJson(settingsObj);
        }
    }

    public NotificationSettings getNotificationSettings() {
        return settings;
    }

    @UserInfo.StateDef
    public int getStatus() {
        return status;
    }

    public void setStatus(@UserInfo.StateDef int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public static class UserInfoEvent extends BaseEvent {
        public static final int UPDATED = 1;

        public UserInfoEvent(int type) {
            super(type);
        }
    }
}
