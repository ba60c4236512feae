/*
 * Receives the alarms that ShowNotification schedules, which it recognises by the action string
 * "action". For each one it posts a notification built from the intent's "title" extra; tapping it
 * opens MainActivity with the bridge id. When the alarm belongs to the bridge's last divorce, the
 * bridge is then removed from favorites. Any other broadcast that reaches it starts
 * NotificationService, which schedules alarms again for every favorite bridge.
 */
package ru.cynetro.bridge.utils.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import ru.cynetro.bridge.R;
import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.ui.MainActivity;

public class NotificationReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents built by ShowNotification.createIntent carry this action.
        if (intent.getAction().equals("action")) {
            DbHelper dbHelper = new DbHelper(context);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String contentText = intent.getStringExtra("title");
            // Becomes -1 when the extra is absent.
            int bridgeId = intent.getIntExtra("bridgeId", -1);

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra("bridgeId", bridgeId);
            // The bridge id is the request code, so each bridge has its own activity
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one for the
            // same bridge.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    bridgeId,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.status_icon)
                    .setLargeIcon(icon)
                    .setContentText(contentText)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSound(defaultSound)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            NotificationCompat.BigTextStyle notificationCompat = new NotificationCompat.BigTextStyle(notificationBuilder)
                    .bigText(contentText);
            // The notification id is the bridge's id as read from the database, so a later alert
            // for the same bridge replaces the earlier one in the shade.
            nm.notify(dbHelper.getBridgeById(bridgeId).id, notificationCompat.build());

            // Defaults to true when the extra is missing, so such an alarm also removes the bridge
            // from favorites.
            if (intent.getBooleanExtra("lastDivorce", true)) {
                dbHelper.deleteBridgeFromFavorites(bridgeId);
            }
        } else context.startService(new Intent(context, NotificationService.class));
    }
}
