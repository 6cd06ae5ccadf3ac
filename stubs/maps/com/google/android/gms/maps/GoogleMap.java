// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app that
// these machines lack: only the members that MapPageActivity calls, kept plain.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView mView;
    private int mMapType;
    private InfoWindowAdapter mInfoWindowAdapter;
    private CameraPosition mCameraPosition;
    private final List<Polyline> mPolylines = new ArrayList<>();

    GoogleMap(MapView view) {
        mView = view;
        setMapType(MAP_TYPE_NORMAL);
    }

    public void setMapType(int type) {
        mMapType = type;
        // The stub shows the map type only as a background colour, where the real map draws tiles.
        mView.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xFF33691E : 0xFFECE7D8);
    }

    public int getMapType() {
        return mMapType;
    }

    public Marker addMarker(MarkerOptions options) {
        // Accepts options without a position; the real map throws IllegalArgumentException.
        return new Marker(options, this, mView);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.position;
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        // The stub calls onFinish at once and never calls onCancel; the real map calls back only
        // when the animation ends or is cancelled.
        if (callback != null) callback.onFinish();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    /** The lines drawn so far (the stand-in's own, for tests). */
    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
