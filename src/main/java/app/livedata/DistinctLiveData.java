package app.livedata;

/**
 * 通过value的比较，与当前值相同的value进行setValue、postValue无效
 */
public class DistinctLiveData<T> extends MainThreadLiveData<T>{

    @Override
    public void setValue(T value) {
        // The update is dropped when androidx.core.util.ObjectsCompat.a(current, new) returns true.
        if(!androidx.core.util.ObjectsCompat.equals(getValue(), value)){
            super.setValue(value);
        }
    }

    @Override
    public void postValue(T value) {
        // Compared when it is set (setValue), after the values queued before it.
        super.postValue(value);
    }
}
