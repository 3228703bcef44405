/*
 * Stand-in for the Flutter engine's event sink, the type StreamHandler names.
 */
package unnamed;

public interface StreamSink {
    void success(Object event);
}
