package ru.cynetro.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import bridgesapi.BridgesServer;
import ru.cynetro.bridge.io.RestClient;
import ru.cynetro.bridge.ui.MainActivity;

/** Starts the stand-in API server and the app as a user would, and reads what the screen shows. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in server on a free port and points the app at it. */
    public static HttpServer startServer() throws Exception {
        HttpServer server = BridgesServer.start(0, Paths.get(BridgesServer.DEFAULT_DATA_FILE));
        System.setProperty(RestClient.API_URL_PROPERTY, "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    /** Runs the main looper until the condition holds; Retrofit answers from its own thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The first run: MainActivity opens the map, which downloads the bridges; waits for the markers. */
    public static ActivityController<MainActivity> firstRun() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForMarkers(controller.get());
        return controller;
    }

    /** Waits until the map shows the five downloaded bridges. */
    public static void waitForMarkers(final MainActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup map = (ViewGroup) activity.findViewById(R.id.mapViewFragmentMap);
                return map != null && map.getChildCount() == 5;
            }
        });
    }

    /** A later start, on the list of the stored bridges. */
    public static ActivityController<MainActivity> laterStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Fixes the clock that Bridge.getStatus reads to today at the given time. */
    public static void setClock(int hour, int minute) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTimeAtStartOfDay()
                .plusHours(hour).plusMinutes(minute).getMillis());
    }

    /** Lets slide animations, relayouts and posted work finish. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static int iconOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
