package ru.cynetro.bridge;

public interface ChangeSlidingState {
    /**
     * Callback taking a slide offset and a goAway flag.
     */
    public void changeSlidingState(int slideOffset, boolean goAway);
}
