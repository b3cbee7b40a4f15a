/*
 * Holds one string in LiveData for observers. setTextData uses setValue, so it has to be called on
 * the main thread.
 */
package app.editor.fragment;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

public class TableData {
    public final MutableLiveData<String> textData = new MutableLiveData<>();

    public LiveData<String> getTextData() {
        return textData;
    }

    public void setTextData(String name) {
        textData.setValue(name);
    }
}
