package shared.core.model.pay;

/**
 * Pay event: the VIP state changed (PayCallback).
 */
public class VipStateEvent {
}
