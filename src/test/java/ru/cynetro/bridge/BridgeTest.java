/*
 * Checks Bridge.getStatus at fixed clock times and getLastDivorce on the real clock, with divorces
 * built from "HH:mm-HH:mm" strings.
 */
package ru.cynetro.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ru.cynetro.bridge.io.model.Bridge;
import ru.cynetro.bridge.io.model.Divorce;

/** The rules that the list, the map and the alarms rest on. */
public class BridgeTest {

    @After
    public void tearDown() {
        // Joda's clock is global; restoring it keeps a fixed time from leaking into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void statusAcrossMidnight() throws Exception {
        Bridge bridge = bridge("23:30-00:30");
        assertStatus(Bridge.BRIDGE_OPEN, bridge, 22, 0);
        // 23:10 is 20 minutes before the 23:30 start, so the bridge closes soon.
        assertStatus(Bridge.BRIDGE_SOON_CLOSE, bridge, 23, 10);
        assertStatus(Bridge.BRIDGE_DIVORCED, bridge, 23, 45);
        // 00:10 is past midnight but before the 00:30 end, so the bridge is still divorced.
        assertStatus(Bridge.BRIDGE_DIVORCED, bridge, 0, 10);
        assertStatus(Bridge.BRIDGE_OPEN, bridge, 1, 0);
    }

    @Test
    public void statusWithinThirtyMinutesOfTheStartOfAnyDivorce() throws Exception {
        // The divorces are listed out of order, and each one counts, not just the first.
        Bridge bridge = bridge("03:10-04:55", "01:10-02:50");
        assertStatus(Bridge.BRIDGE_OPEN, bridge, 0, 35);
        // 00:45 is 25 minutes before 01:10; at 00:35 the gap is 35 minutes, so the bridge is open.
        assertStatus(Bridge.BRIDGE_SOON_CLOSE, bridge, 0, 45);
        assertStatus(Bridge.BRIDGE_DIVORCED, bridge, 2, 0);
        // 02:55 is after the first divorce ends and 15 minutes before the second starts.
        assertStatus(Bridge.BRIDGE_SOON_CLOSE, bridge, 2, 55);
        assertStatus(Bridge.BRIDGE_OPEN, bridge, 5, 0);
    }

    /** On the real clock; 23:59 never counts as started, 00:00 does from 00:01 on (this fails in 00:00). */
    @Test
    public void lastDivorceIsTheLatestStartedOrElseTheLastInTheList() throws Exception {
        // Index 0 has started and the 23:59 one has not yet, so index 0 is the latest started.
        Bridge bridge = bridge("00:00-01:00", "23:59-23:59");
        assertSame(bridge.divorces.get(0), bridge.getLastDivorce());
        // Neither has started, so the last in the list wins.
        bridge = bridge("23:59-23:59", "23:59-23:59");
        assertSame(bridge.divorces.get(1), bridge.getLastDivorce());
    }

    private static void assertStatus(int expected, Bridge bridge, int hour, int minute) {
        AppTestSupport.setClock(hour, minute);
        assertEquals(hour + ":" + minute, expected, bridge.getStatus());
    }

    private static Bridge bridge(String... divorces) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Bridge bridge = new Bridge();
        bridge.divorces = new ArrayList<>();
        for (String times : divorces) {
            Divorce divorce = new Divorce();
            // Divorce ids are their list positions.
            divorce.id = bridge.divorces.size();
            divorce.start = format.parse(times.split("-")[0]);
            divorce.end = format.parse(times.split("-")[1]);
            bridge.divorces.add(divorce);
        }
        return bridge;
    }
}
