// Stand-in for GsonFactory (com.hjq.gson.factory, not served on Maven Central): one Gson shared by the app.
package com.hjq.gson.factory;

import com.google.gson.Gson;

public final class GsonFactory {
    private static volatile Gson singletonGson;

    private GsonFactory() {
    }

    public static Gson getSingletonGson() {
        if (singletonGson == null) {
            synchronized (GsonFactory.class) {
                if (singletonGson == null) {
                    // This stub builds a plain Gson; the library's Gson tolerates JSON values of
                    // mismatched types.
                    singletonGson = new Gson();
                }
            }
        }
        return singletonGson;
    }
}
