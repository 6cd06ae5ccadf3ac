/*
 * Feeds push messages to the app's messaging service and checks the notification it posts, where a
 * tap on it leads, and the dialog of the NewPushNotification screen. Each test begins from a real
 * posted notification built by deliverPush, and the last test also checks that a message without a
 * notification part posts nothing.
 */
package com.valteria.litetrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valteria.litetrac.activities.NewPushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push message as firebase-messaging does and returns the tap intent of its notification. */
    private Intent deliverPush() throws Exception {
        Bundle message = new Bundle();
        // The gcm.n. keys form the message's notification part, with title, body and click action;
        // the other keys are its data, which the tap intent is expected to carry as extras.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Overspeed alert");
        message.putString("gcm.n.body", "TN09 BQ 4521 is over the limit");
        message.putString("gcm.n.click_action", "com.valteria.litetrac.OPEN_NOTIFICATION");
        message.putString("Name", "Overspeed");
        message.putString("date", "2026-12-16 08:15:00");
        message.putString("Vehicleno", "TN09 BQ 4521");
        message.putString("description", "Speed 72 km/h near Teynampet");
        // The message goes to the object that handOverToken returns.
        Tracking.handOverToken("token-push").onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel with id Default must exist after delivery.
        assertNotNull(manager.getNotificationChannel("Default"));
        Notification shown = null;
        // The notification is found by its title, and when several match, the last one is kept.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if ("Overspeed alert".equals(shadowOf(notification).getContentTitle())) shown = notification;
        }
        assertEquals("TN09 BQ 4521 is over the limit", shadowOf(shown).getContentText());
        // The intent saved in the content PendingIntent is the one a tap would send.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessageIsNotifiedAndItsTapOpensTheNotificationScreen() throws Exception {
        Intent tap = deliverPush();
        // Resolving the tap intent through the package manager shows which activity it would open.
        assertEquals(NewPushNotification.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        assertEquals("Overspeed", tap.getStringExtra("Name"));
        assertEquals("2026-12-16 08:15:00", tap.getStringExtra("date"));
        assertEquals("TN09 BQ 4521", tap.getStringExtra("Vehicleno"));
        assertEquals("Speed 72 km/h near Teynampet", tap.getStringExtra("description"));
    }

    @Test
    public void notificationScreenShowsTheMessageUntilOk() throws Exception {
        // The screen is started with the intent a tap would send, so its title and dialog come
        // from the message's data.
        NewPushNotification screen = Robolectric.buildActivity(NewPushNotification.class, deliverPush()).setup().get();
        assertEquals("Overspeed", screen.getSupportActionBar().getTitle().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Overspeed", ((TextView) dialog.findViewById(R.id.titlenew)).getText().toString());
        assertEquals("Speed 72 km/h near Teynampet", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        // OK finishes the screen along with its dialog.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachMessageShowsOneTitledNotificationAndDataOnlyMessagesNone() throws Exception {
        deliverPush();
        // Two deliveries leave two notifications, so a later message does not replace an earlier
        // one.
        deliverPush();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("Name", "Overspeed");
        // A message that has data but no notification keys posts nothing.
        Tracking.handOverToken("token-push").onMessageReceived(new RemoteMessage(dataOnly));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals("Overspeed alert", shadowOf(notification).getContentTitle());
        }
    }
}
