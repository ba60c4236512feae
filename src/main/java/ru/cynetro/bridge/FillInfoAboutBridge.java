/*
 * Callback that fills an information layout from a given bridge's data.
 */
package ru.cynetro.bridge;

import ru.cynetro.bridge.io.model.Bridge;

public interface FillInfoAboutBridge {
    public void fillInfoLayout(Bridge bridge);
}
