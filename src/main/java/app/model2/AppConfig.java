package app.model2;

import R.SerializedPrefs;

import com.syvavan.clip.module.NvModuleManager;

import java.io.Serializable;

public final class AppConfig implements Serializable {
    public static AppConfig instance;
    /** The preview size setting; the editor seeks at half scale when it equals its request code. */
    public int currentSize;

    /**
     * Loads the config stored in preferences on first use. Uses a new AppConfig when nothing is
     * stored or reading fails.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                AppConfig config = (AppConfig) SerializedPrefs.readSerializedPrefs(NvModuleManager.INSTANCE.getApplicationContext());
                instance = ((config != null) ? config : new AppConfig());
            }
        }
        return instance;
    }
}
