// Stand-in for Tray (net.grandcentrix.tray, a preferences library not served on Maven Central): one stored
// preference.
package net.grandcentrix.tray.core;

/**
 * Tray's TrayItem also carries the key, module and timestamps; this stub keeps only the value.
 */
public class TrayItem {
    private final String value;

    public TrayItem(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
