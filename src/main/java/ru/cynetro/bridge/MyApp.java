package ru.cynetro.bridge;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application; it holds the one analytics tracker that the screens send their events to.
 */
public class MyApp extends Application {

    private static final String TRACKING_ID = "UA-00000000-0";

    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
