/*
 * Stand-in for the Flutter engine's method call: a method name and its arguments, a Map when
 * argument is used.
 */
package unnamed;

import java.util.Map;

public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The named argument, or null when the arguments are not a map or lack it.
     */
    public Object argument(String key) {
        return this.arguments instanceof Map ? ((Map) this.arguments).get(key) : null;
    }
}
