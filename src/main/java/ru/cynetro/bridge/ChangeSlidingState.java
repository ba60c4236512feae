package ru.cynetro.bridge;

public interface ChangeSlidingState {
    // Panel states: shown for a bridge picked in the list, shown for one picked on the map, hidden.
    public static final int PANEL_FROM_LIST = 1;
    public static final int PANEL_FROM_MAP = 2;
    public static final int PANEL_HIDDEN = 3;

    /**
     * Callback taking the panel's new state and whether the change is animated.
     */
    public void changeSlidingState(int state, boolean animate);
}
