/* Stand-in for Google Maps' SupportMapFragment (a map renderer, not rebuilt): a plain view and a GoogleMap that keeps what it is given; as the real one, a view made again has a new, empty map. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends android.support.v4.app.Fragment {
    private GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain coloured view, where the real fragment draws the map.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        map = new GoogleMap();
        return view;
    }

    /** Hands the map to the callback on the main thread, after the current call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
