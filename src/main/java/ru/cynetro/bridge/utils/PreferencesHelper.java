/*
 * Static helpers over one private SharedPreferences file, which stores the time of the last data
 * fetch and the chosen notification lead-time code. needToDownload both tests and refreshes the
 * stored timestamp, so a true result also starts a new 12-hour window. firstRun reads the same
 * timestamp and is true only while it has never been written. Each method re-fetches the
 * preferences into the shared static field before using it.
 */
package ru.cynetro.bridge.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;

public final class PreferencesHelper {
    /**
     * Reassigned from the passed context at the start of each method, so no method relies on a
     * value left here by an earlier call.
     */
    private static SharedPreferences mSettings;

    public static final String APP_PREFERENCES = "bridge_app_settings";
    public static final String APP_PREFERENCES_TIMEINMILLIS = "timeInMillis";
    public static final String APP_PREFERENCES_TIME_BEFORE_DIVORCE = "timeBeforeDivorce";
    public static final SimpleDateFormat BASE_DATE_FORMAT = new SimpleDateFormat("HH:mm");

    private PreferencesHelper() { throw new AssertionError("Not for instantiation!"); }

    public static Boolean needToDownload(Context context) {
        Boolean needToUpdate = false;
        if (context != null) {
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();
            // 43200000 ms is 12 hours. A missing key reads as 0, so before the first write the
            // difference is the whole current epoch time and the result is true.
            needToUpdate = (System.currentTimeMillis() - mSettings.getLong(APP_PREFERENCES_TIMEINMILLIS, 0) > 43200000);
            // The timestamp is written only on a true result, so a second call right after the
            // first returns false until 12 hours pass.
            if (needToUpdate) {
                editor.putLong(APP_PREFERENCES_TIMEINMILLIS, System.currentTimeMillis());
                editor.apply();
            }
        } else Log.d("Singleton problem", "Context is null");
        // With a null context the preferences are never touched and the result stays false.
        return needToUpdate;
    }

    public static Boolean firstRun(Context context) {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return mSettings.getLong(APP_PREFERENCES_TIMEINMILLIS, 0) == 0;
    }

    /**
     * Lead-time codes stored by setTimeToNotification. ShowNotification maps codes 0 to 3 to 15,
     * 30, 45 and 60 minutes.
     */
    public static final int MINUTES_15 = 0;
    public static final int MINUTES_30 = 1;
    public static final int MINUTES_45 = 2;
    public static final int MINUTES_60 = 3;

    public static void setTimeToNotification(Context context, int timeCode) {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(APP_PREFERENCES_TIME_BEFORE_DIVORCE, timeCode);
        editor.apply();
    }

    public static int getTimeToNotification(Context context) {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to MINUTES_60 when no code has been saved yet.
        return mSettings.getInt(APP_PREFERENCES_TIME_BEFORE_DIVORCE, MINUTES_60);
    }
}
