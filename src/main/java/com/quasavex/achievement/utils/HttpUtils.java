package com.quasavex.achievement.utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends each request on OkHttp's threads and hands the body to the listener there.
 */
public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public interface HttpCallbackStringListener {
        /** The body of a 2xx answer. */
        void onSuccess(String result);

        /** The body (or the failure's text) and the HTTP status, -1 when no answer came. */
        void onError(String errorInfo, int code);
    }

    public static void doGetAsyn(String url, HttpCallbackStringListener listener) {
        send(url, null, listener);
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body.
     */
    public static void doPostAsyn(String url, Map params, HttpCallbackStringListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (Object key : params.keySet()) {
            form.add(String.valueOf(key), String.valueOf(params.get(key)));
        }
        send(url, form.build(), listener);
    }

    /**
     * A URL that can't be parsed, such as one without a server address, is reported through
     * onError like a failed request.
     */
    private static void send(String url, RequestBody body, final HttpCallbackStringListener listener) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            request = (body == null ? builder : builder.post(body)).build();
        } catch (IllegalArgumentException e) {
            listener.onError(e.toString(), -1);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.toString(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                if (response.isSuccessful()) {
                    listener.onSuccess(text);
                } else {
                    listener.onError(text, response.code());
                }
            }
        });
    }
}
