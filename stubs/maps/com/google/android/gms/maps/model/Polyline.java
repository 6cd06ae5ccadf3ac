// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app that
// these machines lack: only the members that MapPageActivity calls, kept plain.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions mOptions;
    private List<PatternItem> mPattern;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.points;
    }

    public void setPattern(List<PatternItem> pattern) {
        mPattern = pattern;
    }

    public List<PatternItem> getPattern() {
        return mPattern;
    }
}
