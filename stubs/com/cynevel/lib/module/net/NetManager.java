// Stand-in for the maker's library com.cynevel.lib (not served): NetManager, written from its callers.
// Answers from the system's connectivity service whether a network is connected.
package com.cynevel.lib.module.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetManager {
    private static NetManager instance;

    private NetManager() {
    }

    public static synchronized NetManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    /** The caller's flag (true at its one call) does not change the answer here. */
    public boolean isAvailable(Context context, boolean flag) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
