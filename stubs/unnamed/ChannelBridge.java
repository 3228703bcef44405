/*
 * Stand-in for the Flutter engine's method channel. The host (the Dart side) delivers calls
 * through deliver, which reach the handler the app set; what the app sends reaches the handler
 * the host put in dart. With no handler a call answers notImplemented, and with no Dart side a
 * send goes nowhere, as on a channel with nothing listening.
 */
package unnamed;

public final class ChannelBridge {
    /**
     * The Dart side's listener, shared by every channel as the engine's messenger is.
     */
    public static volatile ChannelCallHandler dart;

    public final String name;
    public volatile ChannelCallHandler handler;

    public ChannelBridge(String name) {
        this.name = name;
    }

    public void setHandler(ChannelCallHandler handler) {
        this.handler = handler;
    }

    public void send(String method, Object arguments, ChannelReply callback) {
        ChannelCallHandler listener = dart;
        if (listener != null) {
            listener.onMethodCall(new ChannelCall(method, arguments), callback);
        }
    }

    public void deliver(ChannelCall call, ChannelReply reply) {
        ChannelCallHandler target = this.handler;
        if (target == null) {
            reply.notImplemented();
        } else {
            target.onMethodCall(call, reply);
        }
    }
}
