/*
 * Callbacks through which PaymentRepository delivers product lists, purchase verification results
 * and network errors from purchase submission.
 */
package billing.recharge;

import app.model.holder.ActivityListResult;
import app.model.holder.NamedState;
import app.model.holder.StringListHolder;

public interface PaymentResultListener {
    void onProductsLoaded(StringListHolder products);
    void onOrderResult(NamedState result);
    void onError(ActivityListResult error);
}
