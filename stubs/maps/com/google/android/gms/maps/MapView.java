// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app that
// these machines lack: only the members that MapPageActivity calls, kept plain.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain map: its background tells the map type, markers stand in its centre. */
public class MapView extends FrameLayout {
    private final GoogleMap mMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new GoogleMap(this);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, even before onCreate; the real view waits until its map is ready.
        callback.onMapReady(mMap);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
