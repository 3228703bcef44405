/*
 * Completion listener switched on kind. Kind 3 answers a channel call with the task's result, or
 * with an error carrying the task's exception message.
 */
package unnamed;

public final class ListenerLambda implements CompletionListener {
    public final int kind;
    public final Object target;

    public ListenerLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void dispatch(TaskImpl task) {
        ChannelReply reply = (ChannelReply) this.target;
        if (task.isSuccessful()) {
            reply.success(task.getResult());
        } else {
            reply.error("push_token", String.valueOf(task.getException()), null);
        }
    }
}
