/*
 * No-argument callback asking the implementer to refresh its statuses.
 */
package ru.cynetro.bridge;

public interface RefreshStatuses {
    public void refreshStatuses();
}
