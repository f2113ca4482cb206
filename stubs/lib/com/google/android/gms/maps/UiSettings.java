/* Stand-in for Google Maps (a map renderer, not rebuilt): the map's UI settings. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored, where Google Maps shows or hides the zoom buttons.
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
