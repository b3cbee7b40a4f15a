/*
 * Holds pricing state for a screen. reloadPrices fetches subscription data for the current session
 * user, and queryPrice records each price query as a PriceRequest on requests. The constructor
 * builds the subscription fetcher, the price source, and a binder for that source.
 */
package app.pricing;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;
import app.account2.ShapeStateBinder;
import app.account2.style.ShapeState;
import app.livedata.SingleEventLiveData;
import app.member.api.SubscriptionFetcher;

public class PricingViewModel extends AndroidViewModel {
    public SubscriptionFetcher repository;

    public ShapeState priceSource;
    public SingleEventLiveData<PriceRequest> requests;

    public PricingViewModel(Application application) {
        super(application);
        repository = new SubscriptionFetcher();
        new SingleEventLiveData<>();
        priceSource = new ShapeState();
        requests = new SingleEventLiveData<>();

        new ActivityPriceManager();
        new ShapeStateBinder(priceSource);
    }

    public void reloadPrices() {
        // Reads the user id from the session at call time, so a sign-in change is picked up on the
        // next reload.
        repository.fetchSubscription(UserSession.getInstance().getUserId());
    }

    public void queryPrice(String productId, String country, boolean forced) {
        // setValue must be called on the main thread, because LiveData throws otherwise.
        requests.setValue(new PriceRequest(productId, country, forced));
    }

    public static class PriceRequest {
        public PriceRequest(String productId, String country, boolean forced) {
        }
    }
}
