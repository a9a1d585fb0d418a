/*
 * Groups instance helpers that keep no fields: screen type and connectivity checks, the
 * ANDROID_ID, a blocking HTTP GET returning UTF-8 text, seconds-based time, a text share chooser
 * and an inclusive random integer. The static helpers read the wlan0 MAC address and empty the
 * cache directory recursively.
 */
package com.ixnoria.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Random;

public class Outros {

    public boolean isTV(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        // The mask keeps only the UI mode type bits, so night-mode bits in uiMode do not change
        // the result.
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only wlan0 with a hardware address counts; each byte becomes two lowercase hex
                // digits joined by colons, so bytes 0x0a and 0xff give 0a:ff.
                if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null) {
                    continue;
                }
                StringBuilder res = new StringBuilder();
                for (byte b : mac) {
                    res.append(res.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return res.toString();
            }
        } catch (Exception e) {
        }
        // An empty string means no wlan0 address was found or the interface lookup threw.
        return "";
    }

    public String abrirConexao(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // An error status such as 404 makes getInputStream throw IOException, which
        // aFailedFetchThrows checks.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public int getTimestampInt() {
        // Seconds since the epoch, as stored in last_cache_delete.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static void deleteCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
    }

    /**
     * Depth-first, because File.delete only removes a directory once it is empty.
     */
    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    public void shareInfo(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public int rand(int min, int max) {
        // Both bounds are inclusive: rand(1, 99999) gives 1 to 99999, since nextInt(99999) returns
        // 0 to 99998.
        return new Random().nextInt(max - min + 1) + min;
    }
}
