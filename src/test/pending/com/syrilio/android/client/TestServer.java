package com.syrilio.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on 127.0.0.1 for the screens' tests: it answers each path with the JSON the test set
 * for it ("{}" otherwise) and keeps what it was asked ("METHOD /path?query body", decoded). The
 * HTTP layer's server setting points the screens' requests at it while it runs.
 */
public class TestServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(URLDecoder.decode(exchange.getRequestMethod() + " " + path
                    + (query == null ? "" : "?" + query) + " " + body.toString("UTF-8"), "UTF-8"));
            byte[] answer = answers.getOrDefault(path, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("syrilio.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public TestServer answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    /** The request to path, or null. */
    public String request(String path) {
        for (String r : requests) {
            if (r.split(" ")[1].split("\\?")[0].equals(path)) {
                return r;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("syrilio.server");
    }

    /** The text of the latest toast (ToastUtils shows its text in a view of its own), or null. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        android.widget.TextView text = (android.widget.TextView) toast.getView().findViewById(R.id.toast_content);
        return text == null ? null : text.getText().toString();
    }

    /** The adapter a list shows, without the footer a list that loads more adds to it. */
    public static android.widget.ListAdapter rows(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Runs the main looper until the requests made so far have been answered (at most ms). */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
