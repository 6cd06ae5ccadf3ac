/*
 * Drives the login screen against the tracking server: a successful login for the test phone, the
 * token handed over by FCM, and each way a login can fail. A fresh server is started before every
 * test and stopped after it.
 */
package com.valteria.litetrac;

import static com.valteria.litetrac.Tracking.PHONE;
import static com.valteria.litetrac.Tracking.handOverToken;
import static com.valteria.litetrac.Tracking.logIn;
import static com.valteria.litetrac.Tracking.loggedIn;
import static com.valteria.litetrac.Tracking.nextStarted;
import static com.valteria.litetrac.Tracking.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.valteria.litetrac.activities.MainActivity;
import com.valteria.litetrac.activities.MapPageActivity;
import com.valteria.litetrac.activities.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackerhost.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TrackingServer server;

    @Before
    public void startServer() throws Exception {
        server = Tracking.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void knownNumberSavesTheProfileRegistersTheTokenAndOpensTheMap() throws Exception {
        // The token is handed over before login, so the login screen can show it and register it
        // with the server.
        handOverToken("token-login");
        MainActivity login = loggedIn(PHONE);

        assertEquals("Login Success.", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Priya Raman", prefs.getString("name", null));
        assertEquals(PHONE, prefs.getString("mobile", null));
        assertEquals("Greenfield School", prefs.getString("organization", null));
        assertEquals("9840011111", prefs.getString("whatsappno", null));
        assertEquals("9840022222", prefs.getString("dialno", null));
        assertEquals("9840033333", prefs.getString("smsno", null));
        assertEquals("9840044444", prefs.getString("panicno", null));
        // The login flag is stored as the string true, not as a boolean.
        assertEquals("true", prefs.getString("is_logged_in_litnew", null));
        assertEquals("trac.trackerhost.example", prefs.getString("server_name", null));
        assertEquals("token-login", ((TextView) login.findViewById(R.id.textViewToken)).getText().toString());
        assertEquals(MapPageActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The test waits for the server to register the token instead of expecting it at once.
        waitUntil(() -> "token-login".equals(server.tokenOf(PHONE)));
    }

    @Test
    public void tokenThatFcmHandsOverIsKept() throws Exception {
        handOverToken("token-first");
        // A second hand-over overwrites the first in SharedPrefManager's single token key.
        handOverToken("token-new");
        assertEquals("token-new", SharedPrefManager.getInstance(app).getDeviceToken());
    }

    @Test
    public void failedLogins() throws Exception {
        loggedIn("9000000000");
        assertEquals("Login Failed.", ShadowToast.getTextOfLatestToast());

        // Toasts are reset between steps so each check reads the message from its own attempt and
        // not an earlier one.
        ShadowToast.reset();
        // A number made only of spaces is rejected with a toast, and no activity is started.
        MainActivity empty = logIn("  ");
        assertEquals("Please enter a valid phone number & server name", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(empty));

        // With the server stopped, a known number gets the server-name message instead of a login
        // failure.
        server.stop();
        ShadowToast.reset();
        loggedIn(PHONE);
        assertEquals("Invalid Server Name!", ShadowToast.getTextOfLatestToast());

        // Removing the network comes last because it stays in effect for the rest of the test;
        // with no active network the screen shows an alert instead of sending the login.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(PHONE);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().startsWith("Network connection unavailable"));
    }
}
