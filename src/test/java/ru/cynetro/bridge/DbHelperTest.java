/*
 * Round-trips bridges through DbHelper on the Robolectric application. It covers a bulk add and
 * read-back, then an update that inserts, marks a favourite and removes it.
 */
package ru.cynetro.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.io.model.Bridge;
import ru.cynetro.bridge.io.model.Divorce;

/** What the list, the favourites and the alarms read back from the database. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void storedBridgesComeBackWithTheirOwnDivorces() throws Exception {
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        ArrayList<Bridge> bridges = new ArrayList<>();
        // Divorce ids 10 and 12 belong to bridge 1 and 11 to bridge 2, so the read-back must group
        // divorces by bridge, not by id order.
        bridges.add(bridge(1, divorce(10, "01:10", "02:50"), divorce(12, "03:10", "04:55")));
        bridges.add(bridge(2, divorce(11, "01:20", "04:50")));
        // A bridge without divorces is stored and read back with an empty list.
        bridges.add(bridge(3));
        dbHelper.addBridges(bridges);

        ArrayList<Bridge> stored = dbHelper.getAllBridges();
        assertEquals(3, stored.size());
        // Each divorce prints as start — end plus three spaces, in stored order.
        assertEquals("01:10 — 02:50   03:10 — 04:55   ", stored.get(0).getDivorceTimes());
        // Stored divorce ids come back unchanged.
        assertEquals(12, stored.get(0).divorces.get(1).id);
        assertEquals("01:20 — 04:50   ", dbHelper.getBridgeById(2).getDivorceTimes());
        assertEquals(0, stored.get(2).divorces.size());
    }

    @Test
    public void updateStoresTheFavouriteAndInsertsANewBridge() throws Exception {
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        Bridge bridge = bridge(7, divorce(20, "01:00", "02:00"));
        // Bridge 7 is not stored yet, so this update inserts it.
        dbHelper.updateBridge(bridge);
        assertFalse(dbHelper.getBridgeById(7).isInFavorites);
        assertEquals("01:00 — 02:00   ", dbHelper.getBridgeById(7).getDivorceTimes());
        assertFalse(dbHelper.bridgeInFavorites(7));

        bridge.isInFavorites = true;
        bridge.timeBeforeNotification = 2;
        // Divorce 20 is replaced by 21; afterwards only the new times are read back.
        bridge.divorces.set(0, divorce(21, "03:00", "04:00"));
        dbHelper.updateBridge(bridge);
        assertEquals("03:00 — 04:00   ", dbHelper.getBridgeById(7).getDivorceTimes());
        assertTrue(dbHelper.getBridgeById(7).isInFavorites);
        assertTrue(dbHelper.bridgeInFavorites(7));
        assertEquals(2, dbHelper.getBridgeById(7).timeBeforeNotification);
        // The second update still leaves just one bridge.
        assertEquals(1, dbHelper.getAllBridges().size());

        // Removing the favourite clears the flag but keeps the bridge row, name included.
        dbHelper.deleteBridgeFromFavorites(7);
        assertFalse(dbHelper.getBridgeById(7).isInFavorites);
        assertFalse(dbHelper.bridgeInFavorites(7));
        assertEquals("Bridge 7", dbHelper.getBridgeById(7).name_eng);
    }

    private static Bridge bridge(int id, Divorce... divorces) {
        Bridge bridge = new Bridge();
        bridge.id = id;
        bridge.name_eng = "Bridge " + id;
        bridge.isPublic = true;
        bridge.divorces = new ArrayList<>(Arrays.asList(divorces));
        return bridge;
    }

    /**
     * Times are parsed from HH:mm only.
     */
    private static Divorce divorce(int id, String start, String end) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Divorce divorce = new Divorce();
        divorce.id = id;
        divorce.start = format.parse(start);
        divorce.end = format.parse(end);
        return divorce;
    }
}
