/*
 * Stand-in for Google Play services (not served as a usable package here, and it needs Play
 * services on a device): a plain replacement with only the members this app calls.
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

/** Shown as an ImageView with its icon; the view's content description is the title. */
public final class Marker {
    private final ImageView view;
    private final String title;

    public Marker(ImageView view, MarkerOptions options) {
        this.view = view;
        this.title = options.title;
        view.setContentDescription(options.title);
        view.setTag(options.position);
        if (options.icon != null) {
            setIcon(options.icon);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setImageResource(icon.resourceId);
    }
}
