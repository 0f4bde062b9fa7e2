/*
 * Builds a GET URL from a base URL and a parameter map, then sends it on a fresh thread. The only
 * thing read from the answer is the status code, which is wrapped in an `HttpResponse` and passed
 * to the callback on that same thread.
 */
package com.ly.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends GET requests on a background thread and hands the answer to a callback there.
 */
public class HttpClient {
    public interface HttpCallback {
        void onRequestFinish(HttpResponse httpResponse);
    }

    /** A failed connection answers code -1. */
    public void getAsync(final String url, final Map<String, String> params, final HttpCallback callback) {
        // Each call starts its own thread, and the callback runs there, not on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when an `IOException` comes before a status is read.
                int code = -1;
                try {
                    // A '?' is always appended, and every pair ends with '&', so the last '&' is
                    // left trailing; an empty map gives "url?".
                    StringBuilder query = new StringBuilder(url).append('?');
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // A null value is sent as an empty one; for example, "idfa=".
                        String value = param.getValue() == null ? "" : param.getValue();
                        query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(value, "UTF-8")).append('&');
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
                    // `getResponseCode` is what actually sends the request and waits for the
                    // status.
                    code = connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after both success and `IOException`, so the callback hears about failed
                // connections too.
                callback.onRequestFinish(new HttpResponse(code));
            }
        }).start();
    }
}
