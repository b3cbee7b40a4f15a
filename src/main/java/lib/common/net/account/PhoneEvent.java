package lib.common.net.account;

/**
 * Result of a phone registration; on success it carries the account and password to sign in with.
 */
public class PhoneEvent {
    private final boolean success;
    private final String message;
    private final String account;
    private final String password;

    public PhoneEvent(boolean success, String message, String account, String password) {
        this.success = success;
        this.message = message;
        this.account = account;
        this.password = password;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
