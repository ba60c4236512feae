/*
 * No-argument callback asking the implementer to refresh its list.
 */
package ru.cynetro.bridge;

public interface RefreshListData {
    public void refreshList();
}
