package lib.common.net.account;

/**
 * Posted when the account's state changes (signed in, signed out, changed elsewhere).
 */
public class AccountStatusEvent {
    private final int status;

    public AccountStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
