package com.syrilio.android.client.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.syrilio.android.client.okhttp.request.GetBuilder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP entry point: hands out request builders and holds the one client they run on.
 * <p>
 * The server setting: when the system property {@value #SERVER_PROPERTY} names a server
 * ("http://127.0.0.1:8080"), every request goes to that server's scheme, host and port, keeping
 * its own path and query. Left unset (or empty), URLs go out as written.
 */
public class OkHttpClientManager {

    public static final String SERVER_PROPERTY = "syrilio.server";

    private static OkHttpClient client;
    private static Handler mainHandler;

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        }
        return client;
    }

    /** Results and errors reach the callbacks through this handler, on the main looper. */
    static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static GetBuilder getBuilder() {
        return new GetBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static GetBuilder newRequest() {
        return new GetBuilder();
    }

    public static GetBuilder builder() {
        return new GetBuilder();
    }

    public static GetBuilder getSmallBuilder() {
        return new GetBuilder();
    }

    public static PostBuilder postBuilder() {
        return new PostBuilder();
    }

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static PostBuilder getPostBuilder() {
        return new PostBuilder();
    }

    public static PostBuilder getInstance() {
        return new PostBuilder();
    }

    /** Sends each request to the server that {@value #SERVER_PROPERTY} names, when it is set. */
    static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(SERVER_PROPERTY);
            if (server == null || server.isEmpty()) {
                return chain.proceed(request);
            }
            HttpUrl base = HttpUrl.parse(server);
            if (base == null) {
                throw new IOException("bad " + SERVER_PROPERTY + ": " + server);
            }
            HttpUrl url = request.url().newBuilder()
                    .scheme(base.scheme())
                    .host(base.host())
                    .port(base.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
