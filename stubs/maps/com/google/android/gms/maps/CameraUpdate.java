// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app that
// these machines lack: only the members that MapPageActivity calls, kept plain.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
