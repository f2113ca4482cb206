/* Stand-in for Glide (not served here): loads images into views, see RequestBuilder. */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public final class Glide {
    public static RequestManager with(Context context) {
        // The context is ignored; Glide ties requests to its lifecycle.
        return new RequestManager();
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }
}
