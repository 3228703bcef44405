/*
 * Lambda switched on kind. Kinds 14, 15 and 16 and others name the library value
 * PushMethodHandler.create extracts; kind 11 is the continuation after binding to the
 * messaging service, which passes the binding's own outcome on.
 */
package unnamed;

public final class MultiLambda implements TaskContinuation {
    public final int kind;

    public MultiLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object then(TaskImpl task) {
        return task;
    }
}
