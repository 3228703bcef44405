/*
 * Stand-in for the Flutter engine's method call handler: what a channel calls with each call.
 */
package unnamed;

public interface ChannelCallHandler {
    void onMethodCall(ChannelCall call, ChannelReply result);
}
