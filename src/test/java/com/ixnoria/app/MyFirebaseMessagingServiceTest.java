/*
 * Drives MyFirebaseMessagingService directly with RemoteMessage objects built from a data bundle,
 * then reads the posted notification through the NotificationManager shadow. The tests check that
 * a new token reaches MainActivity's fcmtoken header and that a notification gets its channel,
 * title and icon. They also check that its tap loads the action_url and that a PENDENTE title
 * switches the small icon.
 */
package com.ixnoria.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTestBase {
    /**
     * JUnit creates a test instance per test, so each test gets a fresh service.
     */
    final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    Notification receive(String title, String actionUrl) {
        Bundle data = new Bundle();
        // With gcm.n.e set, the message carries a notification part built from the
        // gcm.notification keys; without it the service would return before notifying.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", title);
        data.putString("gcm.notification.body", "Assista agora");
        data.putString("action_url", actionUrl);
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; each test here receives only one message.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aNewTokenIsSentAtTheNextStart() {
        service.onNewToken("token-7");
        assertEquals("token-7", shadowOf(start().webView).getLastAdditionalHttpHeaders().get("fcmtoken"));
    }

    @Test
    public void aMessageNotifiesAndItsTapLoadsTheActionUrl() {
        ActivityController<MainActivity> controller = start(null);
        Notification notification = receive("Novo filme", "https://streamhub.example/app/filme?id=7");
        assertEquals("my_channel_04", notification.getChannelId());
        assertEquals("Novo filme", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_stat_logo_preto, notification.getSmallIcon().getResId());

        // Handing the PendingIntent's saved intent to the running activity stands for the user's
        // tap and reaches onNewIntent.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("https://streamhub.example/app/filme?id=7", shadowOf(controller.get().webView).getLastLoadedUrl());
    }

    @Test
    public void aPendingMessageIsImportant() {
        Notification notification = receive("Pagamento (PENDENTE)", "https://streamhub.example/app/conta");
        // A PENDENTE title gets a different small icon from the plain message above.
        assertEquals(R.drawable.exo_styled_controls_check, notification.getSmallIcon().getResId());
    }
}
