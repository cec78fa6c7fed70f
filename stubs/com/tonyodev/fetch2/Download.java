// Stand-in for Fetch2 (com.tonyodev.fetch2, a download library not served on Maven Central): the state of
// one download as the listeners see it.
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    Status status = Status.QUEUED;
    long downloaded;
    long total = -1;

    Download(Request request) {
        this.request = request;
    }

    /** A copy for the listeners, so later changes don't show in what they were given. */
    Download copy() {
        Download copy = new Download(request);
        copy.status = status;
        copy.downloaded = downloaded;
        copy.total = total;
        return copy;
    }

    public int getGroup() {
        return request.getGroupId();
    }

    public String getFile() {
        return request.getFile();
    }

    public Status getStatus() {
        return status;
    }

    /** Percent downloaded, or -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
