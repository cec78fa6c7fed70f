// Stand-in for Fetch2 (com.tonyodev.fetch2, a download library not served on Maven Central): why a request
// or download failed.
package com.tonyodev.fetch2;

public enum Error {
    /** No error. */
    NONE,
    /** The URL is not an http(s) URL. */
    UNKNOWN,
    /** A download with the same URL and file is already queued or running. */
    REQUEST_ALREADY_EXIST,
    /** The server answered with an error status. */
    REQUEST_NOT_SUCCESSFUL,
    /** The file could not be created. */
    FILE_NOT_CREATED,
    /** The connection or the file failed while downloading. */
    UNKNOWN_IO_ERROR
}
