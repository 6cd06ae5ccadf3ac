/*
 * Handles push-messaging callbacks: it saves each new registration token through
 * SharedPrefManager, where MainActivity later reads it, and turns each incoming message that has a
 * notification payload into a system notification. Tapping the notification launches an intent
 * whose action is the payload's click action and whose extras are Name, date, Vehicleno and
 * description from the data payload, the same keys NewPushNotification reads. The static
 * notificationCount serves as both the PendingIntent request code and the notification id.
 */
package com.valteria.litetrac.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valteria.litetrac.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so it lives for the process: it restarts at 0 when the process is recreated and goes
     * up by one after each posted notification.
     */
    private static int notificationCount = 0;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        SharedPrefManager.getInstance(this).saveDeviceToken(token);
    }

    @Override
    public void onMessageReceived (RemoteMessage remoteMessage){
        // Data-only messages return here without showing anything.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String notifTitle = remoteMessage.getNotification().getTitle();
        String notifBody = remoteMessage.getNotification().getBody();
        String notifClickAction = remoteMessage.getNotification().getClickAction();
        Log.d("title", notifTitle);
        Log.d("message", notifBody);

        // Each data key is optional; a missing key leaves its string null, and that null is put as
        // the matching extra.
        String NameString = null;
        if(remoteMessage.getData().containsKey("Name"))
             NameString = remoteMessage.getData().get("Name");
        String dateString = null;
        if(remoteMessage.getData().containsKey("date"))
             dateString = remoteMessage.getData().get("date");
        String VehicleString = null;
        if(remoteMessage.getData().containsKey("Vehicleno"))
             VehicleString = remoteMessage.getData().get("Vehicleno");
        String descriptionString = null;
        if(remoteMessage.getData().containsKey("description"))
             descriptionString = remoteMessage.getData().get("description");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // Channel creation is needed only from Android O; "Default" must match CHANNEL_ID below or
        // the notification has no channel to post to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel1 = "Default";
            String description = "Default channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channel1, description, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        intent = new Intent(notifClickAction);
        intent.putExtra("Name", NameString);
        intent.putExtra("date", dateString);
        intent.putExtra("Vehicleno", VehicleString);
        intent.putExtra("description", descriptionString);
        // CLEAR_TOP brings an existing instance of the target activity to the top instead of
        // stacking a new one above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // A distinct request code per notification together with FLAG_UPDATE_CURRENT keeps each
        // notification's own extras; reusing one code would overwrite the extras of older pending
        // notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        String message;
        Map<String, String> data = remoteMessage.getData();
        // The "message" data value is only logged and is not shown in the notification.
        message = data.get("message");

        Log.d("msg", "onMessageReceived: " + message);
        String CHANNEL_ID = "Default";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notifTitle)
                .setContentText(notifBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The expanded view shows Name as its title and description as its text, while the
        // collapsed view uses the notification title and body.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(NameString);
        style.bigText(descriptionString);
        notificationBuilder.setStyle(style);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // Post-increment posts with the same value used as the PendingIntent request code above,
        // then advances it; distinct ids keep earlier notifications from being replaced.
        notificationManager.notify(notificationCount++ /* ID of notification */, notificationBuilder.build());
    }
}
