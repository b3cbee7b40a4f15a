/*
 * Carries a list of Discount records with the BaseState flags, keeping the caller's list reference
 * rather than a copy.
 */
package app.model.holder;

import com.melnoro.edbean.data.Discount;

import java.util.List;

public class DiscountListHolder extends BaseState{
    public List<Discount> discounts;

    public List<Discount> getDiscounts() {
        return discounts;
    }

    public DiscountListHolder(boolean enabled, boolean flagged, List<Discount> discounts) {
        super(enabled, flagged);
        this.discounts = discounts;
    }
}
