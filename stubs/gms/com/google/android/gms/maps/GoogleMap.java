/* Stand-in for Google Play services maps (no Google Play services app here): only what the app calls. */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the camera, markers, lines and listeners; MapSurface draws them and feeds touches back. */
public class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    /** World width in dp at zoom 0 (Web Mercator). */
    private static final double TILE_DP = 256.0;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    Marker infoMarker;
    boolean myLocationEnabled;
    Location myLocation;
    private LocationSource locationSource;
    InfoWindowAdapter infoWindowAdapter;
    OnInfoWindowClickListener infoWindowClickListener;
    OnMarkerClickListener markerClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnMarkerDragListener markerDragListener;
    Runnable invalidator;

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /**
     * In this stub the bounds are fixed at 2 and 21 and moveCamera clamps to them, while the real
     * GoogleMap reports levels that depend on the map type and the place being shown.
     */
    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline line = new Polyline(options, new Runnable() {
            @Override
            public void run() {
                redraw();
            }
        });
        polylines.add(line);
        redraw();
        return line;
    }

    /**
     * This stub ignores indoor maps and the traffic layer, unlike the real GoogleMap, which turns
     * those layers on or off.
     */
    public void setIndoorEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null) {
            source.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    redraw();
                }
            });
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        if (marker.isRemoved()) {
            markers.remove(marker);
        }
        redraw();
    }

    @Override
    public void onInfoWindowRequest(Marker marker, boolean show) {
        if (show && marker.isVisible() && !marker.isRemoved()) {
            infoMarker = marker;
        } else if (infoMarker == marker) {
            infoMarker = null;
        }
        redraw();
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return infoMarker == marker;
    }

    void redraw() {
        for (int i = polylines.size() - 1; i >= 0; i--) {
            if (polylines.get(i).isRemoved()) {
                polylines.remove(i);
            }
        }
        if (invalidator != null) {
            invalidator.run();
        }
    }

    /** Screen position of a point in a view of the given size; density is px per dp. */
    PointF toScreen(LatLng pos, int width, int height, float density) {
        double[] p = world(pos, density);
        double[] c = world(target, density);
        return new PointF((float) (width / 2.0 + p[0] - c[0]), (float) (height / 2.0 + p[1] - c[1]));
    }

    LatLng fromScreen(float x, float y, int width, int height, float density) {
        double[] c = world(target, density);
        double size = worldSize(density);
        double wx = c[0] + x - width / 2.0;
        double wy = c[1] + y - height / 2.0;
        double lon = wx / size * 360.0 - 180.0;
        double n = Math.PI * (1.0 - 2.0 * wy / size);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lon);
    }

    /** Moves the camera by a screen distance (a pan). */
    void scrollBy(float dx, float dy, int width, int height, float density) {
        target = fromScreen(width / 2.0f + dx, height / 2.0f + dy, width, height, density);
        redraw();
    }

    private double worldSize(float density) {
        return TILE_DP * density * Math.pow(2.0, zoom);
    }

    private double[] world(LatLng pos, float density) {
        double size = worldSize(density);
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, pos.latitude))));
        double x = (pos.longitude + 180.0) / 360.0 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }
}
