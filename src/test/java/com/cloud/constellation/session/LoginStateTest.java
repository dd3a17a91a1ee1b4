/*
 * Robolectric tests of LoginState, reached through LoginState.getInstance(). The first test writes
 * typed values and checks that a separate BaseStore<Session> reads them back, including the
 * defaults for absent keys. The second checks that save(), clear() and load() work on one UserInfo
 * object in place, and that clear() resets the profile but not the settings. The third checks that
 * isLoginUser matches only the current, non-empty user id.
 */
package com.cloud.constellation.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;

import com.cloud.constellation.data.store.BaseStore;
import com.cloud.constellation.data.store.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    /** A second store over the same file: what a new LoginState would read. */
    private static BaseStore<Session> reread() {
        // Only getEntityClass is overridden, so the reads below pass only if a BaseStore keyed by
        // Session reaches the same data LoginState wrote.
        return new BaseStore<Session>() {
            @NonNull
            @Override
            public Class<Session> getEntityClass() {
                return Session.class;
            }
        };
    }

    @Test
    public void valuesPutSurviveANewReadAndMissingKeysGiveDefaults() throws Exception {
        LoginState state = LoginState.getInstance();
        state.putJson("RotaryTableDataJson", new JSONObject().put("coin", 12));
        state.putInt("userHoroscopesId", 3);
        state.putFloat("score", 4.5f);
        state.putBoolean("isShared", true);
        state.putString("lastDate", "20240101");
        state.putLong("startCountdown", 99L);

        BaseStore<Session> store = reread();
        // Each default differs from the stored value, so a hit can't pass by accident:
        // userHoroscopesId holds 3, while a miss would give -1.
        assertEquals(12, store.getJson("RotaryTableDataJson").getInt("coin"));
        assertEquals(3, store.getInt("userHoroscopesId", -1));
        assertEquals(4.5f, store.getFloat("score", -1f), 0f);
        assertTrue(store.getBoolean("isShared", false));
        assertEquals("20240101", store.getString("lastDate"));
        assertEquals(99L, store.getLong("startCountdown", 0));

        // For keys never written, getJson and getString give null, and the typed getters return
        // whatever default is passed in, as 7L shows for getLong.
        assertNull(store.getJson("none"));
        assertEquals(-1, store.getInt("none", -1));
        assertEquals(-1f, store.getFloat("none", -1f), 0f);
        assertFalse(store.getBoolean("none", false));
        assertNull(store.getString("none"));
        assertEquals(7L, store.getLong("none", 7L));

        // Putting null JSON removes the stored entry: a fresh store then reads null, the same as
        // for a key never written.
        state.putJson("RotaryTableDataJson", null);
        assertNull(reread().getJson("RotaryTableDataJson"));
    }

    @Test
    public void saveThenLoadKeepsProfileAndSettingsAndClearResetsProfileOnly() {
        LoginState state = LoginState.getInstance();
        // This one reference is checked after clear() and load(), so both must change the existing
        // UserInfo rather than swap in a new one.
        UserInfo user = state.getUserInfo();
        state.setLastLoginAccount("mail@example.com");
        user.setUserId("u1");
        user.setToken("t1");
        user.setNickName("Ann");
        user.setGender(UserInfo.GENDER_FEMALE);
        user.getNotificationSettings().setSoundEnabled(false);
        state.save();

        // clear() turns the user id into "" rather than null and logs out, but keeps the last
        // login account and the notification settings in memory.
        state.clear();
        assertEquals("", user.getUserId());
        assertFalse(state.isLoggedIn());
        assertEquals("mail@example.com", state.getLastLoginAccount());
        assertFalse(user.getNotificationSettings().isSoundEnabled());

        user.getNotificationSettings().setSoundEnabled(true);
        state.setLastLoginAccount("other");
        state.load();
        assertEquals("u1", user.getUserId());
        assertEquals("t1", user.getToken());
        assertEquals("Ann", user.getNickName());
        assertEquals(UserInfo.GENDER_FEMALE, user.getGender());
        assertFalse(user.getNotificationSettings().isSoundEnabled());
        assertEquals("mail@example.com", state.getLastLoginAccount());
        assertTrue(state.isLoggedIn());
    }

    @Test
    public void isLoginUserIsFalseForEmptyIds() {
        LoginState state = LoginState.getInstance();
        // After clear() the id is "", so even an empty argument must not count as the logged-in
        // user.
        state.clear();
        assertFalse(state.isLoginUser(""));
        assertFalse(state.isLoginUser("u1"));
        state.getUserInfo().setUserId("u1");
        // A null argument never matches, even when an id is set.
        assertFalse(state.isLoginUser(null));
        assertFalse(state.isLoginUser("u2"));
        assertTrue(state.isLoginUser("u1"));
    }
}
