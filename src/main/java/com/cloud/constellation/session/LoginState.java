/*
 * Process-wide session store that keeps the last login account, area code, date and coordinates,
 * and owns the current UserInfo. load and save move those fields to and from one JSON entry,
 * lastSession, through this store's getJson and putJson, and then call the same method on
 * UserInfo, which also persists through this instance. Whether someone is logged in is worked out
 * from the user's token, not from a separate flag.
 */
package com.cloud.constellation.session;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cloud.constellation.data.store.BaseStore;
import com.cloud.constellation.data.store.Session;
import com.welnozo.openim.android.foundation.app.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginState extends BaseStore<Session> {
    private static LoginState instance;

    private UserInfo userInfo;
    private String lastLoginAccount;
    private String lastLoginAreaCode;
    private long lastLoginDate;
    private double latitude;
    private double longitude;

    @NonNull
    @Override
    public Class<Session> getEntityClass() {
        return Session.class;
    }

    private LoginState() {
        userInfo = new UserInfo();
        latitude = 0.0;
        longitude = 0.0;
    }

    /**
     * Double-checked locking creates the single instance lazily; the constructor is private, so
     * this is the only way to get one.
     */
    public static LoginState getInstance() {
        if (instance == null) {
            synchronized (LoginState.class) {
                if (instance == null) {
                    instance = new LoginState();
                }
            }
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getUserId() {
        return userInfo.getUserId();
    }

    /**
     * Without a saved lastSession the fields keep their current values, yet userInfo still loads
     * its own entries. Missing coordinates read as 0.0.
     */
    public void load() {
        JSONObject sessionObj = getJson("lastSession");
        if (sessionObj != null) {
            lastLoginAccount = sessionObj.optString("lastLoginAccount");
            lastLoginAreaCode = sessionObj.optString("lastLoginAreaCode");
            lastLoginDate = sessionObj.optLong("lastLoginDate");
            latitude = sessionObj.optDouble("latitude", 0.0);
            longitude = sessionObj.optDouble("longitude", 0.0);
        }
        userInfo.load();
    }

    public void save() {
        JSONObject sessionObj = null;
        try {
            sessionObj = new JSONObject();
            sessionObj.put("lastLoginAccount", lastLoginAccount);
            sessionObj.put("lastLoginAreaCode", lastLoginAreaCode);
            sessionObj.put("lastLoginDate", lastLoginDate);
            sessionObj.put("latitude", latitude);
            sessionObj.put("longitude", longitude);
            // Writes through getInstance(), which is this same singleton.
            getInstance().putJson("lastSession", sessionObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // userInfo.save runs even if building the session JSON failed, and it posts
        // UserInfoEvent.UPDATED.
        userInfo.save();
    }

    /**
     * Only the in-memory user fields are blanked. Last-login account, area code, date and
     * coordinates stay, and nothing is written until save is called.
     */
    public void clear() {
        userInfo.clear();
    }

    /**
     * True only when both ids are non-empty and equal, so an empty id never matches a logged-out
     * user whose id is also empty.
     */
    public boolean isLoginUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (TextUtils.isEmpty(getUserInfo().getUserId())) {
            return false;
        }
        return TextUtils.equals(userId, getUserInfo().getUserId());
    }

    /**
     * A non-empty token means logged in; UserInfo.clear sets the token to empty, so clear makes
     * this false.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userInfo.getToken());
    }

    public String getLastLoginAccount() {
        return lastLoginAccount;
    }

    public String getLastLoginAreaCode() {
        return lastLoginAreaCode;
    }

    public void setLastLoginAccount(String lastLoginAccount) {
        this.lastLoginAccount = lastLoginAccount;
    }

    public void setLastLoginAreaCode(String lastLoginAreaCode) {
        this.lastLoginAreaCode = lastLoginAreaCode;
    }

    public long getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(long lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The one-argument constructor passes only a type; the two-argument one passes a state such as
     * STATE_LOGIN plus a type.
     */
    public static class LoginStateEvent extends BaseEvent {

        public LoginStateEvent(int type) {
            super(type);
        }

        public LoginStateEvent(int state, int type) {
            super(state, type);
        }

        public static final int STATE_LOGIN = 1;
        public static final int STATE_LOGOUT = 2;

        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
    }
}
