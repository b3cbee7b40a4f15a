package billing.recharge;

/**
 * 接口，充值和获取充值结果
 */
public interface PaymentCallback {

    /**
     * 请求列表，结果通过 onProductsLoaded 返回
     */
    void fetchProductList(int paymentCode);

    /**
     * 提交订单，结果通过 onOrderResult 返回
     */
    void submitPurchase(int paymentCode, String productId, String orderId, String payload);
}
