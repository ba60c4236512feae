/*
 * Covers the flows that start from the list of stored bridges. These are the panel opened by a row
 * tap, adding and removing a favourite with the bell, and firing its alarms into a notification
 * whose tap opens the bridge. They also cover rescheduling on boot and the status refresh each
 * minute. Setup starts a local API server, fixes the clock at noon and runs a first start to
 * download and store the bridges; each test then opens its own later-start activity. Alarms and
 * notifications are read from Robolectric's shadow managers.
 */
package ru.cynetro.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.cynetro.bridge.AppTestSupport.iconOf;
import static ru.cynetro.bridge.AppTestSupport.settle;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.ui.MainActivity;
import ru.cynetro.bridge.utils.PreferencesHelper;
import ru.cynetro.bridge.utils.SlidingUpLinearLayout;
import ru.cynetro.bridge.utils.notifications.NotificationService;

/**
 * The info panel, favourites, notifications, reboot and status refresh, from MainActivity's list
 * of the stored bridges.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelAndFavouritesTest {
    private HttpServer server;
    /**
     * The Robolectric application, used for the database, preference and service checks.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.setClock(12, 0);
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.firstRun();
    }

    @After
    public void tearDown() {
        server.stop(0);
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void rowTapShowsTheBridgeInThePanelAndBackHidesIt() {
        MainActivity activity = AppTestSupport.laterStart().get();
        SlidingUpLinearLayout panel = (SlidingUpLinearLayout) activity.findViewById(R.id.slidingPanel);
        // The panel starts hidden.
        assertEquals(1f, panel.getYFraction(), 0f);

        row(activity, 1).performClick();
        settle();
        assertEquals("Trinity Bridge", text(activity, R.id.textViewPanelName));
        // One divorce, printed as start — end and three spaces.
        assertEquals("01:20 — 04:50   ", text(activity, R.id.textViewPanelTime));
        assertTrue(text(activity, R.id.textViewPanelDescription).startsWith("A bascule bridge"));
        assertEquals(0f, panel.getYFraction(), 0f);

        activity.onBackPressed();
        settle();
        assertEquals(1f, panel.getYFraction(), 0f);
        // The first back press only closed the panel.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With nothing open, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bellAddsAFavouriteWithItsAlarmsAndRemovesIt() {
        MainActivity activity = AppTestSupport.laterStart().get();
        // The bell of the first row, bridge 1.
        View bell = row(activity, 0).findViewById(R.id.imageViewItemFavorites);
        bell.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Before any choice, the dialog preselects MINUTES_60.
        assertEquals(PreferencesHelper.MINUTES_60, dialog.getListView().getCheckedItemPosition());
        // One tap commits the 15-minute lead time.
        shadowOf(dialog).clickOnItem(PreferencesHelper.MINUTES_15);
        settle();

        assertTrue(new DbHelper(app).getBridgeById(1).isInFavorites);
        assertEquals(PreferencesHelper.MINUTES_15, new DbHelper(app).getBridgeById(1).timeBeforeNotification);
        // The choice also becomes the new default.
        assertEquals(PreferencesHelper.MINUTES_15, PreferencesHelper.getTimeToNotification(app));
        // One alarm for each of bridge 1's two divorces.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(R.drawable.green_bell, iconOf(row(activity, 0).findViewById(R.id.imageViewItemFavorites)));

        // The bridge is now a favourite, so the bell removes it with no dialog.
        row(activity, 0).findViewById(R.id.imageViewItemFavorites).performClick();
        settle();
        assertFalse(new DbHelper(app).getBridgeById(1).isInFavorites);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each scheduled alarm's PendingIntent is cancelled, though the shadow still lists
            // them.
            assertTrue(shadowOf(alarm.operation).isCanceled());
        }
        assertEquals(R.drawable.gray_bell, iconOf(row(activity, 0).findViewById(R.id.imageViewItemFavorites)));
    }

    @Test
    public void alarmPostsTheNotificationWhichOpensTheBridge() throws Exception {
        MainActivity activity = AppTestSupport.laterStart().get();
        row(activity, 0).findViewById(R.id.imageViewItemFavorites).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(PreferencesHelper.MINUTES_15);
        // The activity is done; the rest runs through the alarms and the service.
        activity.finish();

        PendingIntent last = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The alarm whose lastDivorce extra is true is held back; an alarm without the extra
            // also counts as last.
            if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("lastDivorce", true)) {
                last = alarm.operation;
            } else {
                // Fires the other alarm; settle lets its work post the notification.
                alarm.operation.send();
                settle();
            }
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One fired alarm gives one notification.
        assertEquals(1, posted.size());
        assertEquals("Palace Bridge will be raised in 15 minutes!",
                shadowOf(posted.get(0)).getContentText().toString());
        // The bridge stays a favourite until its last alarm fires.
        assertTrue(new DbHelper(app).getBridgeById(1).isInFavorites);
        last.send();
        settle();
        // The last divorce's alarm removes the favourite.
        assertFalse(new DbHelper(app).getBridgeById(1).isInFavorites);

        // The notification's tap intent, which carries the bridge id.
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // A fresh activity reads the id in onCreate and opens the panel in onResume.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        settle();
        assertEquals("Palace Bridge", text(opened, R.id.textViewPanelName));
        assertEquals(0f, ((SlidingUpLinearLayout) opened.findViewById(R.id.slidingPanel)).getYFraction(), 0f);

        // An activity already on screen.
        ActivityController<MainActivity> shown = AppTestSupport.laterStart();
        // Android pauses an activity before it gets a new intent, and resumes it after.
        shown.pause().newIntent(tapped).resume();
        settle();
        assertEquals("Palace Bridge", text(shown.get(), R.id.textViewPanelName));
    }

    @Test
    public void bootSchedulesTheAlarmsOfEveryFavourite() {
        // Two favourites are marked directly in the database, with no alarms set.
        DbHelper dbHelper = new DbHelper(app);
        dbHelper.addBridgeToFavorites(2);
        dbHelper.addBridgeToFavorites(4);

        // The boot broadcast, whose receiver is expected to start NotificationService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service start, so the test runs the intent through the
        // service by hand.
        Robolectric.buildIntentService(NotificationService.class, started).create().handleIntent();
        // The three expected alarms cover the divorces of both favourites together.
        assertEquals(3, alarms().getScheduledAlarms().size());
    }

    @Test
    public void statusesFollowTheClockEveryMinuteWhileInFront() {
        // The clock is set before the list is built, so its first icons use 00:00.
        AppTestSupport.setClock(0, 0);
        ActivityController<MainActivity> controller = AppTestSupport.laterStart();
        MainActivity activity = controller.get();
        // At 00:00 the first bridge is open.
        assertEquals(R.drawable.green_bridge, iconOf(row(activity, 0).findViewById(R.id.imageViewItemStatus)));

        AppTestSupport.setClock(1, 15);
        // One minute on the main looper runs the refresher once, and it reads the 01:15 clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(R.drawable.red_bridge, iconOf(row(activity, 0).findViewById(R.id.imageViewItemStatus)));
        // The first row now shows divorced and the second shows closing soon.
        assertEquals(R.drawable.yellow_bridge, iconOf(row(activity, 1).findViewById(R.id.imageViewItemStatus)));

        // Pausing removes the refresher.
        controller.pause();
        AppTestSupport.setClock(12, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Even two minutes later, at noon, the icon keeps its 01:15 state.
        assertEquals(R.drawable.red_bridge, iconOf(row(activity, 0).findViewById(R.id.imageViewItemStatus)));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static View row(MainActivity activity, int position) {
        // Only rows laid out on screen are children.
        return ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(position);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
