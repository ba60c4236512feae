/*
 * Runs MainActivity under Robolectric against a local HTTP server and checks what a first run and
 * a later start leave in the database, on the map and in the list. setUp starts the server through
 * AppTestSupport and sets the Joda clock with setClock(12, 0). tearDown stops the server and puts
 * the clock back. Some tests point RestClient at a closed port or at a handler that fails late, to
 * check the app keeps running after a failed download.
 */
package ru.cynetro.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.cynetro.bridge.AppTestSupport.iconOf;

import android.content.Context;
import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.io.RestClient;
import ru.cynetro.bridge.io.model.Bridge;
import ru.cynetro.bridge.ui.ListFragment;
import ru.cynetro.bridge.ui.MainActivity;
import ru.cynetro.bridge.ui.MapFragment;
import ru.cynetro.bridge.utils.PreferencesHelper;

/** The first run downloads onto the map, a later start lists the stored bridges. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Replaced by leavingTheMapBeforeTheDownloadFailsKeepsTheAppRunning, so tearDown stops
     * whichever server the test ended with.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.setClock(12, 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Without this, the fixed noon clock would carry over into tests that run later in the
        // same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void firstRunDownloadsIntoTheDatabaseAndShowsTheMarkers() throws Exception {
        MainActivity activity = AppTestSupport.firstRun().get();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
        ArrayList<Bridge> stored = new DbHelper(activity).getAllBridges();
        assertEquals(5, stored.size());
        assertEquals("Palace Bridge", stored.get(0).getName());
        // These two entries are the two intervals that laterStartShowsOneRowAStoredBridge reads
        // back as its time text.
        assertEquals(2, stored.get(0).divorces.size());
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.mapViewFragmentMap);
        // Marker i must belong to stored bridge i, since the content description is the marker
        // title and must equal that bridge's id.
        for (int i = 0; i < map.getChildCount(); i++) {
            assertEquals("" + stored.get(i).id, map.getChildAt(i).getContentDescription());
            assertEquals(R.drawable.green_bridge_shadow, iconOf(map.getChildAt(i)));
        }
    }

    @Test
    public void failingServerShowsTheNetworkErrorAndKeepsRunning() throws Exception {
        // The API URL below still names the stopped server's port, so the download cannot connect.
        server.stop(0);
        System.setProperty(RestClient.API_URL_PROPERTY, "http://localhost:" + server.getAddress().getPort());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final String error = RuntimeEnvironment.getApplication().getString(R.string.network_error);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The minute's status refresh runs on a map that has no markers.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Passes only if the refresh after 61 seconds ran without throwing and added no markers.
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.mapViewFragmentMap)).getChildCount());
    }

    @Test
    public void aDownloadTwelveHoursLaterKeepsTheFavourites() throws Exception {
        AppTestSupport.firstRun();
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        Bridge palace = dbHelper.getBridgeById(1);
        palace.isInFavorites = true;
        palace.timeBeforeNotification = PreferencesHelper.MINUTES_15;
        dbHelper.updateBridge(palace);
        // Sets the stored download time 13 × 3,600,000 = 46,800,000 ms before now, one hour past
        // the twelve hours the test's name gives.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesHelper.APP_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putLong(PreferencesHelper.APP_PREFERENCES_TIMEINMILLIS, System.currentTimeMillis() - 13 * 3600000L).commit();

        MainActivity activity = AppTestSupport.laterStart().get();
        // Opening the map and waiting for its markers lets the new download finish before the
        // bridge is read again.
        activity.findViewById(R.id.imageViewListFragmentMap).performClick();
        AppTestSupport.waitForMarkers(activity);
        // Reread, because the earlier object holds only the values written before the download.
        palace = dbHelper.getBridgeById(1);
        assertTrue(palace.isInFavorites);
        assertEquals(PreferencesHelper.MINUTES_15, palace.timeBeforeNotification);
        assertEquals(2, palace.divorces.size());
    }

    @Test
    public void leavingTheMapBeforeTheDownloadFailsKeepsTheAppRunning() throws Exception {
        // Holds the handler's reply until the test has already left the map.
        final CountDownLatch left = new CountDownLatch(1);
        server.stop(0);
        // Port 0 takes a free port, so this cannot clash with the server from setUp.
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // A length of -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty(RestClient.API_URL_PROPERTY, "http://localhost:" + server.getAddress().getPort());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.imageViewMainFabList).performClick();
        // Commits the switch to ListFragment before the failure arrives, so the failure is handled
        // after the map is gone.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        // The server fails only now, and the failure is handed to the main thread.
        left.countDown();
        long deadline = System.currentTimeMillis() + 10000;
        // The main looper stays idle until the background failure posts its callback, so this
        // waits for it for at most 10 seconds.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The list is still shown, so the failure handler did not crash or switch the fragment
        // back.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ListFragment);
    }

    @Test
    public void laterStartShowsOneRowAStoredBridge() throws Exception {
        AppTestSupport.firstRun();
        MainActivity activity = AppTestSupport.laterStart().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        assertEquals(5, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Palace Bridge", ((TextView) row.findViewById(R.id.textViewItemName)).getText().toString());
        // Each interval is written as "start — end" plus three spaces, so the two intervals from
        // the first run give this exact string.
        assertEquals("01:10 — 02:50   03:10 — 04:55   ",
                ((TextView) row.findViewById(R.id.textViewItemTime)).getText().toString());
        // At the fixed noon clock, outside both intervals, the row shows green_bridge.
        assertEquals(R.drawable.green_bridge, iconOf(row.findViewById(R.id.imageViewItemStatus)));
        assertEquals(R.drawable.gray_bell, iconOf(row.findViewById(R.id.imageViewItemFavorites)));
    }
}
