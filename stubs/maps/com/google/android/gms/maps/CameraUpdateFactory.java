// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app that
// these machines lack: only the members that MapPageActivity calls, kept plain.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    /**
     * This stub works without MapsInitializer; the real factory throws when Maps is not
     * initialized.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}
