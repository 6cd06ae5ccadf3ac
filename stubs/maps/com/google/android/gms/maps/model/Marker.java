// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app that
// these machines lack: only the members that MapPageActivity calls, kept plain.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;

/** Shows its icon in the middle of the map, and its info window above it. */
public final class Marker {
    private final MarkerOptions mOptions;
    private final GoogleMap mMap;
    private final ViewGroup mMapView;
    private final LinearLayout mViews;
    private View mInfoWindow;

    public Marker(MarkerOptions options, GoogleMap map, ViewGroup mapView) {
        mOptions = options;
        mMap = map;
        mMapView = mapView;
        mViews = new LinearLayout(mapView.getContext());
        mViews.setOrientation(LinearLayout.VERTICAL);
        mViews.setGravity(Gravity.CENTER_HORIZONTAL);
        // Without an icon the stub shows nothing, where the real map draws its default pin.
        if (options.icon != null) {
            ImageView icon = new ImageView(mapView.getContext());
            icon.setImageResource(options.icon.resourceId);
            mViews.addView(icon);
        }
        mapView.addView(mViews, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public String getSnippet() {
        return mOptions.snippet;
    }

    public void showInfoWindow() {
        // Without an adapter, or when both adapter methods give null, the stub throws; the real
        // marker falls back to its default window.
        GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
        View window = adapter.getInfoWindow(this);
        if (window == null) window = adapter.getInfoContents(this);
        if (mInfoWindow != null) mViews.removeView(mInfoWindow);
        mInfoWindow = window;
        window.setBackgroundColor(Color.WHITE);
        mViews.addView(window, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isInfoWindowShown() {
        return mInfoWindow != null && mInfoWindow.getParent() != null;
    }

    public void remove() {
        mMapView.removeView(mViews);
    }
}
