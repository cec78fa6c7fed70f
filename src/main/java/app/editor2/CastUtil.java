/*
 * Throws ClassCastException for any non-null object and returns quietly for null.
 */
package app.editor2;

public abstract class CastUtil {

    public static void checkNull(Object o) {
        if (o != null) {
            throw new ClassCastException();
        }
    }
}
