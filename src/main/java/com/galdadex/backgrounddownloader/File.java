/*
 * Describes one file to fetch: its URL, destination path, expected byte size, and a cookie header
 * value sent with the request.
 */
package com.galdadex.backgrounddownloader;

public class File {
    public String remoteUrl;
    public String localPath;
    public long size; // Size in bytes
    public String signedCookies;

    public File(String remoteUrl, String localPath, long size, String signedCookies) {
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.size = size;
        this.signedCookies = signedCookies;
    }
}
