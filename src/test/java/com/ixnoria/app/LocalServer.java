/*
 * Serves fixed bodies over HTTP on a loopback port the system picks, so tests can drive the app's
 * real network calls. Each request's headers are stored under its path, and a later request to the
 * same path overwrites them. waitFor lets a test poll for work done on other threads while it
 * keeps running the main looper's tasks.
 */
package com.ixnoria.app;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** A small HTTP server on 127.0.0.1: answers each path with its body, else 404, and keeps each request's headers. */
class LocalServer implements AutoCloseable {
    final Map<String, Headers> requests = new ConcurrentHashMap<>();
    private final HttpServer server;

    LocalServer(Map<String, String> bodies) throws IOException {
        // Port 0 lets the system choose the port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.put(exchange.getRequestURI().getPath(), exchange.getRequestHeaders());
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // Unknown paths get 404 with an empty body; the length must be sent before the bytes
            // are written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
