/*
 * Callbacks a caller supplies to learn of a download's completion, failure and byte progress.
 */
package com.galdadex.backgrounddownloader;

public interface DownloadDelegateProxy {
    void OnDone();
    void OnError(String message);
    void OnProgress(long downloadedBytes, long totalBytes);
}
