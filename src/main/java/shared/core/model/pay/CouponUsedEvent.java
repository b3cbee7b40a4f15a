package shared.core.model.pay;

/**
 * Pay event: a coupon was used (PayCallback).
 */
public class CouponUsedEvent {
}
