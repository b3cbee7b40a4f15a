package shared.core.model.pay;

/**
 * Pay event: the user's balance changed (PayCallback).
 */
public class BalanceEvent {
}
