package lib.common.net.account;

/**
 * Posted when the user cancels an account request.
 */
public class CancelEvent {
}
