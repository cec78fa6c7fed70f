/*
 * Drives a scan session around MediaScanHelper's shared queue and connection: once connected it
 * turns every queued entry into a scan request, and after each finished scan it disconnects if the
 * queue is empty.
 */
package R;

import android.media.MediaScannerConnection;
import android.net.Uri;

/** Scans the files MediaScanHelper queued once the scanner connects, and disconnects when none is left. */
public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    @Override
    public void onMediaScannerConnected() {
        MediaFileEntry entry;
        while ((entry = MediaScanHelper.pendingFiles.poll()) != null) {
            MediaScanHelper.scannerConnection.scanFile(entry.path, entry.mimeType);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (MediaScanHelper.pendingFiles.isEmpty()) {
            MediaScanHelper.scannerConnection.disconnect();
        }
    }
}
