/*
 * Runs BackgroundDownloader against a local FileServer that serves two files with a configurable
 * Cache-Control value, and records callbacks in Recorder. WorkManager is initialised with a
 * SynchronousExecutor before BackgroundDownloader.init, so the work runs on the calling thread and
 * results can be asserted right after downloadFiles. Each download writes into the local folder
 * together with a ".meta" sidecar that FileMetadata reads back. The tests cover progress summed
 * over files, a proxy joining by download id, reuse of an unchanged file, HTTP and connection
 * failures, and max-age parsing.
 */
package com.galdadex.backgrounddownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.foreground.SystemForegroundService;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private java.io.File served;
    private java.io.File local;
    private FileServer server;

    /** Records what a download reports. */
    static class Recorder implements DownloadDelegateProxy {
        /**
         * Each entry is {downloadedBytes, totalBytes}, so the last entry shows the totals at the
         * end of a download.
         */
        final List<long[]> progress = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        int done;

        @Override
        public void OnDone() {
            done++;
        }

        @Override
        public void OnError(String message) {
            errors.add(message);
        }

        @Override
        public synchronized void OnProgress(long downloadedBytes, long totalBytes) {
            progress.add(new long[]{downloadedBytes, totalBytes});
        }
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Comes before init so that the downloader's work runs on the test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        BackgroundDownloader.init(app);
        served = folder.newFolder("served");
        local = folder.newFolder("local");
        // a.bin is 5000 zero bytes and b.txt is "hello" repeated 300 times, 1500 bytes, so the two
        // files together are 6500 bytes.
        Files.write(served.toPath().resolve("a.bin"), new byte[5000]);
        Files.write(served.toPath().resolve("b.txt"), "hello".repeat(300).getBytes(StandardCharsets.UTF_8));
        // The server is given the Cache-Control value max-age=600, which the sidecar is expected
        // to hold as maxAge 600.
        server = new FileServer(served, "max-age=600");
    }

    @After
    public void tearDown() {
        server.stop();
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    private File file(FileServer from, String name, long size) {
        // Each download targets the same file name inside the local folder.
        return new File(from.url() + "/" + name, local.getPath() + "/" + name, size, "session=1");
    }

    private FileMetadata meta(String name) {
        // The sidecar sits next to the file, with ".meta" appended to its name.
        return FileMetadata.FromFile(local.getPath() + "/" + name + ".meta");
    }

    private List<WorkInfo> work(WorkInfo.State state) throws Exception {
        return WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(state)).get();
    }

    @Test
    public void downloadFilesWritesFilesAndSidecarsAndReportsProgressOverAllFiles() throws Exception {
        Recorder recorder = new Recorder();
        // b.txt is passed with size 0, yet the last progress entry below reports 6500 of 6500, so
        // the total includes its 1500 bytes.
        BackgroundDownloader.downloadFiles(new File[]{file(server, "a.bin", 5000), file(server, "b.txt", 0)}, recorder, "dl-1");
        assertEquals(1, recorder.done);
        assertTrue(recorder.errors.isEmpty());
        assertEquals(1, work(WorkInfo.State.SUCCEEDED).size());
        assertEquals(5000, Files.size(local.toPath().resolve("a.bin")));
        assertEquals("hello".repeat(300), Files.readString(local.toPath().resolve("b.txt")));
        FileMetadata metadata = meta("b.txt");
        assertEquals(600, metadata.maxAge);
        assertTrue(metadata.lastModificationDate.endsWith("GMT"));
        long[] last = recorder.progress.get(recorder.progress.size() - 1);
        assertEquals(6500, last[0]);
        assertEquals(6500, last[1]);
        // Builds and starts the foreground service that the work started, to check that it posted
        // a notification with a nonzero id.
        Service foreground = Robolectric.buildService(SystemForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertNotEquals(0, shadowOf(foreground).getLastForegroundNotificationId());
    }

    @Test
    public void aProxyJoiningARunningDownloadIsToldToo() {
        Recorder first = new Recorder();
        Recorder joining = new Recorder();
        String url = server.url() + "/a.bin";
        // Joins on a progress report once "dl-2" is registered; after the joining proxy has
        // received progress, later reports do not join again.
        HttpRequestDelegate joinOnFirstBytes = new HttpRequestDelegate() {
            @Override
            public void onProgress(String requestUrl, long bytesRead, long totalBytes) {
                if (joining.progress.isEmpty() && BackgroundDownloader.getBackgroundDownload("dl-2") != null) {
                    // Passing null files with an existing id attaches the second proxy to the
                    // running download.
                    BackgroundDownloader.downloadFiles(null, joining, "dl-2");
                }
            }
        };
        BackgroundDownloader.addHttpRequestDelegate(url, joinOnFirstBytes);
        BackgroundDownloader.downloadFiles(new File[]{file(server, "a.bin", 5000)}, first, "dl-2");
        // Removed afterwards so that the delegate does not fire for later downloads of the same
        // URL.
        BackgroundDownloader.removeHttpRequestDelegate(url, joinOnFirstBytes);
        assertEquals(1, first.done);
        assertEquals(1, joining.done);
        // The joining proxy still ends at the full 5000 bytes.
        assertEquals(5000, joining.progress.get(joining.progress.size() - 1)[0]);
    }

    @Test
    public void aSecondDownloadOfAnUnchangedFileKeepsItAndRefreshesTheExpiry() throws Exception {
        BackgroundDownloader.downloadFiles(new File[]{file(server, "b.txt", 0)}, new Recorder(), "dl-3");
        FileMetadata metadata = meta("b.txt");
        String lastModified = metadata.lastModificationDate;
        // Sets a past expiry and replaces the local contents with "kept", so the assertions can
        // tell whether the second download rewrote the file.
        metadata.expirationDate = "Thu, 01 Jan 2020 00:00:00 GMT";
        metadata.WriteFile();
        Files.writeString(local.toPath().resolve("b.txt"), "kept");
        Recorder again = new Recorder();
        BackgroundDownloader.downloadFiles(new File[]{file(server, "b.txt", 0)}, again, "dl-4");
        assertEquals(1, again.done);
        // The file keeps "kept" and the stored last-modified value is unchanged, while the expiry
        // is replaced.
        assertEquals("kept", Files.readString(local.toPath().resolve("b.txt")));
        assertEquals(lastModified, meta("b.txt").lastModificationDate);
        assertNotEquals("Thu, 01 Jan 2020 00:00:00 GMT", meta("b.txt").expirationDate);
    }

    @Test
    public void aMissingFileOrARefusedConnectionReportsOnErrorAndFailsTheWork() throws Exception {
        Recorder missing = new Recorder();
        BackgroundDownloader.downloadFiles(new File[]{file(server, "missing.bin", 0)}, missing, "dl-5");
        assertEquals(0, missing.done);
        // A 404 answer is reported through OnError with the file name and status code, and OnDone
        // is not called.
        assertTrue(missing.errors.get(0), missing.errors.get(0).endsWith("missing.bin, code: 404"));
        ConnectionPool pool = BackgroundDownloader.getHttpClient().connectionPool();
        // Waits up to 100 × 20 ms, two seconds, for every pooled connection to go idle, which with
        // OkHttp happens only once the 404 response has been closed.
        for (int i = 0; i < 100 && pool.idleConnectionCount() < pool.connectionCount(); i++) {
            Thread.sleep(20);
        }
        assertEquals("the 404 response is closed", pool.connectionCount(), pool.idleConnectionCount());
        server.stop();
        Recorder refused = new Recorder();
        // With the server stopped the connection is refused, and the error message carries only
        // the URL.
        BackgroundDownloader.downloadFiles(new File[]{file(server, "a.bin", 0)}, refused, "dl-6");
        assertEquals("Error downloading: " + server.url() + "/a.bin", refused.errors.get(0));
        // Both failed downloads, dl-5 and dl-6, leave their work in the FAILED state.
        assertEquals(2, work(WorkInfo.State.FAILED).size());
    }

    @Test
    public void aMaxAgeFollowedByOtherDirectivesIsKept() throws Exception {
        // A second server whose Cache-Control value adds ", private" after the max-age directive.
        FileServer privateCache = new FileServer(served, "max-age=600, private");
        BackgroundDownloader.downloadFiles(new File[]{file(privateCache, "a.bin", 5000)}, new Recorder(), "dl-7");
        privateCache.stop();
        // The value is read up to the comma, giving 600.
        assertEquals(600, meta("a.bin").maxAge);
    }
}
