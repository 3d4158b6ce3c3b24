/*
 * Groups the files of one download with the listeners to notify. The constructor skips a null
 * proxy, so the list may start empty.
 */
package com.galdadex.backgrounddownloader;

import java.util.ArrayList;

public class BackgroundDownload {
    public File[] files;
    public ArrayList<DownloadDelegateProxy> delegateProxies;

    public BackgroundDownload(File[] files, DownloadDelegateProxy delegateProxy) {
        this.files = files;
        this.delegateProxies = new ArrayList<>();
        if (delegateProxy != null) {
            this.delegateProxies.add(delegateProxy);
        }
    }
}
