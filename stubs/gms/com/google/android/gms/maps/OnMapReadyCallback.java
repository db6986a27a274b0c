/* Stand-in for Google Play services maps (no Google Play services app here): only what the app calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
