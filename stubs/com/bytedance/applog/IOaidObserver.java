// Stand-in for the Bytedance applog SDK (an analytics service, not rebuilt): receives the device's
// advertising id once the SDK knows it.
package com.bytedance.applog;

public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    final class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
