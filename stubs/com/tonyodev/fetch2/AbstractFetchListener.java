// Stand-in for Fetch2 (com.tonyodev.fetch2, a download library not served on Maven Central): told on the
// main thread of each download's progress, completion or failure.
package com.tonyodev.fetch2;

public abstract class AbstractFetchListener {
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    public void onCompleted(Download download) {
    }

    public void onError(Download download, Error error, Throwable throwable) {
    }
}
