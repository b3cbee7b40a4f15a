package shared.core.model.pay;

/**
 * Pay event: the user's coupons changed (PayCallback).
 */
public class CouponEvent {
}
