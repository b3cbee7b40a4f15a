/*
 * Immutable order result built through one of two public constructors: the message-only one marks
 * failure, the field one marks success, and both go through the private constructor so success and
 * message never disagree. On failure every order field is null; on success message is null and
 * payType decides which fields are filled, so readers branch on isSuccess and then on getPayType.
 */
package shared.core.model.pay;

/**
 * The order the server made for a payment: the WeChat pay parameters for "wxpay", the order
 * string for "alipay"; on failure only the server's message (null when there is none).
 */
public class PayOrderResponse {
    private final boolean success;
    private final String message;
    private final String payType;
    /**
     * May be null even on success, when the reply carried no order_id.
     */
    private final String orderId;
    private final String partnerId;
    private final String prepayId;
    private final String nonceStr;
    private final String timeStamp;
    private final String packageValue;
    private final String sign;
    /**
     * The order string for payments other than wxpay; null for wxpay.
     */
    private final String orderInfo;

    /**
     * Failure; message may be null when the server gave none.
     */
    public PayOrderResponse(String message) {
        this(false, message, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Success; pass null for fields the pay type does not use, e.g. the six WeChat fields for
     * alipay.
     */
    public PayOrderResponse(String payType, String orderId, String partnerId, String prepayId, String nonceStr,
                            String timeStamp, String packageValue, String sign, String orderInfo) {
        this(true, null, payType, orderId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, orderInfo);
    }

    private PayOrderResponse(boolean success, String message, String payType, String orderId, String partnerId, String prepayId,
                             String nonceStr, String timeStamp, String packageValue, String sign, String orderInfo) {
        this.success = success;
        this.message = message;
        this.payType = payType;
        this.orderId = orderId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.packageValue = packageValue;
        this.sign = sign;
        this.orderInfo = orderInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getPayType() {
        return payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
