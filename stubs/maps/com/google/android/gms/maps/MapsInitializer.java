// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app that
// these machines lack: only the members that MapPageActivity calls, kept plain.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Nothing to set up here; 0 is success. */
    public static int initialize(Context context) {
        return 0;
    }
}
