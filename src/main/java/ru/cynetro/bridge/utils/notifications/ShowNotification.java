/*
 * Schedules and cancels one wake-up alarm per divorce of a bridge. Each alarm broadcasts to
 * NotificationReciever with an intent whose data URI and request code are both the divorce id,
 * which keeps each divorce's PendingIntent distinct; cancelAlarm rebuilds that same identity to
 * cancel them. The alarm time is the divorce's start time of day, today or tomorrow, minus the
 * bridge's lead time, plus a random delay under 20 seconds. Both the notification text and the
 * lead time come from bridge.timeBeforeNotification, using the codes defined in PreferencesHelper.
 */
package ru.cynetro.bridge.utils.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import ru.cynetro.bridge.R;
import ru.cynetro.bridge.io.model.Bridge;
import ru.cynetro.bridge.io.model.Divorce;

import static ru.cynetro.bridge.utils.PreferencesHelper.MINUTES_15;
import static ru.cynetro.bridge.utils.PreferencesHelper.MINUTES_30;
import static ru.cynetro.bridge.utils.PreferencesHelper.MINUTES_45;
import static ru.cynetro.bridge.utils.PreferencesHelper.MINUTES_60;

public class ShowNotification {
    public void createAlarm(Context context, Bridge bridge) {
        Divorce lastDivorce = bridge.getLastDivorce();
        for (int i = 0; i < bridge.divorces.size(); i++) {
            Uri dataForDifferentIntents = Uri.parse(String.valueOf(bridge.divorces.get(i).id));
            // Only the divorce whose id matches getLastDivorce gets a true flag. When that alarm
            // arrives, the receiver removes the bridge from favorites.
            Boolean lastDivorceBool = bridge.divorces.get(i).id == lastDivorce.id;
            Intent myIntent = createIntent(context, getNotificationText(context, bridge), bridge.id, lastDivorceBool);
            myIntent.setData(dataForDifferentIntents);

            // With flags 0, an existing PendingIntent with the same request code and intent
            // identity is returned as it is, keeping the extras it was first created with.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, bridge.divorces.get(i).id, myIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            
            Date start = bridge.divorces.get(i).start;
            Calendar calendar = Calendar.getInstance();
            Calendar tempCalendarStart = Calendar.getInstance();
            Calendar targetCalendarStart = Calendar.getInstance();
            tempCalendarStart.setTime(start);
            // Copies hour, minute and second from start onto today's date. Milliseconds are not
            // set, so they keep the value from the moment getInstance ran.
            targetCalendarStart.set(Calendar.HOUR_OF_DAY, tempCalendarStart.get(Calendar.HOUR_OF_DAY));
            targetCalendarStart.set(Calendar.MINUTE, tempCalendarStart.get(Calendar.MINUTE));
            targetCalendarStart.set(Calendar.SECOND, tempCalendarStart.get(Calendar.SECOND));
            SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm:ss");
            Date time = new Date(System.currentTimeMillis());
            String stringTime = sdFormat.format(time);
            try {
                // Formatting and then parsing keeps only hours, minutes and seconds of the current
                // time, on SimpleDateFormat's default base day, so that after() compares times of
                // day.
                time = sdFormat.parse(stringTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the times are equal, after() is false and the alarm stays on today.
            if (time.after(start)) {
                //for currentTime = 05:40:36 and start = 05:39:00
                targetCalendarStart.add(Calendar.DATE, 1);
            }
            Random random = new Random();
            // nextInt(40) yields 0 to 39, so the delay is 0 to 19500 ms in half-second steps.
            int rnd = random.nextInt(40) * 500;
            // Example: start 01:30:00, code MINUTES_15 (900000 ms) and rnd 2000 give an alarm at
            // 01:15:02.
            calendar.setTimeInMillis(targetCalendarStart.getTimeInMillis() - getTimeBeforeNotification(bridge) + rnd);
            // set() fires once; nothing in this class repeats the alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Picks the lead-time label by code, so the string array needs at least four entries. An
     * unknown code uses index 1, matching the 30-minute fallback in getTimeBeforeNotification.
     */
    private String getNotificationText(Context context, Bridge bridge) {
        String notificationText;
        String[] times = context.getResources().getStringArray(R.array.string_values_time_list);
        String timeText;
        switch (bridge.timeBeforeNotification) {
            case MINUTES_15:
                timeText = times[0];
                break;
            case MINUTES_30:
                timeText = times[1];
                break;
            case MINUTES_45:
                timeText = times[2];
                break;
            case MINUTES_60:
                timeText = times[3];
                break;
            default:
                timeText = times[1];
                break;
        }
        // getDisplayLanguage renders the language name in the default locale, so a Russian locale
        // yields this word. In that case the sentence puts the time before the bridge name.
        if (Locale.getDefault().getDisplayLanguage().equals("русский"))
            notificationText = context.getString(R.string.after) + timeText + " " + bridge.getName() + context.getString(R.string.will_be_divorced);
        else
            notificationText = bridge.getName() + context.getString(R.string.will_be_opened_in) + timeText + "!";
        return notificationText;
    }

    /**
     * Converts the code to milliseconds. For example, MINUTES_45 gives 45 * 60 * 1000 = 2700000.
     */
    private long getTimeBeforeNotification(Bridge bridge) {
        Long timeBeforeShowNotification;
        switch (bridge.timeBeforeNotification) {
            case MINUTES_15:
                timeBeforeShowNotification = (long) (15 * 60 * 1000);
                break;
            case MINUTES_30:
                timeBeforeShowNotification = (long) (30 * 60 * 1000);
                break;
            case MINUTES_45:
                timeBeforeShowNotification = (long) (45 * 60 * 1000);
                break;
            case MINUTES_60:
                timeBeforeShowNotification = (long) (60 * 60 * 1000);
                break;
            default:
                timeBeforeShowNotification = (long) (30 * 60 * 1000);
                break;
        }
        return timeBeforeShowNotification;
    }

    public void cancelAlarm(Context context, Bridge bridge) {
        for (int i = 0; i < bridge.divorces.size(); i++) {
            Uri dataForDifferentIntents = Uri.parse(String.valueOf(bridge.divorces.get(i).id));
            // Extras take no part in PendingIntent matching, so the empty title and true flag
            // still find the alarms created in createAlarm. Only the action, data, target
            // component and request code have to match.
            Intent myIntent = createIntent(context, "", bridge.id, true);
            myIntent.setData(dataForDifferentIntents);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, bridge.divorces.get(i).id, myIntent, 0);
            // Cancels the PendingIntent itself rather than calling AlarmManager.cancel. Once
            // cancelled, it can no longer be sent.
            pendingIntent.cancel();
        }
    }

    /**
     * Builds an explicit intent for NotificationReciever. The "action" action is what onReceive
     * checks to tell these alarms apart from other broadcasts.
     */
    private Intent createIntent(Context context, String title, int id, Boolean lastDivorce) {
        Intent intent = new Intent(context, NotificationReciever.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("title", title);
        intent.putExtra("bridgeId", id);
        intent.putExtra("lastDivorce", lastDivorce);
        intent.setAction("action");
        return intent;
    }
}
