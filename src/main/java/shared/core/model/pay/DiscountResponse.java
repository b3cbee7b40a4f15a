/*
 * Immutable result of a discount lookup; a failed lookup has success false, null texts and price
 * 0, so check isSuccess before showing the price.
 */
package shared.core.model.pay;

/**
 * Best discount for a product: its title, its text and the price after it.
 */
public class DiscountResponse {
    private final boolean success;
    private final String discountTitle;
    private final String discountText;
    /**
     * Price after the discount; 0 when the server sent none or the lookup failed.
     */
    private final float price;

    public DiscountResponse(boolean success, String discountTitle, String discountText, float price) {
        this.success = success;
        this.discountTitle = discountTitle;
        this.discountText = discountText;
        this.price = price;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public String getDiscountText() {
        return discountText;
    }

    public float getPrice() {
        return price;
    }
}
