/*
 * Receives cumulative byte counts for a URL as its response body is read.
 */
package com.galdadex.backgrounddownloader;

public interface HttpRequestDelegate {
    void onProgress(String url, long bytesRead, long totalBytes);
}
