package R;

import java.util.ArrayList;

public abstract class ValueHolder {
    /**
     * Holds 0.0 until some caller assigns it.
     */
    public static double defaultScale;

    static {
        new ArrayList<>();
    }
}
