// The start, not a test: Android starts the app by creating MainActivity. Under Robolectric, Android's host
// here, this does that part as Android would and prints what the app then shows: the page the WebView
// loaded with its headers, and the toasts. Run it with: mvn -q test -Dtest=StartApp
package com.ixnoria.app;

import android.provider.Settings;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // the device's part: Android gives each device an ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        ShadowWebView webView = shadowOf(activity.webView);
        System.out.println("WebView: " + webView.getLastLoadedUrl());
        webView.getLastAdditionalHttpHeaders().forEach((name, value) -> System.out.println("  " + name + ": " + value));
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
    }
}
