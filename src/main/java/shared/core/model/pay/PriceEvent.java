package shared.core.model.pay;

/**
 * Pay event: a price changed (PayCallback).
 */
public class PriceEvent {
}
