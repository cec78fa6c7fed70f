package R;

import java.util.ArrayList;

public abstract class ValueHolder {
    /**
     * Holds 0.0 until some caller assigns it.
     */
    public static double defaultScale;
    /** Timeline pixels per microsecond of the editor's tracks (ten seconds span the screen). */
    public static double pixelPerMicros;

    static {
        new ArrayList<>();
    }
}
