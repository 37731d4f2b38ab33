/*
 * Runs one GET of the given address on a new thread and reports once to the callback: a map of the
 * response's keys and values on success, or the exception's message on any failure. Both callback
 * methods run on that background thread, not on the caller's thread.
 */
package com.appsflyer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches a link's attribution on a background thread: the link's own address answers a JSON
 * object of strings.
 */
public class AttributionFetcher implements Runnable {
    public interface AttributionCallback {
        void onSuccess(Map<String, String> attribution);

        void onFailure(String error);
    }

    private final String url;
    private final AttributionCallback callback;

    public AttributionFetcher(String url, AttributionCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        Map<String, String> attribution = new HashMap<>();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An error status or an unreachable host makes this throw, so the fetch ends in
            // onFailure with that exception's message.
            try (InputStream is = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int len; (len = is.read(buffer)) > 0; )
                    body.write(buffer, 0, len);
            }
            // A body that is not a JSON object, including an empty body, throws here and takes the
            // failure path.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attribution.put(key, json.getString(key));
            }
        } catch (Exception e) {
            // The return skips onSuccess, so a failed fetch never reports both outcomes.
            callback.onFailure(e.getMessage());
            return;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // Reached only when nothing threw, and only after finally has disconnected.
        callback.onSuccess(attribution);
    }
}
