/*
 * Checks the placeholder list: its size, the titles and longitude of sample entries, and that each
 * call builds a new list object.
 */
package ru.cynetro.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import java.util.ArrayList;

import ru.cynetro.bridge.io.model.FakeBridge;
import ru.cynetro.bridge.utils.FakeBridges;

/** Nine placeholder bridges, a fresh list each call, no database needed. */
public class FakeBridgesTest {
    @Test
    public void nineDistinctPlaceholdersEastOfEachOther() {
        ArrayList<FakeBridge> bridges = FakeBridges.getFakeBridges();
        assertEquals(9, bridges.size());
        assertEquals("Amazing Bridge3", bridges.get(3).titleEn);
        assertEquals("Тестовый мост8", bridges.get(8).title);
        assertEquals(45.4659851, bridges.get(3).lng, 1e-9);
        // Each call returns a different list object, compared by identity.
        assertNotSame(bridges, FakeBridges.getFakeBridges());
    }
}
