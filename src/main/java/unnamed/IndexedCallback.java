/*
 * Release callback switched on kind. Kind 2 follows a failed start: start rethrows the failure
 * itself, so the release result is dropped.
 */
package unnamed;

public final class IndexedCallback implements StopCallback {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Object error) {
    }
}
