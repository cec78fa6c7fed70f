// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): its asset package
// manager. Asset packages (filters, styles, animations) are licensed: a package installs only with a licence
// the engine can verify, and this stand-in holds no key to verify one, so every install of an existing
// package fails with the licence error, as the real engine's does without a valid licence.
package com.meicam.sdk;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NvsAssetPackageManager {
    private static final int ERROR_ALREADY_INSTALLED = 2;
    private static final int ERROR_NO_FILE = 3;
    private static final int ERROR_LICENCE = 6;

    /** Installed packages: id to its adjustable values. None gets here without a verified licence. */
    private final Map<String, List<ExpValue>> installed = new HashMap<>();

    NvsAssetPackageManager() {
    }

    boolean isInstalled(String packageId) {
        return installed.containsKey(packageId);
    }

    /**
     * Installs the package file; its id (the file name up to the first dot) is put in outPackageId.
     * Returns 0 when installed, 2 when already installed, another code on failure.
     */
    public int installAssetPackage(String packagePath, String licencePath, int type, boolean sync,
                                   StringBuilder outPackageId) {
        if (packagePath == null || !new File(packagePath).isFile()) {
            return ERROR_NO_FILE;
        }
        String name = new File(packagePath).getName();
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (outPackageId != null) {
            outPackageId.setLength(0);
            outPackageId.append(id);
        }
        if (installed.containsKey(id)) {
            return ERROR_ALREADY_INSTALLED;
        }
        // The licence at licencePath would have to be verified against the maker's key, which no one
        // here has: the install fails as without a valid licence.
        return ERROR_LICENCE;
    }

    /** The adjustable values of an installed package; null when it is not installed. */
    public List<ExpValue> getExpValueList(String packageId, int type) {
        return installed.get(packageId);
    }

    /** Display names of an installed package's values (empty when it is not installed). */
    public Map<String, String> getTranslationMap(String packageId, int type) {
        return new HashMap<>();
    }

    /** One adjustable value of a package: type 0 int, 1 float. */
    public static class ExpValue {
        public int type;
        public String name;
        public IntParam intParam = new IntParam();
        public FloatParam floatParam = new FloatParam();
    }

    public static class IntParam {
        public int defVal;
        public int minVal;
        public int maxVal;
    }

    public static class FloatParam {
        public float defVal;
        public float minVal;
        public float maxVal;
    }
}
