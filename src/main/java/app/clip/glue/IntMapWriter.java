/*
 * An effect callback that writes each key/value pair into the supplied map as boxed Integers; a
 * repeated key overwrites its earlier value.
 */
package app.clip.glue;

import java.util.HashMap;

import app.subtitle.EffectCallback;

public final class IntMapWriter implements EffectCallback {
    public final HashMap map;

    public IntMapWriter(HashMap hashMap) {
        this.map = hashMap;
    }

    @Override
    public final void setEntry(int key, int value) {
        map.put(Integer.valueOf(key), Integer.valueOf(value));
    }
}
