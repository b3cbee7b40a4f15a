package lib.common.net.account;

/**
 * Result of a sign-in; handled is set when the error was already shown to the user.
 */
public class LoginResult {
    private final boolean success;
    private final String message;
    private final boolean handled;

    public LoginResult(boolean success, String message, boolean handled) {
        this.success = success;
        this.message = message;
        this.handled = handled;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isHandled() {
        return handled;
    }
}
