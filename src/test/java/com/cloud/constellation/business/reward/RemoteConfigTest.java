/*
 * Checks that remote documents written into the test's Firestore folder change the wheel and the
 * pay settings. Each test writes its documents, asks RotaryTable and PayConfig to load, then idles
 * the main looper so the fetch callbacks run before any assert. The EventCounter registered on the
 * default EventBus counts the events each load posts. tearDown unregisters it and deletes both
 * documents, so later tests start again from an empty folder.
 */
package com.cloud.constellation.business.reward;

import static com.cloud.constellation.business.reward.RewardTestSupport.idle;
import static org.junit.Assert.assertEquals;

import com.cloud.constellation.pay.PayConfig;
import com.cloud.constellation.session.LoginState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends RewardTestSupport {
    /**
     * Document paths inside the Firestore folder, without the ".json" that writeDocument and
     * deleteDocument append.
     */
    private static final String WHEEL = "rotaryTableData/Horoscope2019";
    private static final String PAY = "com.cloud.constellation/payConfigs";
    private final EventCounter events = new EventCounter();

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // Every test of the class shares one folder, so a file left here would feed the next
        // test's start-up fetch.
        RewardTestSupport.deleteDocument(WHEEL);
        RewardTestSupport.deleteDocument(PAY);
    }

    @Test
    public void seededDocumentsChangeTheWheelAndThePayConfig() throws Exception {
        RewardTestSupport.writeDocument(WHEEL, "{\"freeCount\": 3, \"waitingTime\": \"60000\", \"oneDayCount\": 10,"
                + " \"withdrawLimit\": 5000, \"fans\": \"3,0,20,8\", \"randomPercent\": \"50,0,25,25\","
                + " \"maxAdRewardCountPerDay\": 2, \"everyDay\": [\"2,2,0\", \"1\"]}");
        RewardTestSupport.writeDocument(PAY, "{\"productId\": \"com.seer.month\", \"productPageId\": \"com.seer.page\","
                + " \"showCloseButton\": true}");
        table.fetchRemoteConfig();
        PayConfig.getInstance().load();
        // Both loads finish only on the looper, so nothing can be asserted before this.
        idle();

        assertEquals(Arrays.asList(3, 0, 20, 8), table.getFans());
        // The remaining spins come from oneDayCount, here 10.
        assertEquals(10, table.getRemainder());
        assertEquals(3, table.getFreeCount());
        assertEquals(5000, table.getWithdrawLimit());
        assertEquals("60000", table.getWaitingTime());
        int[] rewards = {20, 40, 12};
        // The document fixes the first three rewards at 20, 40 and 12. Later results only have to
        // avoid fan index 1.
        for (int i = 0; i < table.getResultList().size(); i++) {
            RotaryTable.Result result = table.getResultList().get(i);
            // randomPercent 0 keeps the empty fan off the random results.
            assertEquals(i < 3 ? rewards[i] : result.getReward(), result.getReward());
            assertEquals(true, result.index != 1);
        }
        // maxAdRewardCountPerDay is 2, so the third ad reward is refused.
        assertEquals(true, table.addAdReward());
        assertEquals(true, table.addAdReward());
        assertEquals(false, table.addAdReward());
        // Across the fetch and the three ad rewards, exactly one RotaryEvent reaches the counter.
        assertEquals(1, events.rotary);

        // Stored: the next start reads the remote values and keeps the two spins the ads added.
        RotaryTable restarted = RewardTestSupport.freshRotaryTable();
        assertEquals(Arrays.asList(3, 0, 20, 8), restarted.getFans());
        // 12 is the 10 spins of oneDayCount plus the 2 that the accepted ad rewards added.
        assertEquals(10 + 2, restarted.getResultCount());
        assertEquals(10 + 2, restarted.getRemainder());
        assertEquals(5000, restarted.getWithdrawLimit());

        assertEquals("com.seer.month", PayConfig.getInstance().getProductId());
        assertEquals("com.seer.page", PayConfig.getInstance().getProductPageId());
        assertEquals(true, PayConfig.getInstance().isShowCloseButton());
        // The pay load posts exactly one PayConfigEvent, and it stores the loaded config in
        // LoginState under "payConfig".
        assertEquals(1, events.pay);
        assertEquals("com.seer.month", LoginState.getInstance().getJson("payConfig").getString("productId"));
    }

    @Test
    public void missingPayDocumentKeepsTheDefaults() {
        // No pay document exists in the folder, so load leaves the built-in values in place.
        PayConfig.getInstance().load();
        idle();

        assertEquals("com.seer.week", PayConfig.getInstance().getProductId());
        assertEquals("com.seer.week2", PayConfig.getInstance().getProductPageId());
        assertEquals(true, PayConfig.getInstance().isShowRotary());
    }

    /**
     * Subscriber on the default EventBus that counts each RotaryEvent and PayConfigEvent, so a
     * test can assert how many times each load posted. The test reads the package-private fields
     * directly.
     */
    public static class EventCounter {
        int rotary;
        int pay;

        @Subscribe
        public void onRotary(RotaryTable.RotaryEvent event) {
            rotary++;
        }

        @Subscribe
        public void onPay(PayConfig.PayConfigEvent event) {
            pay++;
        }
    }
}
