/*
 * Routes the links the WebView tries to open. shouldOverrideUrlLoading tests each URL against a
 * fixed order of substring checks. It then either hands the URL to another activity, shares text,
 * finishes the activity, or reloads it in the WebView with identifying headers when isInternalUrl
 * accepts its host. Plan markers in a URL switch the banner through the shared static Ads object
 * and set the static is_gratis flag, which later decides the ads extra passed to VideoActivity.
 * Load errors swap in a bundled error page, and each finished page syncs cookies. ctx must be an
 * Activity, since most branches cast it.
 */
package com.ixnoria.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MyWebViewClient extends WebViewClient {

    private static final String PREF_NAME = "FCM_TOKEN";
    /**
     * Static, so the plan from the last matching URL is shared by every instance and outlives any
     * one client. It starts false, meaning no ads, until a GRATIS marker is seen.
     */
    static Boolean is_gratis = false;
    Context ctx;
    /**
     * A single Ads instance shared by all clients, so banner loads and destroys act on the same
     * object.
     */
    static Ads ads = new Ads();
    Outros outros = new Outros();
    String android_id, mac_addr;
    SharedPrefs sharedPrefs;

    /**
     * Reads the device identifiers once and points sharedPrefs at the FCM_TOKEN file. setPrefName
     * must run before getValue, which otherwise returns empty strings.
     */
    public MyWebViewClient(Context ctx) {
        this.ctx = ctx;

        android_id = outros.getAndroidID(ctx);
        mac_addr = Outros.getMacAddr();

        sharedPrefs= new SharedPrefs();
        sharedPrefs.setPrefName(PREF_NAME);
    }

    /**
     * Kept across calls and never cleared, so each internal load overwrites the same keys.
     */
    Map<String, String> extraHeaders = new HashMap<String, String>();

    /**
     * Shows a toast, stops the failed load (ignoring any exception from that) and shows the
     * bundled error page instead.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(ctx, "Sem conexão com a internet.", Toast.LENGTH_SHORT).show();
        try {
            view.stopLoading();
        } catch (Exception e) {
        }
        view.loadUrl("file:///android_asset/error.html");
    }

    /**
     * Returning true tells the WebView the app handled the URL; false lets the WebView load it.
     * Checks run in order: offline, about:blank, close marker, plan markers (which fall through),
     * then a routing chain where the first matching substring wins. For example, an internal page
     * URL containing .mp4 goes to VideoActivity, not the WebView.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // When offline, the navigation is swallowed so nothing loads.
            if (!outros.isOnline(ctx)) {
                Toast.makeText(ctx, "Sem conexão com a internet.", Toast.LENGTH_SHORT).show();
                return true;
            }

            if (url.contains("about:blank")) {
                Toast.makeText(ctx, "Ocorreu um erro (128312)", Toast.LENGTH_SHORT).show();
                return false;
            }

            // The ?fechar marker anywhere in the URL closes the hosting activity.
            if (url.contains("?fechar")) {
                ((Activity) ctx).finish();
                return true;
            }

            // Plan markers only change banner state; routing continues below. A URL with none of
            // them leaves is_gratis unchanged.
            if (url.contains("banner=GRATIS") || url.contains("plano=GRATIS")) {
                ads.loadBanner(ctx);
                is_gratis = true;
            } else {
                if (url.contains("banner=LIGHT") || url.contains("plano=LIGHT")) {
                    ads.destroyBanner(ctx);
                    is_gratis = false;
                } else {
                    if (url.contains("banner=PREMIUM") || url.contains("plano=PREMIUM")) {
                        ads.destroyBanner(ctx); is_gratis = false;
                    }
                }
            }

            if (url.contains("market://")) {
                ((Activity) ctx).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else if (url.contains("?dlna=true")) {
                String castUrl = url.replace("?dlna=true", "");
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(castUrl), "video/*");
                i.setPackage("com.instantbits.cast.webvideo");
                i.putExtra("title", "IxnoRia");
                i.putExtra("secure_uri", true);
                // If the cast app is missing, the user is told and its store listing opens
                // instead. A failure there falls to the outer catch.
                try {
                    ((Activity) ctx).startActivity(i);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(ctx, "Para usar este recurso você precisa instalar o WebVideoCaster", Toast.LENGTH_SHORT).show();
                    i.setPackage(null);
                    Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.instantbits.cast.webvideo"));
                    ((Activity) ctx).startActivity(marketIntent);
                }
                return true;
            } else if (url.contains(".m3u") || url.contains(".mp4") || url.contains(".mpd") || url.contains(".ism") || url.contains("#PLAYER")) {
                // Removes the player marker before passing the URL to VideoActivity.
                String videoUrl = url.replace("#PLAYER", "");
                Intent i = new Intent(ctx, VideoActivity.class);
                i.putExtra("url", videoUrl);
                // The plan from the last plan marker decides whether VideoActivity receives sim or
                // nao for ads.
                if (is_gratis) {
                    i.putExtra("ads", "sim");
                } else {
                    i.putExtra("ads", "nao");
                }
                ((Activity) ctx).startActivity(i);
                return true;
            } else if (url.contains(".apk")) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                // Tries the fixed browser package first; if it is not installed, clearing the
                // package lets the system pick any handler.
                try {
                    ((Activity) ctx).startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    i.setPackage(null);
                    ((Activity) ctx).startActivity(i);
                }
                return true;
            } else if (url.contains("compartilhar://")) {
                // Consumed with no action, so the WebView does not navigate.
                return true;
            } else if (url.contains("cadastro://")) {
                String urlAux = url.replace("cadastro://", "https://");
                String textMsg = "Voce recebeu um convite para se cadastrar no IxnoRia.\n\nAcesse o link a seguir para realizar seu cadastro: "+urlAux;
                Toast.makeText(ctx, "Atenção: O link compartilhado é válido apenas para 1 cadastro por cada convite gerado.", Toast.LENGTH_LONG).show();
                outros.shareInfo(ctx, textMsg, "Convite para cadastro - IxnoRia");
                return true;
            } else if (url.contains("LINK_EXTERNO")) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                try {
                    ((Activity) ctx).startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    i.setPackage(null);
                    ((Activity) ctx).startActivity(i);
                }
                return true;
            } else if (url.contains("mailto:")) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                // The subject carries whatever follows mailto: in the URL, while the recipient
                // address is fixed.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Suporte - Aplicativo - " + url.replace("mailto:", ""));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contato@helpdesk.example"});
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Escreva abaixo qual a sua dúvida ou problema que retornaremos o mais breve possível \n\n\n(Atenção: Não damos suporte para problemas com espelhamento de tela devido diversas incompatibilidades existentes em smartvs): \n\n\n");
                ((Activity) ctx).startActivity(Intent.createChooser(emailIntent, "Enviar email com:"));
                return true;
            } else if (isInternalUrl(url)) {
                // Internal pages are loaded in the WebView with device and ad identifiers as headers
                extraHeaders.put("appversion", "6.7");
                extraHeaders.put("androidid", android_id);
                extraHeaders.put("macaddr", mac_addr);
                // Keys never stored come back as empty strings from SharedPrefs.getValue, so every
                // header is sent even before values exist.
                extraHeaders.put("fcmtoken", sharedPrefs.getValue(ctx, PREF_NAME));
                extraHeaders.put("RAYAPP", sharedPrefs.getValue(ctx, "RAY_APP"));
                extraHeaders.put("RAYSERVER", sharedPrefs.getValue(ctx, "RAY_SERVER"));
                extraHeaders.put("RAY-VIDEODELIVERY", sharedPrefs.getValue(ctx, "RAY_VIDEODELIVERY"));
                extraHeaders.put("RAY-SPEEDCF", sharedPrefs.getValue(ctx, "RAY_SPEEDCF"));
                extraHeaders.put("AD-PUBID", Ads.ca_app_pub);
                extraHeaders.put("AD-BANID", Ads.banner_id);
                extraHeaders.put("AD-INTID", Ads.int_id);
                extraHeaders.put("AD-REWID", Ads.rew_id);
                // The installer name can be null, for example on a sideloaded install; HashMap
                // accepts a null value.
                extraHeaders.put("INST", this.ctx.getPackageManager().getInstallerPackageName(this.ctx.getPackageName()));
                view.loadUrl(url, extraHeaders);
                return true;
            } else {
                // Any other URL leaves the app through the same fixed-browser-then-any-handler
                // fallback.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                try {
                    ((Activity) ctx).startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    i.setPackage(null);
                    ((Activity) ctx).startActivity(i);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx, "Não foi possível abrir o link.", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    private static boolean isInternalUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return path != null && path.startsWith("/android_asset/");
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device language.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("streamhub.example") || host.endsWith(".streamhub.example")
                || host.equals("sportsapp.example") || host.endsWith(".sportsapp.example")
                || host.equals("mercadopago.com") || host.endsWith(".mercadopago.com")
                || host.matches("(.+\\.)?mercado(pago|livre|libre)\\.com(\\.[a-z]{2})?")
                || host.matches("192\\.168\\.\\d{1,3}\\.\\d{1,3}");
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Writes console text with its source and line to the debug log.
     */
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Log.d("scp", message + " -- From line " + lineNumber + " of " + sourceID);

    }

    public void onPageFinished(WebView view, String url) {
        // Flushes cookies to persistent storage once each page finishes loading.
        CookieSyncManager.getInstance().sync();
    }

}
