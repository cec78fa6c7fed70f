// Stand-in for the maker's library com.cynevel.lib (not served): LogManger, written from its callers.
// While on (setConfig(true)), LogUtil's lines are appended to a file per day under the external
// cache's "log/" folder, the folder that the log upload reads.
package com.cynevel.lib.module.log;

import android.util.Log;

import com.cynevel.lib.Global;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogManger {
    private static final LogManger INSTANCE = new LogManger();

    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "log-file");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean enabled;

    private LogManger() {
    }

    public static LogManger getInstance() {
        return INSTANCE;
    }

    public void setConfig(boolean enabled) {
        this.enabled = enabled;
    }

    /** Appends one line to today's log file while the file log is on (used by LogUtil). */
    public void write(String level, String tag, String msg, Throwable tr) {
        if (!enabled) {
            return;
        }
        Date now = new Date();
        String dir = Global.getExternalCacheDir() + "log/";
        writer.execute(() -> {
            File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
            file.getParentFile().mkdirs();
            try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
                        + " " + level + "/" + tag + ": " + msg);
                if (tr != null) {
                    tr.printStackTrace(out);
                }
            } catch (IOException e) {
                Log.w("LogManger", "log file not written", e);
            }
        });
    }
}
