package shared.core.model.pay;

/**
 * Pay event: a renewal notice (PayCallback).
 */
public class RenewEvent {
}
