/*
 * Serializes a subtitle config to JSON with a new Gson instance and stores the string in MMKV
 * under the given key, replacing any value already stored there.
 */
package app.clip.glue;

import com.syvavan.clip.module.bean.SrtConfig;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

public abstract class SrtConfigStore2 {
    public static void saveSrtConfig(SrtConfig config, MMKV mmkv, String key) {
        mmkv.encode(key, new Gson().toJson(config));
    }
}
