package com.quasavex.achievement.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs each request on its own thread and hands the body to the listener on that thread.
 */
public class HttpUtils {

    public interface HttpCallbackStringListener {
        /** The body of a 2xx answer. */
        void onSuccess(String result);

        /** The body (or the failure's text) and the HTTP status, -1 when no answer came. */
        void onError(String errorInfo, int code);
    }

    public static void doGetAsyn(final String url, final HttpCallbackStringListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, null, listener);
            }
        }).start();
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body.
     */
    public static void doPostAsyn(final String url, final Map params, final HttpCallbackStringListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, params, listener);
            }
        }).start();
    }

    private static void request(String url, Map params, HttpCallbackStringListener listener) {
        int code = -1;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Object key : params.keySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            code = conn.getResponseCode();
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            body = in == null ? null : read(in);
            conn.disconnect();
        } catch (Exception e) {
            listener.onError(e.toString(), code);
            return;
        }
        if (code >= 200 && code < 300) {
            listener.onSuccess(body);
        } else {
            listener.onError(body, code);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int read;
        while ((read = in.read(buff)) > 0) {
            bytes.write(buff, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
