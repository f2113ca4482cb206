/* Stand-in for Google Maps (a map renderer, not rebuilt): a marker image, kept as its resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Read-back for tests: the drawable resource the image was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
