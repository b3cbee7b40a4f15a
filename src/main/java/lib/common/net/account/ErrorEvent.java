package lib.common.net.account;

/**
 * Posted when an account request fails; subscribers show the message.
 */
public class ErrorEvent {
    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
