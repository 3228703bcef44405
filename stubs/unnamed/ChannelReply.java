/*
 * Stand-in for the Flutter engine's method channel result: exactly one answer per call.
 */
package unnamed;

public interface ChannelReply {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
