// Stand-in for Fetch2 (com.tonyodev.fetch2, a download library not served on Maven Central): a download's state.
package com.tonyodev.fetch2;

public enum Status {
    QUEUED, DOWNLOADING, COMPLETED, FAILED
}
