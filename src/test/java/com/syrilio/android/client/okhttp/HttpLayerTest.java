/*
 * Drives the client's request builders and callback types end to end against an embedded JDK
 * HttpServer, asserting both what reached the wire and what each callback received. The server
 * handler records every request into seen as method with path and query, Content-Type, and body.
 * It answers with the canned JSON, with 20000 zero bytes for paths ending in .apk, or with status
 * 500 for paths under /fail. Callbacks append to got through got(), which marks any call not made
 * on the main looper, and waitFor() pumps that looper so queued deliveries run before the
 * assertions. startServer and stopServer set and clear the server property around each test.
 */
package com.syrilio.android.client.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.params.FormParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * The HTTP layer as the screens use it, against a server on 127.0.0.1 that the test starts; the
 * screens' URLs name hosts that can't be had, so the server setting points them at it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /**
     * The body sent for every path not ending in .apk, the 500 replies included; its body.total of
     * 2 is what the JSONObject callback reads back.
     */
    private static final String JSON = "{\"status\":\"200\",\"body\":{\"total\":2}}";

    private HttpServer server;
    /** What the server saw: method, path?query, content type, body. */
    private final List<String> seen = new ArrayList<>();
    /** What the callbacks got, each with whether it came on the main looper. */
    private final List<String> got = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back at the end of this method to build
        // the server property; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole request body is drained before replying, so form and multipart payloads
            // are recorded complete.
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            // The handler runs on the server's own thread while the tests read seen from theirs,
            // so additions are made under the list's lock.
            synchronized (seen) {
                // getFirst yields null when no Content-Type was sent, and string concatenation
                // writes it as "null", which is why the GET test expects a middle line of null.
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                        + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                        + body.toString("UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            // For /app/new.apk the reply is 20000 zero bytes; every other path gets the JSON.
            byte[] out = path.endsWith(".apk") ? new byte[20000] : JSON.getBytes(StandardCharsets.UTF_8);
            // Passing the exact length sends a fixed Content-Length, which is the total the
            // download test sees in inProgress.
            exchange.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // Client calls made after this point are expected to reach this server, whatever host
        // their URL names.
        System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared so that later code goes back to the URLs as written.
        System.clearProperty(OkHttpClientManager.SERVER_PROPERTY);
        server.stop(0);
    }

    private void got(String what) {
        // The suffix makes the exact-string assertions fail for any callback delivered off the
        // main looper, and shows where it ran.
        got.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " OFF THE MAIN LOOPER"));
    }

    /** Runs the main looper until the callbacks have reported n times. */
    private void waitFor(int n) throws InterruptedException {
        // Bounded at 1000 rounds of idle plus a 5 ms sleep, about five seconds, after which the
        // count assertion prints the callbacks seen so far.
        for (int i = 0; i < 1000 && got.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(got.toString(), n, got.size());
    }

    @Test
    public void getPutsParametersInTheQueryOfTheSetServer() throws Exception {
        OkHttpClientManager.getBuilder()
                .addParam("page", "1")
                .addParam("keyword", "a b")
                .url("http://api.service.example/book/list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        got("onError " + e);
                    }

                    @Override
                    public void onResponse(String response) {
                        got("onResponse " + response);
                    }
                });
        waitFor(1);
        assertEquals("onResponse " + JSON, got.get(0));
        // The space in a b is sent as %20 and the parameters keep the order they were added in; a
        // GET carries no Content-Type and an empty body.
        assertEquals("GET /book/list?page=1&keyword=a%20b\nnull\n", seen.get(0));
    }

    @Test
    public void postSendsAFormWithRepeatedPairs() throws Exception {
        // The map value is an Integer, and the expected body shows it sent as type=2.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 2);
        RequestBuilder2 builder = HttpClient.post();
        builder.url("http://api.media-app.example/wemedia/batch-delete");
        builder.setParams(params);
        // Going by the expected body, a Header given to this builder is sent as a form pair rather
        // than an HTTP header, and both wemediaIds pairs survive in order, 7 then 9.
        builder.addHeader(new Header("wemediaIds", "7"));
        builder.addParam(new FormParam("wemediaIds", "9"));
        builder.build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                got("onFailure " + e);
            }

            @Override
            public void onSuccess(String response) {
                got("onSuccess " + response);
            }
        });
        waitFor(1);
        assertEquals("onSuccess " + JSON, got.get(0));
        assertEquals("POST /wemedia/batch-delete\napplication/x-www-form-urlencoded\ntype=2&wemediaIds=7&wemediaIds=9",
                seen.get(0));
    }

    @Test
    public void postWithAFileSendsAMultipartForm() throws Exception {
        File file = File.createTempFile("cover", ".jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        OkHttpClientManager.postBuilder()
                .addParam("wemediaId", "5")
                .addFile("coverImg", "cover.jpg", file)
                .url("http://api.media.example/wemedia/update-cover")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        got("onError " + e);
                    }

                    @Override
                    public void onSuccess(String response) {
                        got("onSuccess");
                    }
                });
        waitFor(1);
        assertEquals("onSuccess", got.get(0));
        // A limit of 3 keeps the multipart body, which contains newlines, whole in the third
        // element.
        String[] request = seen.get(0).split("\n", 3);
        assertEquals("POST /wemedia/update-cover", request[0]);
        assertTrue(request[1], request[1].startsWith("multipart/form-data; boundary="));
        // The text part carries a Content-Length of 1 for the single character 5, and the file
        // part is typed image/jpeg from its .jpg name with a Content-Length of 8 for the eight
        // bytes of JPEGDATA.
        assertTrue(request[2], request[2].contains("name=\"wemediaId\"\r\nContent-Length: 1\r\n\r\n5\r\n"));
        assertTrue(request[2], request[2].contains(
                "name=\"coverImg\"; filename=\"cover.jpg\"\r\nContent-Type: image/jpeg\r\nContent-Length: 8\r\n\r\nJPEGDATA\r\n"));
    }

    @Test
    public void fileCallbackSavesTheDownloadWithProgress() throws Exception {
        // The apk directory is not created here, so the saved file at the end also shows the
        // callback making the directory.
        final File dir = new File(Files.createTempDirectory("download").toFile(), "apk");
        final List<Float> progress = new ArrayList<>();
        OkHttpClientManager.getBuilder().url("http://cdn.service.example/app/new.apk").build()
                .enqueue(new FileCallback(dir.getPath(), "new.apk") {
                    @Override
                    public void inProgress(float fraction, long total) {
                        progress.add(fraction);
                        // The total is the 20000 bytes the server declares for .apk paths.
                        assertEquals(20000, total);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        got("onFailure " + e);
                    }

                    @Override
                    public void onResponse(File file) {
                        got("onResponse " + file);
                    }
                });
        waitFor(1);
        File file = new File(dir, "new.apk");
        assertEquals("onResponse " + file, got.get(0));
        assertEquals(20000, file.length());
        // The last progress report must be exactly 1.0, so the download ends reported as complete.
        assertEquals(1.0f, progress.get(progress.size() - 1), 0f);
    }

    /** Every pairing that the screens override is reached, on the main looper. */
    @Test
    public void eachCallbackGetsTheBodyOnTheMainLooper() throws Exception {
        List<Callback<?>> callbacks = new ArrayList<>();
        callbacks.add(new StringCallback() {
            @Override
            public void sendFailure(Call call, Exception e) {
                got("sendFailure");
            }

            @Override
            public void sendSuccess(String response) {
                got("sendSuccess " + response);
            }
        });
        callbacks.add(new Callback.StringCallback() {
            @Override
            public void onResponse(String response) {
                got("Callback.StringCallback " + response);
            }
        });
        callbacks.add(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                got("HttpCallback " + response);
            }
        });
        callbacks.add(new com.syrilio.android.client.okhttp.callback.Callback() {
            @Override
            public void onFailed(Call call, IOException e) {
                got("onFailed");
            }

            @Override
            public void onGetResponse(String response) {
                got("onGetResponse " + response);
            }
        });
        callbacks.add(new com.syrilio.android.client.okhttp.callback.OkHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                got("onFailure");
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Reads body.total from the parsed JSON, so the expected entry is OkHttpCallback
                // 2.
                got("OkHttpCallback " + response.optJSONObject("body").optInt("total"));
            }
        });
        callbacks.add(new com.syrilio.android.client.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                got("onError");
            }

            @Override
            public void onResponse(String response, int id) {
                // The expected entry shows an id of 0 for this request.
                got("onResponse " + id + " " + response);
            }
        });
        callbacks.add(new com.syrilio.android.client.okhttp.callback.StringHttpTransaction() {
            @Override
            public void onSuccess(String content, HttpInfo info) {
                got("StringHttpTransaction " + content);
            }

            @Override
            protected void onFailure(HttpException exception) {
                got("onFailure");
            }
        });
        // Requests go out one at a time and each waits for one more entry, so got ends in the
        // list's order with one entry per callback.
        for (Callback<?> callback : callbacks) {
            OkHttpClientManager.get().url("http://api.service.example/list").build().execute(callback);
            waitFor(got.size() + 1);
        }
        assertEquals("[sendSuccess " + JSON + ", Callback.StringCallback " + JSON + ", HttpCallback " + JSON
                + ", onGetResponse " + JSON + ", OkHttpCallback 2, onResponse 0 " + JSON
                + ", StringHttpTransaction " + JSON + "]", got.toString());
    }

    @Test
    public void http500AndServerDownReachTheErrorMethods() throws Exception {
        HttpClient.get().url("http://api.service.example/fail").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                got("onError " + e.getMessage());
            }
        });
        waitFor(1);
        // The message tested is the one the client builds from the 500 status line.
        assertEquals("onError HTTP 500 Internal Server Error", got.get(0));

        // Left unset, the URL goes out as written: here to a port where nothing listens.
        System.clearProperty(OkHttpClientManager.SERVER_PROPERTY);
        int closedPort;
        // Binding to port 0 and closing the socket at the end of the try leaves a port that was
        // just free, so the connection is refused with ConnectException.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // A one-element array lets the anonymous callback hand the failed call back to the test.
        final Call[] failed = new Call[1];
        OkHttpClientManager.postBuilder().addParam("a", "1").url("http://127.0.0.1:" + closedPort + "/x").build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        failed[0] = call;
                        got("onFailure " + e.getClass().getSimpleName());
                    }
                });
        // Two, because the 500 case already left one entry in got.
        waitFor(2);
        assertEquals("onFailure ConnectException", got.get(1));
        assertNotNull(failed[0]);
        // The failed call still names the closed port, showing that with the property unset the
        // URL is not redirected.
        assertEquals(closedPort, failed[0].request().url().port());
    }
}
