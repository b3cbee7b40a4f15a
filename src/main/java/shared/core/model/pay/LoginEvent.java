package shared.core.model.pay;

/**
 * Pay event: the login state changed (PayCallback).
 */
public class LoginEvent {
}
