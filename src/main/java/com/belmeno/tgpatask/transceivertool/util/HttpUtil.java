/*
 * Sends one request per call on a fresh HttpURLConnection, using the per-instance timeouts, and
 * turns every failure into null after logging it. get and post differ only in whether a body is
 * given; request writes the body, checks the status and reads the whole answer.
 */
package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** GET and POST (JSON) over HTTP(S): the body of a 2xx answer, null for any other answer or error. */
public class HttpUtil {
    /**
     * Timeouts are in milliseconds; a setter changes only requests made after it.
     */
    private int mConnectTimeout = 10000;
    private int mReadTimeout = 10000;

    public void setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.mReadTimeout = readTimeout;
    }

    public String get(String url) {
        return request(url, null);
    }

    public String post(String url, String jsonBody) {
        return request(url, jsonBody);
    }

    private String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            // A body makes the call a POST; without one the connection keeps its default GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Only 2xx counts: anything outside 200..299, such as 304 or 500, returns null without
            // reading the body.
            if (code < 200 || code > 299) {
                LogUtil.e(ConfigConsts.LOG_TAG, url + " answered " + code);
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            // A 204 with no body gives an empty string, not null, so callers can tell an empty
            // answer from a failure.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, url + " failed: " + e);
            return null;
        } finally {
            // Disconnect runs on every path, the early null returns included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
