package com.syrilio.android.client.ui.book;

import com.sun.net.httpserver.HttpServer;
import com.syrilio.android.client.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server on 127.0.0.1 for the reading screens' tests: it answers each path with the JSON given
 * for it (404 for others) and keeps the requests it saw; the server setting points the app at it.
 */
public class ReadServer {

    private final HttpServer server;
    private final Map<String, String> answers = new HashMap<String, String>();
    public final List<String> requests = new ArrayList<String>();

    public ReadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(path + "?" + exchange.getRequestURI().getRawQuery() + " " + body);
            }
            String json = answers.get(path);
            byte[] out = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(json == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(out);
            }
        });
        server.start();
        System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public ReadServer answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    public void stop() {
        System.clearProperty(OkHttpClientManager.SERVER_PROPERTY);
        server.stop(0);
    }
}
