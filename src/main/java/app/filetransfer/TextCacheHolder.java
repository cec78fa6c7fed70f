/*
 * Static getter for Java callers; the first call makes TextCache.lazyInstance create its instance.
 */
package app.filetransfer;

/**
 * 获取 TextCache 实例的入口
 */
public abstract class TextCacheHolder {
    /**
     * Returns the shared TextCache held by TextCache.lazyInstance.
     */
    public static TextCache getTextCache() {
        return TextCache.lazyInstance.getValue();
    }
}
