/*
 * Every call ends in send. It queues the work on a shared pool, writes the body as UTF-8, reads
 * the answer and posts exactly one callback to the main looper. post builds a form body,
 * postHeaderRawJSON builds a JSON body, and sendLog prefixes the root URL before calling post.
 * Nothing is retried.
 */
package vng.com.gtsdk.core.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vng.com.gtsdk.core.helper.Utils;

/**
 * The SDK's HTTP calls: sent on a background thread, answered on the main thread. A 2xx answer with
 * a JSON object is a success; anything else fails with the answer's "message", or the status or
 * error text.
 */
public class Request {
    /**
     * A cached pool reuses idle threads and makes a new one whenever all are busy, so concurrent
     * calls never wait behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** A form-encoded POST. */
    public static void post(String url, Map<String, String> data, RequestListener listener) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : data.entrySet()) {
                // Fields are joined with '&' in the map's iteration order and URL-encoded as
                // UTF-8, so {"a": "x y"} becomes a=x+y. A null value is sent as the text "null".
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        send(url, null, "application/x-www-form-urlencoded", form.toString(), listener);
    }

    /** A POST of the data as one JSON object, with the headers. */
    public static void postHeaderRawJSON(String url, Map<String, String> headers, Map<String, String> data, RequestListener listener) {
        // Each map value becomes a JSON string member. The headers are set after Content-Type, so
        // a Content-Type entry among them replaces the JSON one.
        send(url, headers, "application/json", new JSONObject(data).toString(), listener);
    }

    /** A form POST to the SDK server's path. */
    public static void sendLog(String path, Map<String, String> data, RequestListener listener) {
        // The path is appended to the root URL as it is, with no separator added.
        post(Utils.getRootURL() + path, data, listener);
    }

    private static void send(String url, Map<String, String> headers, String type, String body, RequestListener listener) {
        executor.execute(() -> {
            JSONObject json = null;
            String message;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // A stalled connect or read fails the call after 15 s, with the timeout
                // exception's text as the message.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type + "; charset=UTF-8");
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                // Codes of 400 and up carry their body on the error stream, which can be null. The
                // null check below then leaves the body empty.
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                }
                String text = bytes.toString("UTF-8");
                // A JSON "message" replaces the status text. A 404 with {"message":"not found"}
                // fails with "not found"; a 500 with an HTML page fails with "HTTP 500".
                message = "HTTP " + code;
                try {
                    JSONObject answer = new JSONObject(text);
                    message = answer.optString("message", message);
                    // A 2xx whose JSON also has "message" is still a success. A 3xx, though read
                    // from the input stream, still fails.
                    if (code >= 200 && code < 300) {
                        json = answer;
                    }
                } catch (Exception notJson) {
                    // message stays the status
                }
            } catch (Exception e) {
                // A malformed URL and any I/O error or timeout end here.
                message = e.toString();
            }
            final JSONObject result = json;
            final String error = message;
            // The listener runs on the UI thread only after the worker has finished all of its
            // I/O.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    listener.success(result);
                } else {
                    listener.fail(new Error(error));
                }
            });
        });
    }
}
