/*
 * Runs one queued download as a foreground job. It looks up the shared download record by id, then
 * keeps up to three HTTP requests in flight from a queue of files, polling every 100 ms until all
 * finish or one fails. Callbacks on the HTTP client's threads write each body to its local path,
 * store expiry and modification dates in a sidecar ".meta" file, and update shared counters under
 * a read-write lock. Progress arrives through onProgress from the client's interceptor. Errors set
 * a flag that ends the loop and are reported to every listener.
 */
package com.galdadex.backgrounddownloader;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class BackgroundDownloadWorker extends Worker implements HttpRequestDelegate {
    /**
     * Key of the input data entry that carries the download id; BackgroundDownloader.downloadFiles
     * puts the id under this same key.
     */
    public static String DownloadIdKey = "DownloadId";

    /**
     * These are volatile because HTTP callbacks set them on client threads while doWork reads them
     * in its polling loop.
     */
    private volatile boolean error = false;
    private volatile boolean isDone = false;
    private BackgroundDownload backgroundDownload = null;
    /**
     * Counts files still waiting in the queue, not yet handed to the HTTP client.
     */
    private int filesToDownloadCount = 0;
    /**
     * Counts requests started but not yet completed; the loop keeps this at 3 or below.
     */
    private int fileDownloadRequestCount = 0;
    /**
     * Sum of the expected sizes of all files, used as the denominator for progress; onProgress
     * grows it when a file arrived with size 0.
     */
    private long totalBytes = 0;
    /**
     * Sizes of completed files; onProgress adds the bytes of in-flight requests to this to get
     * overall progress.
     */
    private long downloadedFilesBytes = 0;
    /**
     * Keyed by remote URL, so a second file with the same URL replaces the first entry.
     */
    private final HashMap<String, FileDownloadRequest> fileDownloadRequests = new HashMap<>();
    /**
     * Guards the request map and the counters shared between doWork and the HTTP callbacks.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public BackgroundDownloadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NotNull
    @Override
    public Result doWork() {
        String downloadId = getInputData().getString(DownloadIdKey);
        // The record lives in BackgroundDownloader's static map. Without it there are no files and
        // no listeners, so the work fails at once.
        this.backgroundDownload = BackgroundDownloader.getBackgroundDownload(downloadId);
        if (this.backgroundDownload == null) {
            Log.println(Log.ERROR, "Galdadex", "Could not find background download with id: " + downloadId);
            return Result.failure();
        }
        Log.println(Log.INFO, "Galdadex", "Background download id: " + downloadId + ", start files to download: " + this.backgroundDownload.files.length);
        for (File file : this.backgroundDownload.files) {
            // Starts from the sizes the caller gave. A size of 0 adds nothing here and is filled
            // in from the response length during progress.
            totalBytes += file.size;
        }

        // The download id also serves as the notification channel id.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), downloadId)
                .setContentTitle("Notification.Title")
                .setSmallIcon(R.drawable.galdadex_logo)
                .setOngoing(true)
                .build();
        // Promotes the work to a foreground job with notification id 1, so the whole download runs
        // with the notification shown.
        setForegroundAsync(new ForegroundInfo(1, notification));

        // Copies into a LinkedList so poll takes files from the head in array order.
        LinkedList<File> filesToDownload = new LinkedList<>(Arrays.asList(this.backgroundDownload.files));
        filesToDownloadCount = filesToDownload.size();
        // An empty file array skips the loop, and the work ends in success with OnDone sent to the
        // listeners.
        isDone = filesToDownloadCount == 0;
        while (!isDone && !error) {
            // At most 3 requests run at the same time.
            while (fileDownloadRequestCount < 3 && filesToDownloadCount > 0 && !error) {
                File file;
                lock.writeLock().lock();
                try {
                    // Dequeueing and the counter updates happen under one write lock, so callbacks
                    // and onProgress never see a file counted in neither place.
                    file = filesToDownload.poll();
                    fileDownloadRequests.put(file.remoteUrl, new FileDownloadRequest(file));
                    --filesToDownloadCount;
                    ++fileDownloadRequestCount;
                    Log.println(Log.INFO, "Galdadex", "Start downloading: " + file.remoteUrl + ", requests: " + fileDownloadRequests.size() + ", to download: " + filesToDownload.size());
                }
                finally {
                    lock.writeLock().unlock();
                }

                // Any exception while building or enqueueing the request fails the whole work
                // immediately, without waiting for requests already in flight.
                try {
                    Request.Builder builder = new Request.Builder()
                            .url(file.remoteUrl)
                            .header("Cookie", file.signedCookies);

                    // The sidecar's stored Last-Modified value becomes If-Modified-Since, so an
                    // unchanged file can come back as 304 with no body.
                    FileMetadata fileMetadata = FileMetadata.FromFile(file.localPath + ".meta");
                    if (fileMetadata != null && fileMetadata.lastModificationDate != null && !fileMetadata.lastModificationDate.isEmpty()) {
                        builder.addHeader("If-Modified-Since", fileMetadata.lastModificationDate);
                    }

                    Request request = builder.build();

                    // Registration comes before enqueue, so progress updates from the interceptor
                    // for this URL reach this worker from the first read.
                    BackgroundDownloader.addHttpRequestDelegate(file.remoteUrl, this);

                    // Keeps a reference to the worker so the anonymous callback can unregister it.
                    final BackgroundDownloadWorker that = this;
                    BackgroundDownloader.getHttpClient().newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                            // Network-level failure, such as no connection; the delegate is
                            // unregistered and the error flag stops the polling loop.
                            String message = "Error downloading: " + call.request().url();
                            Log.println(Log.ERROR, "Galdadex", message);
                            e.printStackTrace();
                            BackgroundDownloader.removeHttpRequestDelegate(call.request().url().toString(), that);
                            notifyOnError(message);
                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                            String url = call.request().url().toString();
                            // Any 4xx or 5xx status counts as an error. Codes below 400, including
                            // 304, go on to the write branch. The response is still closed at the
                            // end.
                            if (response.code() >= 400) {
                                String message = "Error downloading: " + url + ", code: " + response.code();
                                Log.println(Log.ERROR, "Galdadex", message);
                                BackgroundDownloader.removeHttpRequestDelegate(url, that);
                                notifyOnError(message);
                            } else {
                                FileDownloadRequest fileDownloadRequest;
                                lock.readLock().lock();
                                try {
                                    // A read lock is enough for the lookup; the write lock is
                                    // taken later for the removal.
                                    fileDownloadRequest = fileDownloadRequests.get(url);
                                }
                                finally {
                                    lock.readLock().unlock();
                                }

                                // The key is the URL as OkHttp renders it, and it must equal the
                                // file's remoteUrl string for this lookup to find the entry.
                                if (fileDownloadRequest == null) {
                                    String message = "Could not find downloading file with url: " + url;
                                    Log.println(Log.ERROR, "Galdadex", message);
                                    notifyOnError(message);
                                } else {
                                    try {
                                        // The body here is the ProgressResponseBody set up by the
                                        // client, so each read below triggers onProgress.
                                        InputStream inStream = response.body().byteStream();

                                        byte[] buff = new byte[4096];

                                        // A 304 response has no body, so the local file is kept as it is.
                                        if (response.code() != 304) {
                                            // Create any necessary but nonexistent parent directories.
                                            new java.io.File(fileDownloadRequest.file.localPath).getParentFile().mkdirs();
                                            // Passing false truncates any existing file instead of
                                            // appending to it.
                                            try (FileOutputStream out = new FileOutputStream(fileDownloadRequest.file.localPath, false)) {
                                                int read = 0;
                                                // read returns -1 at end of stream, which ends the
                                                // loop.
                                                while ((read = inStream.read(buff)) > 0) {
                                                    out.write(buff, 0, read);
                                                }
                                            }
                                        }

                                        // One hour applies when no max-age value parses.
                                        // "max-age=600" and "max-age=600, private" both give 600.
                                        long maxAge = 3600;
                                        String cacheControl = response.headers().get("Cache-Control");
                                        if (cacheControl != null && cacheControl.contains("max-age")) {
                                            // Splitting "max-age=600, private" gives "" and "600,
                                            // private", and the comma split then yields "600". A
                                            // header containing max-age twice gives three parts
                                            // and keeps 3600.
                                            String[] cacheControlParts = cacheControl.split("max-age=");
                                            if (cacheControlParts != null && cacheControlParts.length == 2) {
                                                try {
                                                    // A non-numeric value, or one beyond int range,
                                                    // throws and leaves the one-hour default.
                                                    maxAge = Integer.parseInt(cacheControlParts[1].split(",")[0].trim());
                                                }
                                                catch (Exception e) {
                                                    Log.println(Log.WARN, "Galdadex", "Error parsing Cache-Control header max-age value from: " + cacheControlParts[1].trim());
                                                }
                                            }
                                        }
                                        // Get the date one maxAge from now.
                                        Calendar calendar = Calendar.getInstance();
                                        // For example, with max-age=600 this moves the calendar
                                        // ten minutes ahead of now.
                                        calendar.add(Calendar.SECOND, (int)maxAge);
                                        // HTTP date format (e.g. Thu, 29 Apr 2021 14:00:00 GMT), independent of the user's locale.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        // This date is rebuilt on every 200 or 304, so each
                                        // successful check pushes expiry forward by maxAge.
                                        String expirationDate = dateFormat.format(calendar.getTime());

                                        String lastModified = response.headers().get("Last-Modified");

                                        // The sidecar is read again after the body is written. On
                                        // a 304 its stored maxAge field is kept as it was; only
                                        // the two dates change.
                                        FileMetadata metadata = FileMetadata.FromFile(fileDownloadRequest.file.localPath + ".meta");
                                        if (response.code() == 304 && metadata != null) {
                                            metadata.expirationDate = expirationDate;
                                            // Supply the last modification date if valid, otherwise we're fine with the one retrieved from the metadata.
                                            if (lastModified != null && !lastModified.isEmpty()) {
                                                metadata.lastModificationDate = lastModified;
                                            }
                                            metadata.WriteFile();
                                            Log.println(Log.INFO, "Galdadex", "Not modified file: " + url + ", last modification date: " + metadata.lastModificationDate + ", expiration date: " + metadata.expirationDate + ", max age: " + metadata.maxAge);
                                        }
                                        else {
                                            // Covers a full download, and also a 304 with no
                                            // readable sidecar. lastModified may be null when the
                                            // server sent no Last-Modified header.
                                            metadata = new FileMetadata(fileDownloadRequest.file.localPath, lastModified, expirationDate, maxAge);
                                            metadata.WriteFile();
                                            Log.println(Log.INFO, "Galdadex", "Downloaded file: " + url + ", last modification date: " + metadata.lastModificationDate + ", expiration date: " + metadata.expirationDate + ", max age: " + metadata.maxAge);
                                        }

                                        // Completion bookkeeping: the entry leaves the map, so its
                                        // in-flight bytes stop counting and its size moves into
                                        // downloadedFilesBytes.
                                        lock.writeLock().lock();
                                        try {
                                            fileDownloadRequests.remove(fileDownloadRequest.file.remoteUrl);
                                            --fileDownloadRequestCount;
                                            // Adds the expected size, or the size onProgress
                                            // filled in, rather than the bytes actually written.
                                            downloadedFilesBytes += fileDownloadRequest.file.size;
                                        }
                                        finally {
                                            lock.writeLock().unlock();
                                        }
                                        BackgroundDownloader.removeHttpRequestDelegate(url, that);

                                        // The last completion removes the shared record and sets
                                        // isDone. doWork sees this on its next poll and sends
                                        // OnDone.
                                        if (fileDownloadRequestCount == 0 && filesToDownloadCount == 0) {
                                            BackgroundDownloader.removeBackgroundDownload(downloadId);
                                            isDone = true;
                                        }
                                    } catch (Exception e) {
                                        String message = "Error writing file: " + fileDownloadRequest.file.localPath;
                                        Log.println(Log.ERROR, "Galdadex", message + ", error: " + e);
                                        e.printStackTrace();
                                        BackgroundDownloader.removeHttpRequestDelegate(url, that);
                                        notifyOnError(message);
                                    }
                                }
                            }
                            // Releases the response for every outcome handled above.
                            response.close();
                        }
                    });
                } catch (Exception e) {
                    // Reached only for failures during setup, before the request is queued.
                    String message = "Error downloading file: " + file.remoteUrl;
                    Log.println(Log.ERROR, "Galdadex", message);
                    e.printStackTrace();
                    notifyOnError(message);
                    return Result.failure();
                }
            }

            try {
                // Poll interval: each 100 ms the loop refills free slots and rechecks the done and
                // error flags.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status. Reporting an error makes the loop exit.
                Thread.currentThread().interrupt();
                notifyOnError("Background download interrupted: " + downloadId);
            }
        }

        Log.println(Log.INFO, "Galdadex", "Background download id: " + downloadId + ", end, error: " + error + ", isDone: " + isDone);
        if (error) {
            return Result.failure();
        } else {
            // OnDone goes to every listener, including those added by downloadFiles while the work
            // was running.
            if (this.backgroundDownload.delegateProxies != null) {
                for (DownloadDelegateProxy delegateProxy : this.backgroundDownload.delegateProxies) {
                    if (delegateProxy != null) {
                        delegateProxy.OnDone();
                    }
                }
            }
            return Result.success();
        }
    }

    /**
     * Notifies each listener, then sets the flag. Several failing requests each cause their own
     * round of OnError calls.
     */
    private void notifyOnError(String message) {
        if (this.backgroundDownload != null && this.backgroundDownload.delegateProxies != null) {
            for (DownloadDelegateProxy delegateProxy : this.backgroundDownload.delegateProxies) {
                if (delegateProxy != null) {
                    delegateProxy.OnError(message);
                }
            }
        }

        error = true;
    }

    /**
     * Called on HTTP client threads after each read of a response body, with the cumulative bytes
     * for that URL.
     */
    @Override
    public void onProgress(String url, long bytesRead, long contentLength) {
        if (this.backgroundDownload != null && this.backgroundDownload.delegateProxies != null) {
            lock.writeLock().lock();
            try {
                FileDownloadRequest fileDownloadRequest = fileDownloadRequests.get(url);
                if (fileDownloadRequest != null) {
                    // Size 0 means unknown. The first update fills it from the response length and
                    // adds that length to the total once.
                    if (fileDownloadRequest.file.size == 0) {
                        fileDownloadRequest.file.size = contentLength;
                        totalBytes += contentLength;
                    }
                    fileDownloadRequest.downloadedBytes = bytesRead;
                    // For example, 1000 bytes from completed files plus 200 and 300 from two
                    // in-flight requests gives 1500.
                    long downloadedBytes = downloadedFilesBytes;
                    for (FileDownloadRequest request : fileDownloadRequests.values()) {
                        downloadedBytes += request.downloadedBytes;
                    }
                    // The lock is released before listeners run, so their callbacks never execute
                    // while holding it.
                    lock.writeLock().unlock();

                    for (DownloadDelegateProxy delegateProxy : this.backgroundDownload.delegateProxies) {
                        if (delegateProxy != null) {
                            delegateProxy.OnProgress(downloadedBytes, totalBytes);
                        }
                    }
                } else {
                    lock.writeLock().unlock();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                // Unlocks only if the lock is still held. An exception thrown by a listener comes
                // after the explicit unlock.
                if (lock.isWriteLockedByCurrentThread()) {
                    lock.writeLock().unlock();
                }
            }
        }
    }

    /**
     * Pairs a file with the bytes read so far for it, which onProgress updates and sums.
     */
    public class FileDownloadRequest {
        public File file;
        public long downloadedBytes;

        public FileDownloadRequest(File file) {
            this.file = file;
            this.downloadedBytes = 0;
        }
    }
}
