/*
 * Callback pair setting a map marker's icon to checked or unchecked for a bridge.
 */
package ru.cynetro.bridge;

import com.google.android.gms.maps.model.Marker;

import ru.cynetro.bridge.io.model.Bridge;

public interface ChangeMarkerIcon {
    public void setCheckedMarkerIcon(Bridge bridge, Marker currentMarker);
    public void setUncheckedMarkerIcon(Bridge bridge, Marker currentMarker);
}
