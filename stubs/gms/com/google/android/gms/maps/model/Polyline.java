/* Stand-in for Google Play services maps (no Google Play services app here): only what the app calls. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map; its owner (GoogleMap) draws it and drops it once removed. */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean visible;
    private boolean removed;
    private final Runnable onChange;

    public Polyline(PolylineOptions options, Runnable onChange) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.visible = options.visible;
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
