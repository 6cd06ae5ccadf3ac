/*
 * Robolectric tests of the map page's alert-switch dialog and its logout flow. Each test drives
 * menu items and dialog buttons, then checks the default preferences and what the tracking server
 * recorded for the test phone. The server is stopped after every test so the next one starts
 * fresh.
 */
package com.valteria.litetrac;

import static android.os.Looper.getMainLooper;
import static com.valteria.litetrac.Tracking.PHONE;
import static com.valteria.litetrac.Tracking.nextStarted;
import static com.valteria.litetrac.Tracking.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import com.valteria.litetrac.activities.MainActivity;
import com.valteria.litetrac.activities.MapPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackerhost.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsAndLogoutTest {
    private TrackingServer server;
    private MapPageActivity page;
    private SharedPreferences prefs;

    /** Logs in with a token that FCM handed over and opens the map page. */
    @Before
    public void openMapPage() throws Exception {
        server = Tracking.startServer();
        page = Tracking.mapPageAfterLogin(server);
        prefs = PreferenceManager.getDefaultSharedPreferences(page);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void alertSwitchesComeUpAsSavedAndSaveAndPostEachChange() throws Exception {
        // Only the idle flag is stored beforehand, yet the dialog is expected to show idle and
        // geofence on and overspeed and panic off, so its switches are read when it opens.
        prefs.edit().putBoolean("NameOfThingToSaveIdel", true).commit();
        shadowOf(page).clickMenuItem(R.id.menu_notification);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Switch overspeed = dialog.findViewById(R.id.overspeed), geofence = dialog.findViewById(R.id.geofence);
        assertFalse(overspeed.isChecked());
        assertFalse(((Switch) dialog.findViewById(R.id.panic)).isChecked());
        assertTrue(geofence.isChecked());
        assertTrue(((Switch) dialog.findViewById(R.id.idel)).isChecked());

        // The test waits for the toast and then expects the stored flag and the server's record to
        // be updated already.
        overspeed.setChecked(true);
        waitUntil(() -> "Alert overspeed switched on".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prefs.getBoolean("NameOfThingToSaveOver", false));
        assertEquals(Boolean.TRUE, server.alertsOf(PHONE).get("overspeed"));

        geofence.setChecked(false);
        waitUntil(() -> "Alert geofence switched off".equals(ShadowToast.getTextOfLatestToast()));
        // The default of true means a key that was never written fails the check instead of
        // passing it.
        assertFalse(prefs.getBoolean("NameOfThingToSaveGeo", true));
        assertEquals(Boolean.FALSE, server.alertsOf(PHONE).get("geofence"));
    }

    @Test
    public void logoutDeregistersTheTokenClearsThePreferencesAndReturnsToLogin() throws Exception {
        shadowOf(page).clickMenuItem(R.id.menu_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the started activity and the
        // finishing state can be seen.
        shadowOf(getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        // The profile keys disappear asynchronously, so the test waits for mobile to go before it
        // checks the login flag and the server's token, which logout sets to null.
        waitUntil(() -> !prefs.contains("mobile"));
        assertFalse(prefs.contains("is_logged_in_litnew"));
        assertNull(server.tokenOf(PHONE));
    }

    @Test
    public void logoutWithoutNetworkOrAnsweredNoStays() throws Exception {
        shadowOf(page).clickMenuItem(R.id.menu_log_out);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Answering no must only close the confirmation.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(confirm.isShowing());

        // A null active network makes Android report no connectivity, so a confirmed logout stops
        // at a dialog titled No internet Connection.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(page).clickMenuItem(R.id.menu_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog noInternet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet Connection", ((TextView) noInternet.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // Nothing is undone: the page stays, the server keeps the token registered during setup,
        // and the login flag is still stored.
        assertFalse(page.isFinishing());
        assertEquals("token-map", server.tokenOf(PHONE));
        assertEquals("true", prefs.getString("is_logged_in_litnew", null));
    }
}
