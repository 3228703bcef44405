/*
 * Callback switched on kind, like PushMethodHandler. Kind 0 is the token task MainActivity
 * publishes: complete sends the new push token to the Dart side over the bridge in target. Kind 1
 * is the Runnable AudioCapture posts to its handler once the recorder is released: it hands the
 * error kept in the ExceptionHolder payload, or null, to the StopCallback in target.
 */
package unnamed;

public final class CompletionTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public CompletionTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Forwards a new token as the "token" event.
     */
    public final void complete(String token) {
        ((ChannelBridge) this.target).send("token", token, null);
    }

    @Override
    public final void run() {
        ((StopCallback) this.target).onComplete(((ExceptionHolder) this.payload).error);
    }
}
