/* Stand-in for Google Maps' GoogleMap (a map renderer, not rebuilt): keeps the map type, markers, polylines and camera it is given. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraUpdate camera;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        // Applied at once with no animation, unlike the real map.
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Read-back for tests: the markers added, in order. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Read-back for tests: the polylines added, in order. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** Read-back for tests: the last camera update moved or animated to. */
    public CameraUpdate getCamera() {
        return camera;
    }
}
