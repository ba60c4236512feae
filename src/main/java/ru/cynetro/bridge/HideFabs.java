/*
 * No-argument callback whose implementer hides its fabs when called.
 */
package ru.cynetro.bridge;

public interface HideFabs {
    public void hideFabs();
}
