/*
 * Exercises the map page against the tracking server: the first position and its marker, refresh
 * and the line joining the last two points, the map type buttons, the vehicle details dialog,
 * call, SMS and panic permissions, failed fetches, and the end of the refresh timer. Setup keeps
 * the GoogleMap from getMapAsync so the tests can read its camera, type and polylines. The server
 * is stopped after every test.
 */
package com.valteria.litetrac;

import static com.valteria.litetrac.Tracking.PHONE;
import static com.valteria.litetrac.Tracking.textIn;
import static com.valteria.litetrac.Tracking.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.valteria.litetrac.activities.MapPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.stream.Collectors;

import trackerhost.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MapPageTest {
    private TrackingServer server;
    private MapPageActivity page;
    private GoogleMap map;

    /** Logs in, opens the map page with the intent that login started, and waits for the first position. */
    @Before
    public void openMapPage() throws Exception {
        server = Tracking.startServer();
        page = Tracking.mapPageAfterLogin(server);
        waitUntil(() -> textIn(mapView()).contains("Report Time: "));
        ((MapView) page.findViewById(R.id.mapView)).getMapAsync(googleMap -> map = googleMap);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private View mapView() {
        return page.findViewById(R.id.mapView);
    }

    @Test
    public void openingGreetsFetchesThePositionAndMarksItOnTheMap() {
        assertEquals("Welcome, Priya Raman", page.getSupportActionBar().getTitle().toString());
        // Opening the page notifies the server exactly once, counted per phone.
        assertEquals(1, server.appOpenedCount(PHONE));
        assertEquals("TN09 BQ 4521", ((TextView) page.findViewById(R.id.activity_map_textview_title)).getText().toString());
        assertEquals(13.0418, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(80.2341, map.getCameraPosition().target.longitude, 1e-9);
        // The marker text is the location line, a newline, and a report time beginning with 20.
        assertTrue(textIn(mapView()).startsWith("T. Nagar*Chennai\nReport Time: 20"));
    }

    @Test
    public void refreshMovesTheMarkerAndJoinsTheLastTwoPointsWithADottedLine() throws Exception {
        page.findViewById(R.id.activity_map_button_refresh).performClick();
        // Refresh fetches a newer position, and the wait ends when the marker text names the new
        // location.
        waitUntil(() -> textIn(mapView()).startsWith("Teynampet"));

        assertEquals(13.0475, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(1, map.getPolylines().size());
        Polyline line = map.getPolylines().get(0);
        // The single polyline lists the newest point first and the previous one second, drawn with
        // a gap-then-dot pattern.
        LatLng newest = line.getPoints().get(0), before = line.getPoints().get(1);
        assertEquals(80.2420, newest.longitude, 1e-9);
        assertEquals(80.2341, before.longitude, 1e-9);
        assertTrue(line.getPattern().get(0) instanceof Gap);
        assertTrue(line.getPattern().get(1) instanceof Dot);
    }

    @Test
    public void mapTypeButtonsSwitchSatelliteAndNormal() {
        View toSatellite = page.findViewById(R.id.floating_button_map_sat), toNormal = page.findViewById(R.id.floating_button_map_type);
        TextView label = page.findViewById(R.id.satelliteText);

        // The two buttons swap visibility so only the one that leads away from the current type
        // shows. The label names the type that visible button would switch to, white over
        // satellite and black over normal.
        toSatellite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(View.GONE, toSatellite.getVisibility());
        assertEquals(View.VISIBLE, toNormal.getVisibility());
        assertEquals("Map View", label.getText().toString());
        assertEquals(Color.WHITE, label.getCurrentTextColor());

        toNormal.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(View.VISIBLE, toSatellite.getVisibility());
        assertEquals(View.GONE, toNormal.getVisibility());
        assertEquals("Satellite View", label.getText().toString());
        assertEquals(Color.BLACK, label.getCurrentTextColor());
    }

    @Test
    public void vehicleDetailsShowTheServersAnswer() throws Exception {
        shadowOf(page).clickMenuItem(R.id.menu_vehicle_details);
        // The dialog is filled after an asynchronous request, so the test waits until the latest
        // dialog contains the details layout.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_vehicle_details_vehicle_number) != null);
        Dialog details = ShadowDialog.getLatestDialog();

        assertEquals("TN09 BQ 4521", ((TextView) details.findViewById(R.id.dialog_box_vehicle_details_vehicle_number)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.dialog_box_vehicle_details_report_time)).getText().toString().startsWith("20"));
        assertEquals("Moving", ((TextView) details.findViewById(R.id.dialog_box_vehicle_details_vehicle_status)).getText().toString());
        // This location differs from the one on the opening marker, which shows the dialog takes
        // its text from its own request and not from the page.
        assertEquals("Teynampet*Chennai", ((TextView) details.findViewById(R.id.dialog_box_vehicle_details_vehicle_location)).getText().toString());
        details.findViewById(R.id.dialog_box_vehicle_details_button_ok).performClick();
        assertFalse(details.isShowing());
    }

    @Test
    public void callSmsAndPanicAskForTheirPermissionAndOpenTheirScreens() {
        ShadowActivity shadow = shadowOf(page);
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        shadow.clickMenuItem(R.id.menu_call);
        // Call, SMS and panic use request codes 0, 1 and 2. Robolectric shows no prompt, so the
        // test answers by calling onRequestPermissionsResult itself with the same code.
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, granted);
        // The call intent comes wrapped in the started intent's EXTRA_INTENT, and it dials the
        // number saved as dialno at login.
        Intent call = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9840022222", call.getDataString());

        shadow.clickMenuItem(R.id.menu_sms);
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.SEND_SMS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.SEND_SMS}, granted);
        // The SMS and panic intents carry their numbers, taken from smsno and panicno, directly in
        // the address extra.
        assertEquals("9840033333", shadow.getNextStartedActivity().getStringExtra("address"));

        shadow.clickMenuItem(R.id.menu_panic);
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.SEND_SMS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(2, new String[]{Manifest.permission.SEND_SMS}, granted);
        assertEquals("9840044444", shadow.getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void failedDetailsAndDeniedPermissionsAreReported() throws Exception {
        server.stop();
        // A server that answers [] leaves the details request nothing usable, and the page reports
        // this with a plain alert.
        server = Tracking.startServer("[]");
        shadowOf(page).clickMenuItem(R.id.menu_vehicle_details);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Some error occurred!", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Denied results only show a toast; no call or SMS screen is started.
        page.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, denied);
        assertEquals("You need enable call permission...", ShadowToast.getTextOfLatestToast());
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.SEND_SMS}, denied);
        assertEquals("You need enable send sms permission...", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }

    @Test
    public void fetchesThatFindNothingOrNoServerLeaveTheMapEmptyUntilOneSucceeds() throws Exception {
        server.stop();
        server = Tracking.startServer("[]");
        // The previous dialog is kept so the wait below picks out the new page's own dialog, which
        // must appear and then close.
        Dialog before = ShadowDialog.getLatestDialog();
        // A new page is built so that its opening fetch reaches the server that answers [].
        page = Robolectric.buildActivity(MapPageActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(textIn(mapView()).contains("Report Time: "));

        // With no server at all, the refresh dialog still closes and the map still shows no
        // report.
        server.stop();
        page.findViewById(R.id.activity_map_button_refresh).performClick();
        Dialog unreachable = ShadowDialog.getLatestDialog();
        waitUntil(() -> !unreachable.isShowing());
        assertFalse(textIn(mapView()).contains("Report Time: "));

        // Once a normal server is back, one refresh is enough to show a report, so the failures
        // leave nothing that blocks later fetches.
        server = Tracking.startServer();
        page.findViewById(R.id.activity_map_button_refresh).performClick();
        waitUntil(() -> textIn(mapView()).contains("Report Time: "));
    }

    @Test
    public void leavingTheMapPageStopsItsRefreshTimer() throws Exception {
        // java.util.Timer names its threads Timer-N, so comparing those threads before and after
        // building a second page isolates the one timer that page starts.
        Set<Thread> before = timerThreads();
        ActivityController<MapPageActivity> second = Robolectric.buildActivity(MapPageActivity.class).setup();
        Set<Thread> started = timerThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        page = second.get();
        // page is pointed at the second activity so mapView and textIn read its map.
        waitUntil(() -> textIn(mapView()).contains("Report Time: "));
        second.pause().stop().destroy();
        // Destroying the activity must end that timer's thread, and the wait gives it time to
        // finish.
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> timerThreads() {
        // Thread.getAllStackTraces lists only live threads, so finished timers drop out of later
        // snapshots.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }
}
