/*
 * Holds the state shared, per activity, by the formula insert screens. screenWidth drives column
 * counts and icon sizes. selectEvent carries the tapped item. KEY_UPDATE_SYMBOL names the bus
 * channel that the adapters publish taps on.
 */
package app.formula.editor;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.formula.FormulaRepository;
import app.livedata.SingleEventLiveData;

public class LatexViewModel extends AndroidViewModel {
    public MutableLiveData<Integer> screenWidth = new MutableLiveData<>();
    public SingleEventLiveData<FormulaRepository.FormulaItem> selectEvent = new SingleEventLiveData<>();
    public static String KEY_UPDATE_SYMBOL = "key_update_symbol";
    public LatexViewModel(@NonNull Application application) {
        super(application);

    }
}
