/*
 * Tells the capture thread to continue reading after a pause.
 */
package unnamed;

public final class ResumeCommand {
    public static final ResumeCommand INSTANCE = new ResumeCommand();

    private ResumeCommand() {
    }
}
