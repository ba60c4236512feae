/*
 * No-argument callback for the implementer to show a dialog.
 */
package ru.cynetro.bridge;

public interface ShowFavoritesDialog {
    public void showDialog();
}
