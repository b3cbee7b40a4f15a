package lib.common.net.account;

/**
 * Posted when an account request fails; subscribers show the message.
 */
public class ErrorMessageEvent {
    private final String message;

    public ErrorMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
