/*
 * Receives what the pay flow reports back to the pay screen: discount and order results, plus
 * product, price, coupon, login, membership, balance and invoice changes. PayPresenterImpl calls
 * only onDiscountLoaded and onOrderCreated, so view work in them has to move to the main thread.
 */
package shared.core.feature.mvp.pay;

import shared.core.model.pay.BalanceEvent;
import shared.core.model.pay.CouponEvent;
import shared.core.model.pay.CouponUsedEvent;
import shared.core.model.pay.DiscountResponse;
import shared.core.model.pay.InvoiceEvent;
import shared.core.model.pay.LoginEvent;
import shared.core.model.pay.MemberInfoEvent;
import shared.core.model.pay.PayOrderResponse;
import shared.core.model.pay.PayStatusEvent;
import shared.core.model.pay.PriceEvent;
import shared.core.model.pay.ProductEvent;
import shared.core.model.pay.RenewEvent;
import shared.core.model.pay.VipStateEvent;

/**
 * The pay screen's side of PayPresenter. Results may arrive on a network thread.
 */
public interface PayCallback {
    /**
     * Called once per getDiscount; on failure success is false, both texts are null and price is
     * 0.
     */
    void onDiscountLoaded(DiscountResponse discount);

    /**
     * Called once per createOrder; check isSuccess before reading the pay fields, which are all
     * null on failure.
     */
    void onOrderCreated(PayOrderResponse response);

    void onProductLoaded(ProductEvent event);

    void onPriceChanged(PriceEvent priceEvent);

    void onCouponChanged(CouponEvent couponEvent);

    void onLoginChanged(LoginEvent loginEvent);

    void onVipStateChanged(VipStateEvent vipStateEvent);

    void onOrderStatus(PayStatusEvent payStatusEvent);

    void onCouponUsed(CouponUsedEvent couponUsedEvent);

    void onRenewNotice(RenewEvent renewEvent);

    void onBalanceChanged(BalanceEvent balanceEvent);

    void onMemberInfoUpdate(MemberInfoEvent memberInfoEvent);

    void onInvoiceUpdate(InvoiceEvent invoiceEvent);
}
