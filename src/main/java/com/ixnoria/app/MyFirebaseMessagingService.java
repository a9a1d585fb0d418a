/*
 * Handles Firebase Cloud Messaging callbacks: a new token is saved in the FCM_TOKEN preferences,
 * from which MainActivity sends it as the fcmtoken header at its next start. A message with a
 * notification part becomes a local notification whose tap opens MainActivity with the message's
 * action_url.
 */
package com.ixnoria.app;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String PREF_NAME = "FCM_TOKEN";

    @Override
    public void onNewToken(String token) {
        SharedPrefs sharedPrefs = new SharedPrefs();
        sharedPrefs.setPrefName(PREF_NAME);
        sharedPrefs.setValue(this, "FCM_TOKEN", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages carry no notification part and are dropped.
        if (notification == null) {
            return;
        }
        // MainActivity e singleTop: com o app aberto, o toque chega em onNewIntent
        Intent it = new Intent(this, MainActivity.class);
        it.putExtra("action_url", remoteMessage.getData().get("action_url"));
        new Notificacao().gerarNotificacao(this, it, notification.getTitle(), notification.getTitle(),
                notification.getBody(), new Outros().rand(1, 99999));
    }
}
