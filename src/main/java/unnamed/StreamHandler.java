/*
 * Callback pair for starting and cancelling a stream that feeds a sink.
 */
package unnamed;

public interface StreamHandler {
    void onCancel(Object arguments);

    void onListen(Object arguments, StreamSink sink);
}
