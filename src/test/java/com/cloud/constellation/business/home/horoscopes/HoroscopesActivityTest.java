/*
 * Robolectric tests of the horoscopes screen against a local HoroscopeServer, reached through the
 * JVM's http proxy properties. startServer sets those properties before each test and stopServer
 * clears them afterwards. Responses arrive on real network threads, so await polls a condition
 * with short real sleeps and looper advances, failing after ten seconds of wall time. The first
 * test seeds today's scores in LoginState, opens the page through AppRouter, and compares list
 * rows and header ratings. The second runs single HttpRequests to check that a 404, a non-plist
 * body and a missing network each end in one complete callback and a toast.
 */
package com.cloud.constellation.business.home.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.business.setting.SettingActivity;
import com.cloud.constellation.helper.TimeFormatter;
import com.cloud.constellation.http.HoroscopeRequestFactory;
import com.cloud.constellation.http.HttpRequest;
import com.cloud.constellation.session.LoginState;
import com.cloud.constellation.stub.HoroscopeServer;
import com.sun.net.httpserver.HttpServer;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.net.BaseRequest;
import com.welnozo.openim.android.foundation.net.RequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The 1600 dp tall window lets the list bind its header and four rows together, so
 * findViewHolderForAdapterPosition can find each row the test reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HoroscopesActivityTest {

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the stub pick a free port; start returns it and useProxy points plain HTTP
        // at it.
        useProxy(HoroscopeServer.start(0));
    }

    @After
    public void stopServer() {
        HoroscopeServer.stop();
        // Clearing the proxy properties keeps later tests in the same JVM from routing through a
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void showsStoredSignsHoroscopesPerTab() {
        // Sign 4 is saved, and the keys follow
        // horoscopes:<sign>,date:<tab>,time:<yyyyMMdd>,type:<1..4>. Each value is 0.5 + type, so
        // types 1 to 4 get 1.5 to 4.5.
        LoginState.getInstance().putInt("userHoroscopesId", 4);
        // Today's stored scores of tab 1: health 1.5, job 2.5, overall 3.5, love 4.5.
        for (int type = 1; type <= 4; type++) {
            LoginState.getInstance().putFloat(String.format(Locale.US, "horoscopes:4,date:1,time:%s,type:%d",
                    TimeFormatter.formatCompactDate(System.currentTimeMillis()), type), 0.5f + type);
        }
        HoroscopesActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.horoscopes_recycler_view);
        ViewPager pager = list.findViewById(R.id.horoscopes_head_page);
        // The head pager opens on page 4, the saved sign.
        assertEquals(4, pager.getCurrentItem());
        // Tab 1 is the first entry of each daily plist: today's.
        String today = LocalDate.parse(TimeFormatter.formatCompactDate(System.currentTimeMillis()),
                DateTimeFormatter.BASIC_ISO_DATE).format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH));
        // Position 0 is the header; rows 1 to 4 must all carry today's Leo text before anything is
        // read.
        awaitRows(list, 5, "Leo, " + today + ":");
        float[] ratings = new float[5];
        // Each row's stars must lie between 1.5 and 5; they are kept to compare with a second
        // opening.
        for (int row = 1; row <= 4; row++) {
            ratings[row] = rating(list, row);
            assertTrue(ratings[row] >= 1.5f && ratings[row] <= 5f);
        }
        // The head bars must equal the seeded values exactly, with zero tolerance.
        assertEquals(2.5f, headRating(list, R.id.horoscopes_head_rating_job), 0f);
        assertEquals(1.5f, headRating(list, R.id.horoscopes_head_rating_health), 0f);
        assertEquals(4.5f, headRating(list, R.id.horoscopes_head_rating_love), 0f);
        // Rows 1 and 4 must differ while rows 2 and 3 must match, as the server's data for this
        // sign and day gives them.
        assertNotEquals(text(list, 1), text(list, 4));
        assertEquals(text(list, 2), text(list, 3));

        // A second opening of the page must reproduce the same stars in every row.
        RecyclerView again = open().findViewById(R.id.horoscopes_recycler_view);
        awaitRows(again, 5, "Leo, " + today + ":");
        for (int row = 1; row <= 4; row++) {
            assertEquals(ratings[row], rating(again, row), 0f);
        }

        ViewGroup tabs = list.findViewById(R.id.horoscopes_head_date);
        // Tab index 3 switches to the weekly reading: a header plus one row.
        tabs.getChildAt(3).performClick();
        awaitRows(list, 2, "Leo, the week of ");

        // Back on tab 1 the stored result shows at once, and with the server gone no request fails.
        HoroscopeServer.stop();
        // The toast count is sampled before the tap, so a failed request would show as an
        // increase.
        int toasts = ShadowToast.shownToastCount();
        tabs.getChildAt(0).performClick();
        // Ten rounds of a 20 ms sleep plus a 50 ms idle give any request started by the tap time
        // to fail and post its toast.
        for (int i = 0; i < 10; i++) {
            idle(50);
        }
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(text(again, 1), text(list, 1));
        assertEquals(toasts, ShadowToast.shownToastCount());

        activity.findViewById(R.id.horoscopes_setting).performClick();
        // idle(0) runs only what is already due on the main looper.
        idle(0);
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedRequestToastsAndCompletes() throws Exception {
        // Sign 12 does not exist: the server answers 404.
        assertFailure(HoroscopeRequestFactory.createSignPlistRequest(12), "HTTP 404 Not Found");

        // A second server on a free loopback port answers every path with status 200 and the
        // five-byte body hello.
        HttpServer junk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        junk.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        junk.start();
        try {
            useProxy(junk.getAddress().getPort());
            // Another host, so that OkHttp opens a new connection through the new proxy.
            HttpRequest request = new HttpRequest.Builder().setCacheKey("http://junk.test/1.plist").setTimeout(0).build();
            assertFailure(request, "\"hello\" is not a plist");
        } finally {
            // stop(0) closes at once; the proxy properties are cleared later by stopServer.
            junk.stop(0);
        }

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails before any server is reached, and the toast is
        // business_request_001.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFailure(HoroscopeRequestFactory.createSignPlistRequest(12),
                RuntimeEnvironment.getApplication().getString(R.string.business_request_001));
    }

    /**
     * Records success or complete from the callback, runs the request, and waits until a callback
     * arrives. One more idle then lets the toast reach the main thread. The check passes only when
     * complete was the single call and the latest toast equals the expected text.
     */
    private static void assertFailure(HttpRequest request, String toast) {
        final List<String> calls = new ArrayList<>();
        request.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(BaseRequest request, Object result) {
                calls.add("success");
            }

            @Override
            public void onComplete(BaseRequest request) {
                calls.add("complete");
            }
        }).execute();
        await(() -> !calls.isEmpty());
        idle(0);
        assertEquals(List.of("complete"), calls);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static HoroscopesActivity open() {
        // The page is opened by its relative name through AppRouter; the intent it started is then
        // built into the activity, so any extras the router adds reach it.
        AppRouter.getInstance().open(".business.home.horoscopes.Horoscopes");
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(HoroscopesActivity.class, intent).setup().get();
    }

    private static void useProxy(int port) {
        // Plain HTTP connections made in this JVM follow these standard properties, so the app's
        // requests reach the local server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void awaitRows(RecyclerView list, int count, String prefix) {
        // Ready means the item count equals count and rows 1 to count - 1 start with prefix;
        // position 0, the header, is not checked.
        await(() -> list.getAdapter().getItemCount() == count && rowsStartWith(list, count, prefix));
    }

    private static boolean rowsStartWith(RecyclerView list, int count, String prefix) {
        for (int row = 1; row < count; row++) {
            if (!text(list, row).startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row not yet bound yields an empty View, so text() returns an empty string and await
        // keeps polling instead of throwing.
        return holder == null ? new View(list.getContext()) : holder.itemView;
    }

    private static String text(RecyclerView list, int position) {
        TextView desc = row(list, position).findViewById(R.id.item_home_horoscopes_desc);
        return desc == null ? "" : desc.getText().toString();
    }

    private static float rating(RecyclerView list, int position) {
        return ((RatingBar) row(list, position).findViewById(R.id.item_home_horoscopes_rating)).getRating();
    }

    private static float headRating(RecyclerView list, int id) {
        return ((RatingBar) list.findViewById(id)).getRating();
    }

    private static void await(BooleanSupplier condition) {
        // Ten seconds of wall-clock time measured with nanoTime, independent of the looper's
        // clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertFalse("timed out", System.nanoTime() > end);
            idle(50);
        }
    }

    private static void idle(long millis) {
        try {
            // The real sleep gives network and server threads time to deliver; the looper advance
            // then runs whatever they posted to the main thread.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
