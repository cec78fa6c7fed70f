package app.filetransfer;

/**
 * 简单的封装：存一个 long 值。
 */
public final class SharedLongState {
    // 单例
    public static final SharedLongState instance = new SharedLongState();

    /**
     * One shared instance. value starts at 0, and any code may read or write it.
     */
    public long value;
}
