/*
 * Stand-in for Google Play services (not served as a usable package here, and it needs Play
 * services on a device): a plain replacement with only the members this app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain background with each marker drawn as a child view, centred on its position in the Web
 * Mercator projection around the camera target.
 */
public class MapView extends FrameLayout {
    private GoogleMap map;
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private float lastTouchX;
    private float lastTouchY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFCFE3F0);
    }

    /**
     * Empty in this stub, while the Play services MapView needs onCreate, onResume, onPause,
     * onDestroy and onLowMemory forwarded from its host to run the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    void setCamera(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return super.onTouchEvent(event);
    }

    /**
     * Here each marker is a child view placed by layout, while the Play services map draws its
     * markers itself instead of adding them as child views.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            double[] point = toScreen((LatLng) child.getTag());
            int x = (int) point[0] - child.getMeasuredWidth() / 2;
            int y = (int) point[1] - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    LatLng lastTouchedLatLng() {
        double size = worldSize();
        double[] centre = project(target);
        double x = centre[0] + lastTouchX - getWidth() / 2.0;
        double y = centre[1] + lastTouchY - getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }

    private double[] toScreen(LatLng position) {
        double[] point = project(position);
        double[] centre = project(target);
        return new double[]{point[0] - centre[0] + getWidth() / 2.0, point[1] - centre[1] + getHeight() / 2.0};
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom) * getResources().getDisplayMetrics().density;
    }

    private double[] project(LatLng position) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(position.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[]{(position.longitude + 180) / 360 * size, y * size};
    }
}
