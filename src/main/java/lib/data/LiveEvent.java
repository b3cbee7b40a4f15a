package lib.data;

import app.livedata.SingleEventLiveData;

/**
 * Result channel of the recognizers: post may be called from any thread; each posted value is
 * delivered once, on the main thread.
 */
public class LiveEvent<T> extends SingleEventLiveData<T> {

    public void post(T value) {
        postValue(value);
    }
}
