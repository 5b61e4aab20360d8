package com.syrilio.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The app's servers for a test: a server on 127.0.0.1 that answers each path with the JSON the
 * test gives it (404 for others) and records what it was sent. The HTTP layer's server setting
 * points at it while it runs.
 */
public class TestServer {
    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /** Each request as "METHOD path?query" followed by a line with its body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + read(exchange.getRequestBody()));
            String reply = replies.get(path);
            int status = reply == null ? 404 : statuses.getOrDefault(path, 200);
            byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("syrilio.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Answers requests to the path (e.g. "/api/shop/info") with this JSON. */
    public TestServer reply(String path, String json) {
        replies.put(path, json);
        return this;
    }

    /** Answers requests to the path with this HTTP status and body. */
    public TestServer fail(String path, int status) {
        replies.put(path, "{}");
        statuses.put(path, status);
        return this;
    }

    /** The requests made so far whose first line contains the text. */
    public String request(String text) {
        for (String request : requests) {
            if (request.split("\n", 2)[0].contains(text)) {
                return request;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("syrilio.server");
    }

    /** Runs the main looper until the condition holds (replies reach the screens there). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
