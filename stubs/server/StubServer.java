// Stand-in for the app's servers, which can't be had here: a small HTTP server on 127.0.0.1
// (the JDK's com.sun.net.httpserver) that answers each request path with the JSON file kept for
// that path beside this file (GET or POST /today/view answers stubs/server/today/view.json; the
// query is not looked at) and with 404 for a path it has no file for. The start (LaunchApp)
// points the HTTP layer's server setting, the system property syrilio.server, at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StubServer {

    private final HttpServer server;
    private final File root;
    /** Each request answered, as "METHOD /path status", in the order they came. */
    private final List<String> log = new ArrayList<String>();

    private StubServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /** Starts a server on a free port of 127.0.0.1 that answers from the files under root. */
    public static StubServer start(File root) throws IOException {
        StubServer stub = new StubServer(root);
        stub.server.start();
        return stub;
    }

    /** The address to put in syrilio.server, e.g. http://127.0.0.1:43210. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        while (in.read(buf) != -1) {
            // a form or upload body is read and not looked at
        }
        String path = exchange.getRequestURI().getPath();
        File file = fileFor(path);
        int status = file != null ? 200 : 404;
        synchronized (log) {
            log.add(exchange.getRequestMethod() + " " + path + " " + status);
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The file kept for a path, or null when there is none (or the path leaves the root). */
    private File fileFor(String path) throws IOException {
        if (path == null || path.length() <= 1) {
            return null;
        }
        File file = new File(root, path.substring(1) + ".json").getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            return null;
        }
        return file;
    }
}
