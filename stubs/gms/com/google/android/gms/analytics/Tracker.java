/*
 * Stand-in for Google Play services (not served as a usable package here, and it needs Play
 * services on a device): a plain replacement with only the members this app calls.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Logs each hit, with the screen name set last, under the tag "Analytics". */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("screen", screenName);
        Log.i("Analytics", trackingId + " " + hit);
    }
}
