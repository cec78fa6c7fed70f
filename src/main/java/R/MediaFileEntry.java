/*
 * Immutable pair of a file path and a fixed video/mp4 MIME type.
 */
package R;

public final class MediaFileEntry {
    public final String path;
    public final String mimeType = "video/mp4";

    public MediaFileEntry(String path) {
        this.path = path;
    }
}
