/* Stand-in for Google Play services maps (no Google Play services app here): only what the app calls. */
package com.google.android.gms.maps.model;

/** A marker on the map; its owner (GoogleMap) draws it, shows its info window and drops it once removed. */
public final class Marker {
    /** What a marker tells its map. */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void onInfoWindowRequest(Marker marker, boolean show);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private Object tag;
    private boolean draggable;
    private boolean visible = true;
    private boolean removed;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private BitmapDescriptor icon;

    /**
     * Unlike the Google Maps Marker, which only GoogleMap.addMarker creates, this one has a public
     * constructor and takes just the position from the options, so title, snippet, icon and the
     * other options are not read from them.
     */
    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) { position = latLng; owner.onMarkerChanged(this); }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; owner.onMarkerChanged(this); }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; owner.onMarkerChanged(this); }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public boolean isDraggable() { return draggable; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            owner.onInfoWindowRequest(this, false);
        }
        owner.onMarkerChanged(this);
    }

    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; owner.onMarkerChanged(this); }

    /**
     * The Google Maps Marker has no getAnchorU, getAnchorV, getIcon or isRemoved, nor an Owner to
     * report to; here they let GoogleMap read what it must draw.
     */
    public float getAnchorU() { return anchorU; }

    public float getAnchorV() { return anchorV; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; owner.onMarkerChanged(this); }

    public BitmapDescriptor getIcon() { return icon; }

    public boolean isRemoved() { return removed; }

    public void showInfoWindow() { owner.onInfoWindowRequest(this, true); }

    public void hideInfoWindow() { owner.onInfoWindowRequest(this, false); }

    public boolean isInfoWindowShown() { return owner.isInfoWindowShown(this); }

    public void remove() {
        removed = true;
        owner.onInfoWindowRequest(this, false);
        owner.onMarkerChanged(this);
    }
}
