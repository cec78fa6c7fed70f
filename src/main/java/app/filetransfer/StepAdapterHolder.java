package app.filetransfer;

/**
 * 获取 TextCache 实例的入口
 */
public abstract class StepAdapterHolder {
    /**
     * Returns the shared TextCache held by TextCache.lazyInstance, cast from its untyped value.
     */
    public static TextCache getStepAdapter() {
        return (TextCache) TextCache.lazyInstance.getValue();
    }
}
