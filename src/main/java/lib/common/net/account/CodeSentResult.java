package lib.common.net.account;

/**
 * Result of an account request: whether it succeeded and the server's message.
 */
public class CodeSentResult {
    private final boolean success;
    private final String message;

    public CodeSentResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
