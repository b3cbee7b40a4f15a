/*
 * RxJava map step that runs the Alipay payment with the captured activity and order, then emits
 * the incoming item unchanged.
 */
package app.member.recharge;

import android.app.Activity;

import com.melnoro.ednet.retrofit.model.member.PaymentOrderData;

import io.reactivex.rxjava3.functions.Function;

public final class PayResultMapper implements Function {
    public final Activity activity;
    public final PaymentOrderData orderData;

    public PayResultMapper(Activity activity, PaymentOrderData res) {
        this.activity = activity;
        this.orderData = res;
    }

    @Override
    public final Object apply(Object obj) throws Throwable {
        Activity activity = this.activity;
        PaymentOrderData res = this.orderData;
        PaymentOrderData data = (PaymentOrderData) obj;
        // Only the captured orderData supplies the order string. The mapped item is simply passed
        // through as the result.
        PaymentViewModel.payWithAlipay(activity, res, data);
        return data;
    }
}
