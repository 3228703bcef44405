/*
 * The session the messaging service rebuilds from the "push_session" preferences.
 */
package unnamed;

public final class PushSession {
    public final String apiBase;
    public final String token;
    public final String language;
    public final boolean locked;

    public PushSession(String apiBase, String token, String language, boolean locked) {
        this.apiBase = apiBase;
        this.token = token;
        this.language = language;
        this.locked = locked;
    }
}
