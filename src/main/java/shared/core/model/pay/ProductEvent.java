package shared.core.model.pay;

import com.melnoro.edbean.data.Discount;

import java.util.List;

/**
 * Discounts (coupons) the server returned for a request; null on failure.
 */
public class ProductEvent {
    private final boolean success;
    private final List<Discount> discounts;

    public ProductEvent(boolean success, List<Discount> discounts) {
        this.success = success;
        this.discounts = discounts;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }
}
