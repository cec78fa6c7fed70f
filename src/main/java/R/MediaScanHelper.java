/*
 * Queues file paths for Android's media scanner over one connection built at class load with the
 * application context. scanFile skips null or empty paths, puts the others in a thread-safe queue
 * as video entries and calls connect; connection callbacks go to the client passed in.
 */
package R;

import android.app.Application;
import android.media.MediaScannerConnection;

import app.core.AppContextHolder;

import com.syvavan.clip.module.BaseApp;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class MediaScanHelper {
    public static final MediaScannerConnection scannerConnection;
    public static final ConcurrentLinkedQueue<MediaFileEntry> pendingFiles;

    static {
        MediaScanClient client = new MediaScanClient();
        BaseApp baseApp = BaseApp.instance;
        Application application = AppContextHolder.getContext();
        scannerConnection = new MediaScannerConnection(application, client);
        new ArrayList<>();
        pendingFiles = new ConcurrentLinkedQueue<>();
    }

    public static void scanFile(String str) {
        if (str != null && !str.isEmpty()) {
            pendingFiles.add(new MediaFileEntry(str));
            scannerConnection.connect();
        }
    }
}
