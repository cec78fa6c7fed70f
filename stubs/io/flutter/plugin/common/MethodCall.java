// Stand-in for the Flutter embedding (not served here): one method call with its arguments
// (a Map for named arguments, or a single value).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when the arguments hold no such key (or are no map). */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Arguments that are not a map give null in this stub, unlike Flutter, which throws
        // ClassCastException.
        return null;
    }
}
