package ru.cynetro.bridge.io.model;

import java.util.ArrayList;

/**
 * The API's answer: {"objects": [...]}, one Bridge an object.
 */
public class Bridges {

    public ArrayList<Bridge> objects;

    /**
     * Returns null when no bridge has this id.
     */
    public Bridge getBridgeById(int id) {
        for (Bridge bridge : objects) {
            if (bridge.id == id) {
                return bridge;
            }
        }
        return null;
    }
}
