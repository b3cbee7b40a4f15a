package shared.core.feature.mvp.pay;

public interface PayPresenter {
    /**
     * Loads the discounted price of a member type; answers with PayCallback.onDiscountLoaded.
     */
    void getDiscount(int userId, int memberType);

    /**
     * Creates an order for payType ("wxpay" or "alipay"); answers with PayCallback.onOrderCreated.
     * A discountId of 0 orders without a discount.
     */
    void createOrder(int userId, String payType, int memberType, int discountId, String from, boolean isCommunity, int pid);
}
