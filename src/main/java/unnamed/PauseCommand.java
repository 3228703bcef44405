/*
 * Tells the capture thread to stop reading and writing until a ResumeCommand.
 */
package unnamed;

public final class PauseCommand {
    public static final PauseCommand INSTANCE = new PauseCommand();

    private PauseCommand() {
    }
}
