/* Stand-in for Google Play services maps (no Google Play services app here): only what the app calls. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The drawable resource shown for the marker. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
