package cn.zaltalor.sdk.wiiauth.authterm.event;

/** Whether a command reached the terminal, and the command. */
public class CommandResult {
    private final boolean success;
    private final byte[] command;

    public CommandResult(boolean success, byte[] command) {
        this.success = success;
        this.command = command;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] getCommand() {
        return command;
    }
}
