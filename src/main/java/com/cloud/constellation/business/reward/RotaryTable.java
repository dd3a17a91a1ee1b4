/*
 * Keeps a lucky-wheel state in memory and in the JSON stored under "RotaryTableDataJson" through
 * LoginState, and plans in advance the outcome of every spin left today. The singleton loads that
 * JSON when it is built, rolls the day over when the stored date differs, then builds a weighted
 * slot pool and the result list. fetchRemoteConfig later replaces the tuning values from a
 * Firestore document, rebuilds and posts a RotaryEvent. useRemainder and addAdReward change the
 * spin counts, save them and rebuild, so the list read through getResultList matches the new
 * counts. Each planned result is capped so that the running coin total stays below withdrawLimit.
 */
package com.cloud.constellation.business.reward;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.logging.core.DebugLog;
import com.cloud.constellation.session.LoginState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welnozo.openim.android.foundation.app.BaseEvent;
import com.welnozo.openim.android.foundation.util.NumberUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RotaryTable {
    /**
     * Created eagerly when the class loads, and the constructor reads stored state through
     * LoginState, so LoginState must be usable before the first getInstance call.
     */
    private static RotaryTable instance = new RotaryTable();

    public int getAdRewardCount() {
        return adRewardCount;
    }

    private int dailyCount = 16;
    private int coin;
    /**
     * Starts equal to dailyCount only because dailyCount is declared and initialised above it;
     * load then overwrites it from storage.
     */
    private int remainder = dailyCount;
    /**
     * Index of the current day in dailyResults; load advances it by one whenever the stored date
     * differs from today, however many days have passed.
     */
    private int dayIndex = 0;
    private JSONObject config;
    /**
     * Kept as text and returned as given; it is never parsed in this class.
     */
    private String waitingTime = "600000";
    private int freeCount = 5;
    private int withdrawLimit = 150;
    /**
     * One preset list per day, indexed by dayIndex; days past its end get only random results.
     */
    private List<List<Result>> dailyResults;
    /**
     * Coin value of each wheel slot; its size is the slot count used in every rotation angle.
     */
    private List<Integer> fans = new ArrayList<>();
    private List<Result> currentResults = new ArrayList<>();
    private boolean firstRun;
    /**
     * Slot indices repeated by weight and then shuffled, so a uniform pick from it gives weighted
     * odds.
     */
    private List<Integer> wheelSlots = new ArrayList<>();
    /**
     * Weight of each slot, matched to fans by position.
     */
    private List<Integer> randomPercent = new ArrayList<>();
    private int adRewardCount = 0;
    /**
     * Daily cap for addAdReward; the remote document names it maxAdRewardCountPerDay, but it is
     * stored under maxAdRewardCount.
     */
    private int maxAdRewardCount = 6;

    public static RotaryTable getInstance() {
        return instance;
    }

    private RotaryTable() {
        load();
    }

    public void load() {
        // A null result means nothing is stored yet, so defaults are built and written.
        config = LoginState.getInstance().getJson("RotaryTableDataJson");
        if (config == null) {
            firstRun = true;
            // fans must be set before parseDays, because parseResults looks up coin values and
            // angles from it.
            fans = parseIntList("2,0,10,5");
            randomPercent = parseIntList("25,25,25,25");
            try {
                JSONArray everyDay = new JSONArray();
                everyDay.put("2,0,1,3");
                List<List<Result>> parseDays = parseDays(everyDay);
                if (parseDays != null) {
                    dailyResults = parseDays;
                }
                config = new JSONObject();
                // Stored as yyyyMMdd so that the next load can detect a new day by plain string
                // comparison.
                config.put("lastDate", formatToday());
                config.put("remainder", remainder);
                config.put("fans", "2,0,10,5");
                config.put("randomPercent", "25,25,25,25");
                config.put("everyDay", everyDay);
                LoginState.getInstance().putJson("RotaryTableDataJson", config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Each optInt and optString keeps the current field value when the key is absent.
            coin = config.optInt("coin", coin);
            dailyCount = config.optInt("oneDayCount", dailyCount);
            withdrawLimit = config.optInt("withdrawLimit", withdrawLimit);
            remainder = config.optInt("remainder", remainder);
            dayIndex = config.optInt("dayIndex", dayIndex);
            waitingTime = config.optString("waitingTime", waitingTime);
            freeCount = config.optInt("freeCount", freeCount);
            adRewardCount = config.optInt("adRewardCount", adRewardCount);
            maxAdRewardCount = config.optInt("maxAdRewardCount", maxAdRewardCount);
            String lastDate = config.optString("lastDate");
            String today = formatToday();
            // On a new date the daily spins refill and the ad counter resets, while coin is kept.
            if (!TextUtils.equals(lastDate, today)) {
                remainder = dailyCount;
                dayIndex++;
                adRewardCount = 0;
                try {
                    config.put("remainder", remainder);
                    config.put("lastDate", today);
                    config.put("dayIndex", dayIndex);
                    config.put("adRewardCount", adRewardCount);
                    LoginState.getInstance().putJson("RotaryTableDataJson", config);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Parsed before everyDay for the same reason as in the first-run branch.
            String strFans = config.optString("fans");
            String strRandom = config.optString("randomPercent");
            fans = parseIntList(strFans);
            randomPercent = parseIntList(strRandom);
            List<List<Result>> parseDays = parseDays(config.optJSONArray("everyDay"));
            if (parseDays != null) {
                dailyResults = parseDays;
            }
        }

        // The slot pool and the results are rebuilt on every load from the values just read.
        shuffleWheel();

        rebuildResults();


    }

    @Nullable
    private List<List<Result>> parseDays(JSONArray everyDay) {
        // A missing everyDay key leaves dailyResults unchanged, since both callers skip a null
        // result.
        if (everyDay == null) {
            return null;
        }
        List<List<Result>> parseDays = new ArrayList<>();
        for (int i = 0; i < everyDay.length(); i++) {
            String everyDayStr = everyDay.optString(i);
            List<Result> results = parseResults(everyDayStr);
            parseDays.add(results);
        }
        return parseDays;
    }

    private String formatToday() {
        // Uses the device's default time zone, so the day boundary is local midnight.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }

    public void fetchRemoteConfig() {
        // The read is asynchronous: nothing changes until the callback fires, and an unsuccessful
        // task leaves every value as it was.
        final DocumentReference reference = FirebaseFirestore.getInstance().document("rotaryTableData/Horoscope2019");
        reference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    try {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        Long freeCount = documentSnapshot.getLong("freeCount");
                        if (freeCount != null) {
                            RotaryTable.this.freeCount = freeCount.intValue();
                        }
                        String waitingTime = documentSnapshot.getString("waitingTime");
                        if (!TextUtils.isEmpty(waitingTime)) {
                            RotaryTable.this.waitingTime = waitingTime;
                        }
                        Long oneDayCount = documentSnapshot.getLong("oneDayCount");
                        if (oneDayCount != null) {
                            int newDailyCount = oneDayCount.intValue();
                            // A changed daily count refills remainder to the new count; an
                            // unchanged one keeps the spins already used.
                            if (RotaryTable.this.dailyCount != newDailyCount) {
                                RotaryTable.this.remainder = newDailyCount;
                            }
                            RotaryTable.this.dailyCount = newDailyCount;
                        }
                        Long withLimit = documentSnapshot.getLong("withdrawLimit");
                        if (withLimit != null) {
                            RotaryTable.this.withdrawLimit = withLimit.intValue();
                        }
                        // Unlike the numeric fields, fans and randomPercent are replaced even when
                        // absent, which gives empty lists.
                        String fans = documentSnapshot.getString("fans");
                        String randomPercent = documentSnapshot.getString("randomPercent");
                        RotaryTable.this.fans = parseIntList(fans);
                        RotaryTable.this.randomPercent = parseIntList(randomPercent);
                        Long maxAdRewardCount = documentSnapshot.getLong("maxAdRewardCountPerDay");
                        if (maxAdRewardCount != null) {
                            RotaryTable.this.maxAdRewardCount = maxAdRewardCount.intValue();
                        }
                        // Each entry is a comma-separated list of slot indices, parsed after the
                        // new fans list is in place.
                        List<String> everyDay = (List<String>) documentSnapshot.get("everyDay");
                        JSONArray everyDayArray = new JSONArray();

                        List<List<Result>> newResults = new ArrayList<>();
                        for (String day : everyDay) {
                            everyDayArray.put(day);
                            List<Result> results = parseResults(day);
                            newResults.add(results);
                        }
                        // Cleared and refilled in place rather than reassigned.
                        dailyResults.clear();
                        dailyResults.addAll(newResults);
                        shuffleWheel();
                        rebuildResults();
                        EventBus.getDefault().post(new RotaryEvent());
                        // Re-read so that keys this callback does not set, such as coin, dayIndex,
                        // lastDate and adRewardCount, survive the write.
                        config = LoginState.getInstance().getJson("RotaryTableDataJson");
                        if (config == null) {
                            config = new JSONObject();
                        }
                        config.put("oneDayCount", dailyCount);
                        config.put("withdrawLimit", withdrawLimit);
                        // fans, randomPercent, waitingTime and freeCount here are the locals read
                        // from the document, so the document's raw values are stored.
                        config.put("fans", fans);
                        config.put("randomPercent", randomPercent);
                        config.put("everyDay", everyDayArray);
                        config.put("waitingTime", waitingTime);
                        config.put("freeCount", freeCount);
                        config.put("maxAdRewardCount", RotaryTable.this.maxAdRewardCount);
                        config.put("remainder", remainder);
                        LoginState.getInstance().putJson("RotaryTableDataJson", config);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * With weights 25,25,25,25 the pool holds 100 entries, 25 of each slot 0..3, so each slot has
     * a 25% chance; randomPercent needs at least as many entries as fans.
     */
    private void shuffleWheel() {
        wheelSlots.clear();
        for (int i = 0; i < fans.size(); i++) {
            float percentage = randomPercent.get(i);
            for (int j = 0; j < percentage; j++) {
                wheelSlots.add(i);
            }
        }
        Collections.shuffle(wheelSlots);
    }

    public void rebuildResults() {
        // A local running total; the coin field itself is not changed here.
        int coin = this.coin;
        List<Result> todayResults = new ArrayList<>();
        currentResults.clear();

        // The day's presets apply only while dayIndex is within dailyResults.
        if (dailyResults != null && dayIndex < dailyResults.size()) {
            List<Result> currentDayResult = dailyResults.get(dayIndex);
            int count = currentDayResult.size();
            // Starts after the spins already used. Example: dailyCount 16, no ad rewards and
            // remainder 14 give start 2, so with four presets only entries 2 and 3 are copied.
            for (int i = getResultCount() - remainder; i < count; i++) {
                // A copy is clamped, so the preset of the day keeps its reward.
                Result preset = currentDayResult.get(i);
                Result result = new Result();
                result.index = preset.index;
                result.rotate = preset.rotate;
                result.coin = preset.coin;
                result.rewardX = preset.rewardX;
                clampResult(result, coin);
                // Each planned spin adds twice its reward to the running total, which the next
                // clamp checks against.
                coin += result.getReward() * 2;
                todayResults.add(result);
            }
            currentResults.addAll(todayResults);
        }

        // Random results fill the gap between the copied presets and the spins left, each drawn
        // from the weighted pool; wheelSlots must be non-empty here.
        for (int i = todayResults.size(); i < remainder; i++) {
            int mapping = wheelSlots.get((int) (Math.random() * wheelSlots.size()));
            // The angle for slot i of n is 360 - 360/n*i: with four slots, 0 gives 360, 1 gives
            // 270, 2 gives 180 and 3 gives 90.
            int rotate = (int) (360f - (360f / fans.size()) * mapping);
            Result result = new Result();
            result.coin = fans.get(mapping);
            result.index = mapping;
            // In effect the multiplier is 2p mod 8 for list position p: positions 0..5 give 0, 2,
            // 4, 6, 0, 2, and 0 counts as one times.
            result.setRewardX(currentResults.size() * 2 < 6 ? currentResults.size() * 2 : currentResults.size() * 2 % 8);
            result.rotate = rotate;
            clampResult(result, coin);
            coin += result.getReward() * 2;
            currentResults.add(result);
        }
        DebugLog.print("随机转盘结果," + "第" + dayIndex + "天," + currentResults);
    }

    /**
     * If adding twice the reward would reach withdrawLimit, the result becomes slot 1 with zero
     * coins and slot 1's angle, keeping its rewardX. Example: limit 150, coin 140 and a 10-coin
     * result at multiplier 0 give 160, so it is replaced and adds nothing.
     */
    private void clampResult(Result result, int coin) {
        if (coin + result.getReward() * 2 >= withdrawLimit) {
            int rotate = (int) (360f - (360f / fans.size()) * 1);
            result.coin = 0;
            result.index = 1;
            result.rotate = rotate;
        }
    }

    public boolean addAdReward() {
        // Capped per day; adRewardCount resets on a new date in load.
        if (adRewardCount >= maxAdRewardCount) {
            return false;
        }
        adRewardCount += 1;
        // Raising both counts by one keeps getResultCount() - remainder, the number of used spins,
        // unchanged, so rebuildResults starts at the same preset.
        remainder += 1;
        saveSpinCounts();
        rebuildResults();
        return true;
    }


    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        // Values at or above withdrawLimit throw; the amount is saved only when stored config
        // already exists.
        if (coin >= withdrawLimit) {
            throw new RuntimeException("developer coin limit");
        }
        this.coin = coin;
        try {
            JSONObject config = LoginState.getInstance().getJson("RotaryTableDataJson");
            if (config != null) {
                config.put("coin", this.coin);
                LoginState.getInstance().putJson("RotaryTableDataJson", config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getWaitingTime() {
        return waitingTime;
    }

    public int getResultCount() {
        // Total spins for today; minus remainder it gives the spins already used.
        return dailyCount + adRewardCount;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public List<Integer> getFans() {
        return fans;
    }

    public int getWithdrawLimit() {
        return withdrawLimit;
    }

    public int getRemainder() {
        return remainder;
    }

    public void useRemainder() {
        // One more spin is used, so the preset start moves up by one and every random result is
        // drawn again.
        remainder -= 1;
        saveSpinCounts();
        rebuildResults();
    }

    private void saveSpinCounts() {
        // Re-reads the stored JSON and writes only the two counts, leaving other keys as stored.
        JSONObject config = LoginState.getInstance().getJson("RotaryTableDataJson");
        if (config == null) {
            config = new JSONObject();
        }
        try {
            config.put("remainder", remainder);
            config.put("adRewardCount", adRewardCount);
            LoginState.getInstance().putJson("RotaryTableDataJson", config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Integer> getFanSlots() {
        // Returns the same live list as getFans, not a copy.
        return fans;
    }

    public List<Result> getResultList() {
        // The list is a copy, but the Result objects inside it are shared with this class.
        return new ArrayList<>(currentResults);
    }

    private List<Integer> parseIntList(String csv) {
        List<Integer> result = new ArrayList<>();
        // Null or empty text gives an empty list.
        if (!TextUtils.isEmpty(csv)) {
            String[] splits = csv.split(",");
            for (String split : splits) {
                split = split.trim();
                int value = NumberUtils.parseInt(split);
                result.add(value);
            }
        }
        return result;
    }

    private List<Result> parseResults(String everyDay) {
        List<Result> results = new ArrayList<>();
        List<Integer> mappings = parseIntList(everyDay);
        for (Integer mapping : mappings) {
            // Each value is a slot index and must be below fans.size() for fans.get to succeed.
            int rotate = (int) (360f - (360f / fans.size()) * mapping);
            Result result = new Result();
            result.index = mapping;
            result.coin = fans.get(mapping);
            result.rotate = rotate;
            // The multiplier follows position within the day's preset list, with the same pattern
            // as in rebuildResults.
            result.setRewardX(results.size() * 2 < 6 ? results.size() * 2 : results.size() * 2 % 8);
            results.add(result);
        }
        return results;
    }

    /**
     * Posted on the default EventBus after remote config is applied and the results are rebuilt.
     */
    public static class RotaryEvent extends BaseEvent {
        public RotaryEvent() {
        }

        public RotaryEvent(int code) {
            super(code);
        }
    }

    /**
     * Inner rather than static, so each Result holds a reference to the RotaryTable that made it.
     */
    public class Result {
        public int index;
        public int rotate;
        public int coin;
        //reward倍数，0为不倍数
        public int rewardX;

        public void setRewardX(int reward) {
            this.rewardX = reward;
        }

        public int getReward() {
            // Example: coin 10 with rewardX 4 gives 40, and with rewardX 0 it gives 10.
            if (rewardX == 0) {
                return coin;
            }
            return coin * rewardX;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "index=" + index +
                    ", rotate=" + rotate +
                    ", coin=" + coin +
                    ", rewardX=" + rewardX +
                    '}';
        }
    }

}
