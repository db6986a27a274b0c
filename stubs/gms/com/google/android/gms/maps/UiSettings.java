/* Stand-in for Google Play services maps (no Google Play services app here): only what the app calls. */
package com.google.android.gms.maps;

/** The plain map draws no my-location button of its own. */
public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
