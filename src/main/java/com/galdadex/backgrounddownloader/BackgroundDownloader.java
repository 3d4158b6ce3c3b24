/*
 * Holds process-wide static state: a map from download id to its record, and a map from URL to the
 * delegates wanting progress for that URL. downloadFiles stores a record and enqueues a one-time
 * WorkManager job carrying the id, or only adds a listener if the id is already known; the worker
 * later looks the record up. A lazily built OkHttp client wraps each network response body so
 * every read reports cumulative bytes to the delegates registered for the request URL. init must
 * run first, since the enqueue uses the stored context.
 */
package com.galdadex.backgrounddownloader;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public final class BackgroundDownloader {
    /**
     * Built on the first getHttpClient call and shared by every worker afterwards.
     */
    private static OkHttpClient httpClient;
    /**
     * Holds a list per URL, so several workers fetching the same URL can all receive its progress.
     */
    private static final HashMap<String, LinkedList<HttpRequestDelegate>> httpRequestsDelegates = new HashMap<>();

    private static final HashMap<String, BackgroundDownload> backgroundDownloads = new HashMap<>();

    private static Context context;

    private BackgroundDownloader() {}

    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                        final Response originalResponse = chain.proceed(chain.request());
                        final String requestUrl = originalResponse.request().url().toString();

                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                                    @Override
                                    public void update(long bytesRead, long contentLength, boolean done) {
                                        // Delegates are looked up on every update, so a delegate
                                        // removed after completion stops receiving calls.
                                        LinkedList<HttpRequestDelegate> delegates = getHttpRequestDelegates(requestUrl);
                                        if (delegates != null) {
                                            for (HttpRequestDelegate delegate : delegates) {
                                                delegate.onProgress(requestUrl, bytesRead, contentLength);
                                        }
                                    }
                                }
                            }))
                            .build();
                    }
                ).build();
        }
        return httpClient;
    }

    public static void addHttpRequestDelegate(String url, HttpRequestDelegate delegate) {
        LinkedList<HttpRequestDelegate> delegates = httpRequestsDelegates.get(url);
        // The first registration for a URL creates its list.
        if (delegates == null) {
            delegates = new LinkedList<>();
            httpRequestsDelegates.put(url, delegates);
        }
        delegates.add(delegate);
    }

    public static void removeHttpRequestDelegate(String url, HttpRequestDelegate delegate) {
        LinkedList<HttpRequestDelegate> delegates = httpRequestsDelegates.get(url);
        if (delegates != null) {
            delegates.remove(delegate);
            // An empty list is dropped so the map does not keep finished URLs.
            if (delegates.size() == 0) {
                httpRequestsDelegates.remove(url);
            }
        }
    }

    public static LinkedList<HttpRequestDelegate> getHttpRequestDelegates(String url) {
        return httpRequestsDelegates.get(url);
    }

    public static BackgroundDownload getBackgroundDownload(String downloadId) {
        return backgroundDownloads.get(downloadId);
    }

    public static BackgroundDownload removeBackgroundDownload(String downloadId) {
        return backgroundDownloads.remove(downloadId);
    }

    public static void init(Context context) {
        Log.println(Log.INFO, "Galdadex", "BackgroundDownloader init");

        // Stored for WorkManager.getInstance in downloadFiles.
        BackgroundDownloader.context = context;
    }

    public static void downloadFiles(File[] files, DownloadDelegateProxy delegateProxy, String downloadId) {
        Log.println(Log.INFO, "Galdadex", "downloadFiles with download id, files: " + ((files != null) ? files.length : "undefined"));

        BackgroundDownload existingDownloadRequest = getBackgroundDownload(downloadId);
        // A known id joins the running download. The files argument is then ignored, and a null
        // proxy is added as is.
        if (existingDownloadRequest != null) {
            existingDownloadRequest.delegateProxies.add(delegateProxy);
        }
        else {
            BackgroundDownload backgroundDownload = new BackgroundDownload(files, delegateProxy);
            // The record is stored before the work is enqueued, so the worker can find it by id.
            backgroundDownloads.put(downloadId, backgroundDownload);
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BackgroundDownloadWorker.class)
                    .setInputData(new Data.Builder().putString(BackgroundDownloadWorker.DownloadIdKey, downloadId).build())
                    .build();
            // The job only receives the id; files and listeners reach the worker through the
            // static map.
            WorkManager.getInstance(context).enqueue(workRequest);
        }
    }

    /**
     * done is true on the read that returns end of stream.
     */
    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Forwards size and type to the wrapped body and counts bytes as its source is read.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public BufferedSource source() {
            // Built once so repeated source calls share one stream and one running count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // End of stream adds nothing. Reads of 4096, then 1000, then -1 report 4096,
                    // 5096 and 5096, with done set on the last.
                    totalBytesRead += (bytesRead != -1L) ? bytesRead : 0L;
                    // The length is that of the wrapped body and is -1 when unknown.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L);
                    return bytesRead;
                }
            };
        }
    }
}
