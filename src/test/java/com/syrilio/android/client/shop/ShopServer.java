package com.syrilio.android.client.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;

import com.sun.net.httpserver.HttpServer;
import com.syrilio.android.client.okhttp.OkHttpClientManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

/**
 * A server on 127.0.0.1 for the shop screens' tests: it answers each path with the JSON the test
 * set for it and keeps what it was sent ("METHOD path?query body").
 */
final class ShopServer {

    private final HttpServer server;
    private final Map<String, String> replies = new HashMap<>();
    final List<String> seen = new ArrayList<>();

    ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
            }
            String reply;
            synchronized (replies) {
                reply = replies.get(exchange.getRequestURI().getPath());
            }
            byte[] out = (reply == null ? "{\"statusCode\":-1}" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    void reply(String path, String json) {
        synchronized (replies) {
            replies.put(path, json);
        }
    }

    /** The requests made so far to a path. */
    List<String> sentTo(String path) {
        List<String> out = new ArrayList<>();
        synchronized (seen) {
            for (String s : seen) {
                if (s.split(" ")[1].startsWith(path)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** Runs the main looper until the condition holds (or 5 s pass). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops answering, so the screens' requests are refused (the setting still points here). */
    void refuse() {
        server.stop(0);
    }

    /** The text of the last toast the app showed (its own toast view), or null. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    void stop() {
        server.stop(0);
        System.clearProperty(OkHttpClientManager.SERVER_PROPERTY);
    }
}
