/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification that opens
 * HomeScreen when tapped. onMessageReceived logs the sender and any data payload. Only a message
 * with a notification part passes its body on to sendNotification. sendNotification uses the body
 * as both the short and the expanded text, adds the default notification sound and a vibration
 * pattern, and posts the notification.
 */
package valrenex.threebeavers.com.valrenex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Data-only messages are logged and produce no notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String body = remoteMessage.getNotification().getBody();

            sendNotification(body);
        }
    }


    private void sendNotification(String messageBody) {

        Intent intent = new Intent(this, HomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Vibration timings in milliseconds, alternating wait and vibrate and starting with a 500
        // ms wait, nine entries in all.
        long[] pattern = {500,500,500,500,500,500,500,500,500};
        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.mipmap.icon);
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notify)
                .setLargeIcon(icon)
                .setContentTitle("Reminder App")
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setSound(alarmSound)
                .setVibrate(pattern)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, builder.build());
    }
}
