/*
 * Builds and posts one notification per call, creating the high-importance channel first on
 * Android O and later. The caller's Intent is wrapped in a PendingIntent keyed by the notification
 * id, so each id keeps its own intent. Titles containing (PENDENTE) switch to a check icon and
 * also vibrate the device directly. The id of the last notification posted is kept in the id
 * field.
 */
package com.ixnoria.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class Notificacao {

    /**
     * Id of the most recent notification this instance posted.
     */
    int id;
    boolean importante = false;

    public void gerarNotificacao(Context contexto, Intent it, CharSequence ticker, CharSequence title, CharSequence content, int id_notif) {
        // Null below Android O; older versions ignore channel ids.
        String CHANNEL_ID = createNotificationChannel(contexto);
        NotificationManager mNotificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id doubles as the request code, so each id gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with that id.
        PendingIntent pendingIntent = PendingIntent.getActivity(contexto, id_notif, it, PendingIntent.FLAG_UPDATE_CURRENT);

        // Example: any title such as Pedido (PENDENTE) takes the check-icon path below.
        if(title!=null && title.toString().contains("(PENDENTE)")) {
            Log.d("LOG", title.toString());
            importante = true;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(contexto, CHANNEL_ID);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(content);
        if (!importante) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // From Lollipop on, a tinted status-bar icon replaces the launcher icon set just
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_stat_logo_preto);
                builder.setColor(contexto.getResources().getColor(R.color.corNotif));
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
        } else {
            builder.setSmallIcon(R.drawable.exo_styled_controls_check);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.exo_styled_controls_check);
                builder.setColor(contexto.getResources().getColor(R.color.corNotif));
            } else {
                builder.setSmallIcon(R.drawable.exo_styled_controls_check);
            }
        }

        builder.setContentIntent(pendingIntent);
        builder.setChannelId(CHANNEL_ID);
        // Shows the full content when the notification is expanded instead of one truncated line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        builder.setVibrate(new long[]{500, 500});
        Notification not = builder.build();

        if (importante) {
            try {
                // Sets the legacy vibrate field on the already built notification and vibrates the
                // device once for one second; any failure, such as a missing vibrator service, is
                // ignored.
                not.vibrate = new long[]{150, 300, 150, 600};
                Vibrator v = (Vibrator) contexto.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
            } catch (Exception e) {
            }
        }
        // Plain assignment, so any flags the builder set are replaced; auto-cancel removes the
        // notification when it is tapped.
        not.flags = Notification.FLAG_AUTO_CANCEL;
        not.defaults |= Notification.DEFAULT_LIGHTS;
        not.defaults |= Notification.DEFAULT_VIBRATE;
        not.defaults |= Notification.DEFAULT_SOUND;
        id = id_notif;
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        mNotificationManager.notify(id, not);
    }

    /**
     * Creating a channel with an existing id is allowed and keeps the user's changed settings, so
     * this can run before every notification. On O and later the channel's null sound governs, so
     * notifications on it stay silent.
     */
    public static String createNotificationChannel(Context contexto) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "IxnoRia";
            String description = "IxnoRia Avisos";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String CHANNEL_ID = "my_channel_04";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setVibrationPattern(new long[]{500, 500});
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setSound(null, null);

            NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return CHANNEL_ID;
        } else {
            return null;
        }
    }
}
