/*
 * Performs blocking HTTP GET and form-encoded POST with HttpURLConnection and wraps them for
 * asynchronous use. fetch makes the request on the calling thread; get and post queue it on a
 * fixed pool of three daemon workers and post the UTF-8 body or the IOException back to the main
 * thread through UIHandler, where the AsyncCallback runs. Every URL passes through rewrite first,
 * so one system property can redirect all requests to another server.
 */
package com.prisalor.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GET and POST requests, run on a small pool of worker threads. Every URL goes through
 * {@link #rewrite(String)}, so the prisalor.server setting applies to all of them.
 */
public class HttpUtils {

    /**
     * At most three requests run at once; further ones wait in the pool's queue.
     */
    private static final int WORKERS = 3;
    /**
     * Milliseconds, applied separately to connecting and to reading, so a stalled phase fails with
     * an IOException after about 20 seconds.
     */
    private static final int TIMEOUT = 20000;

    private final ExecutorService workers = Executors.newFixedThreadPool(WORKERS, new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "http-worker");
            // Daemon threads do not keep the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * With the system property prisalor.server set (e.g. http://127.0.0.1:8765), the URL's scheme,
     * host and port are replaced by it; path and query are kept.
     */
    public static String rewrite(String url) throws IOException {
        String server = System.getProperty("prisalor.server");
        // An unset or empty property leaves the URL unchanged.
        if (server == null || server.length() == 0) {
            return url;
        }
        URL base = new URL(server);
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), new URL(url).getFile()).toString();
    }

    public void execute(Runnable task) {
        workers.execute(task);
    }

    public void get(String url, AsyncCallback<String> callback) {
        request(url, null, callback);
    }

    public void post(String url, Map<String, String> params, AsyncCallback<String> callback) {
        request(url, params, callback);
    }

    /**
     * Reads the body of url: a GET when params is null, else a form-encoded POST of params.
     */
    public byte[] fetch(String url, Map<String, String> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(rewrite(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Null params means GET; an empty map still sends a POST, with an empty body.
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Keys and values are URL-encoded as UTF-8, and a null value becomes an empty
                    // string, so {name=null} is sent as name=.
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws an IOException here for error statuses, so callers see
            // those as failures rather than as bodies.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toByteArray();
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }

    private void request(final String url, final Map<String, String> params, final AsyncCallback<String> callback) {
        workers.execute(new Runnable() {
            public void run() {
                try {
                    // The body is decoded on the worker thread; only the callback call moves to
                    // the main thread.
                    final String body = new String(fetch(url, params), "UTF-8");
                    UIHandler.get().post(new Runnable() {
                        public void run() {
                            callback.onResult(body);
                        }
                    });
                } catch (final IOException e) {
                    // The callback gets the URL as passed in, not the rewritten one.
                    UIHandler.get().post(new Runnable() {
                        public void run() {
                            callback.onError(url, e);
                        }
                    });
                }
            }
        });
    }
}
