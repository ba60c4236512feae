/*
 * Callback handing the implementer the bridge to treat as current.
 */
package ru.cynetro.bridge;

import ru.cynetro.bridge.io.model.Bridge;

public interface SetCurrentBridge {
    public void setCurrentBridge(Bridge bridge);
}
