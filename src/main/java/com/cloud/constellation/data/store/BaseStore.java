package com.cloud.constellation.data.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.welnozo.openim.android.foundation.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key/value store kept in the SharedPreferences file named after the entity class. Missing keys
 * give the defaults.
 */
public abstract class BaseStore<T> {

    @NonNull
    public abstract Class<T> getEntityClass();

    protected SharedPreferences getPreferences() {
        return AppContextHolder.getInstance().getContext()
                .getSharedPreferences(getEntityClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * The object stored under the key, or null when there is none or it is not valid JSON.
     */
    public JSONObject getJson(String key) {
        String text = getPreferences().getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the object; null removes the key.
     */
    public void putJson(String key, JSONObject value) {
        if (value == null) {
            getPreferences().edit().remove(key).apply();
        } else {
            getPreferences().edit().putString(key, value.toString()).apply();
        }
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The text stored under the key, or null.
     */
    public String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
