/* Stand-in for Glide's RequestOptions: the placeholder shown until the image arrives. */
package com.bumptech.glide.request;

public class RequestOptions {
    private int placeholderId;

    public RequestOptions centerCrop() {
        // No-op here; Glide crops the image to fill.
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }
}
