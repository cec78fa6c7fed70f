/*
 * Holds an SDK version of zero and a private SDK folder name.
 */
package R;

import java.io.File;

public abstract class PathConfig {
    private static final String sdkDirName;
    public static final int sdkVersion;

    static {
        sdkVersion = 0;
        sdkDirName = "NvStreamingSdk" + File.separator;
    }
}
