/*
 * Drives the map and info screens from a start on the list. Setup downloads the bridges in a first
 * run against a local server. It then opens a second MainActivity, which starts on the list of the
 * stored bridges. The clock is fixed at noon so the status icons do not depend on the real time.
 */
package ru.cynetro.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.cynetro.bridge.AppTestSupport.iconOf;
import static ru.cynetro.bridge.AppTestSupport.settle;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


import ru.cynetro.bridge.ui.InfoActivity;
import ru.cynetro.bridge.ui.ListFragment;
import ru.cynetro.bridge.ui.MainActivity;
import ru.cynetro.bridge.ui.MapFragment;
import ru.cynetro.bridge.utils.SlidingUpLinearLayout;

/** The map from the list's map button, and the info screen. */
@RunWith(RobolectricTestRunner.class)
public class MapAndInfoTest {
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Uses a free port and puts its address in the system property that RestClient reads.
        server = AppTestSupport.startServer();
        AppTestSupport.setClock(12, 0);
        // Only the bridges this run stores are needed; its activity is dropped.
        AppTestSupport.firstRun();
        activity = AppTestSupport.laterStart().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void mapButtonShowsTheMarkersAndTheFabsWhichLeadBack() {
        View fabList = activity.findViewById(R.id.imageViewMainFabList);
        // The map buttons are gone while the list shows.
        assertEquals(View.GONE, fabList.getVisibility());

        openMap();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.mapViewFragmentMap);
        assertEquals(5, map.getChildCount());
        // At noon the first marker has the open, unchecked icon.
        assertEquals(R.drawable.green_bridge_shadow, iconOf(map.getChildAt(0)));
        assertEquals(View.VISIBLE, fabList.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewMainFabInfo).getVisibility());

        fabList.performClick();
        // Lets the fragment swap and the panel slide finish.
        settle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ListFragment);
        // Back on the list, changeFragment has hidden the buttons again.
        assertEquals(View.GONE, fabList.getVisibility());
    }

    @Test
    public void markerTapChecksItAndOpensThePanelAnEmptyTapOrBackCloses() {
        openMap();
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.mapViewFragmentMap);
        SlidingUpLinearLayout panel = (SlidingUpLinearLayout) activity.findViewById(R.id.slidingPanel);
        // The second marker, Trinity Bridge in the server's data order.
        View trinity = map.getChildAt(1);

        trinity.performClick();
        settle();
        assertEquals(R.drawable.checked_green_bridge, iconOf(trinity));
        assertEquals("Trinity Bridge", ((TextView) activity.findViewById(R.id.textViewPanelName)).getText().toString());
        // The panel is fully shown.
        assertEquals(0f, panel.getYFraction(), 0f);

        // A tap on the map outside any marker unchecks it and hides the panel.
        map.performClick();
        settle();
        assertEquals(R.drawable.green_bridge_shadow, iconOf(trinity));
        assertEquals(1f, panel.getYFraction(), 0f);

        map.getChildAt(0).performClick();
        // Back with a map panel open resets that marker's icon and hides the panel.
        activity.onBackPressed();
        settle();
        assertEquals(R.drawable.green_bridge_shadow, iconOf(map.getChildAt(0)));
        assertEquals(1f, panel.getYFraction(), 0f);
    }

    @Test
    public void infoScreenSendsItsEventsGoesBackAndOpensTheSite() {
        activity.findViewById(R.id.imageViewListFragmentInfo).performClick();
        // Robolectric records the started intent instead of launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());

        // The info screen is built from that intent, as the system would build it.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        info.findViewById(R.id.imageViewInfoActivityHnHLogo).performClick();
        Intent site = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://studio.example/", site.getDataString());
        // Log lines under the Analytics tag must name both events.
        String hits = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(hits, hits.contains("openInfoActicity") && hits.contains("open site"));

        info.findViewById(R.id.imageViewInfoActivityBackButton).performClick();
        // The back button finishes the info screen.
        assertTrue(info.isFinishing());
    }

    private void openMap() {
        activity.findViewById(R.id.imageViewListFragmentMap).performClick();
        // Lets the transaction and layout finish before the markers are read.
        settle();
    }
}
