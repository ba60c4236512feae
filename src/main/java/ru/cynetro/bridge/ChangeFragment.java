/*
 * Callback for switching the displayed fragment to the one at an index.
 */
package ru.cynetro.bridge;

public interface ChangeFragment {
    public void changeFragment(int index);
}
