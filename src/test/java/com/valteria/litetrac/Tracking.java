/*
 * Test helpers for Robolectric that start a local HTTP server fed with account JSON and route the
 * app's plain-HTTP traffic to it through the JVM proxy properties. They hand an FCM token to
 * whichever messaging service the manifest registers, log in through the real login screen, and
 * poll the main looper until asynchronous answers arrive. mapPageAfterLogin chains these steps in
 * the order the app needs. The token goes first, then login, then a wait until the server holds
 * the token, and only then is the map page built from the intent that login started. textIn lets
 * tests read what a screen shows.
 */
package com.valteria.litetrac;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valteria.litetrac.activities.MainActivity;
import com.valteria.litetrac.activities.MapPageActivity;
import com.valteria.litetrac.activities.MyFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import trackerhost.TrackingServer;

/** What the tests share: the tracking-server stand-in, waiting on the app, and logging in. */
public final class Tracking {
    /**
     * Used by mapPageAfterLogin, so it must be a mobileno in the accounts JSON; otherwise the
     * server answers with status failed and never stores a token for it.
     */
    public static final String PHONE = "9840012345";

    /** Starts the tracking-server stand-in with stubs/server/accounts.json and points the proxy at it. */
    public static TrackingServer startServer() throws Exception {
        // The path is relative, so tests must run from the working directory that contains
        // stubs/server/accounts.json.
        return startServer(new String(Files.readAllBytes(Paths.get("stubs/server/accounts.json")), StandardCharsets.UTF_8));
    }

    public static TrackingServer startServer(String accountsJson) throws Exception {
        TrackingServer server = new TrackingServer(accountsJson);
        // These properties are JVM-wide and are never cleared here, so every later plain-HTTP
        // connection, in this test and the following ones, goes to this server's port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Runs the main looper until the condition holds: background tasks and Volley answer from other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of about 10 ms each, so roughly ten seconds plus the idle time
        // before the test fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // idle() runs the work posted to the main thread, such as delivered responses, and the
            // sleep gives the background threads time to post more.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so one that became true in the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Hands the token over as FCM does, through the service that the manifest names. */
    public static MyFirebaseMessagingService handOverToken(String token) throws Exception {
        // Resolving through the package manager finds whatever service class the manifest
        // registers for MESSAGING_EVENT; when none matches, resolveService gives null and the next
        // line throws NullPointerException.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name;
        // asSubclass throws ClassCastException if the registered service is not a
        // MyFirebaseMessagingService.
        MyFirebaseMessagingService service = Robolectric.buildService(Class.forName(name).asSubclass(MyFirebaseMessagingService.class)).create().get();
        service.onNewToken(token);
        return service;
    }

    /** Types the phone number on the login screen and taps Login. */
    public static MainActivity logIn(String phone) {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the text is typed.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_edittext_phone)).setText(phone);
        login.findViewById(R.id.activity_login_button_login).performClick();
        return login;
    }

    /** Logs in and waits for the answer, giving the login screen. */
    public static MainActivity loggedIn(String phone) throws InterruptedException {
        MainActivity login = logIn(phone);
        // Any toast ends the wait, so a toast left over from an earlier step in the same test
        // would end it at once.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return login;
    }

    /** Logs in with a token that FCM handed over and opens the map page with the intent that login started. */
    public static MapPageActivity mapPageAfterLogin(TrackingServer server) throws Exception {
        handOverToken("token-map");
        // The started intent is read as soon as the toast appears, so login must already have
        // started its next activity by then; otherwise opened is null.
        Intent opened = nextStarted(loggedIn(PHONE));
        // The token reaches the server in a request of its own, which can finish after the login
        // toast, hence the second wait.
        waitUntil(() -> "token-map".equals(server.tokenOf(PHONE)));
        return Robolectric.buildActivity(MapPageActivity.class, opened).setup().get();
    }

    /** All text shown under the view, one line each. */
    public static String textIn(View view) {
        // A TextView, and so also an EditText or a Button, ends the recursion with its text and a
        // newline; any other view with no children adds nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the lines come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(textIn(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    public static Intent nextStarted(Activity activity) {
        // Takes the oldest started intent not yet read, so each call gives the next one, or null
        // once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
