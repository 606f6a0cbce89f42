/*
 * Wraps NotificationManager so that callers pass only text, a channel name and the intent to open.
 * On Android O and later, each call first makes sure the channel exists, using the channel string
 * as both its id and its visible name. It then builds a notification that cancels itself when
 * touched, whose PendingIntent uses the same number as the notification id.
 */
package com.zenmeno.drunkmodenew.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenmeno.drunkmodenew.R;

/**
 * Posts a notification on the given channel that opens the given intent when touched. Each
 * notification gets its own id and request code, so earlier ones stay and keep their own intents.
 */
public class NotificationHelper {

    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        // The application context is kept so that a helper held longer than an activity does not
        // keep that activity alive.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void sendNotification(String title, String message, String channel, Intent intent) {
        // Channels exist only from API 26. On older versions the channel argument is passed to the
        // builder and ignored. On newer ones an existing channel is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channel) == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The mask clears the sign bit and keeps the clock's low 31 bits, so the id is never
        // negative. Ids repeat every 2^31 ms, about 24.8 days, and two calls in the same
        // millisecond share an id, the later one replacing the earlier.
        int notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; with it, the system cannot fill extras into the
        // wrapped intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_launcher_dmode)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        notificationManager.notify(notificationId, builder.build());
    }
}
