/*
 * LiveData subclass with no added behavior; MainThreadLiveData builds on it.
 */
package app.livedata;

import androidx.lifecycle.LiveData;

public class BaseLiveData<T> extends LiveData<T> {
}
