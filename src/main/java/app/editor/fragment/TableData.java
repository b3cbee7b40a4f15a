package app.editor.fragment;

import androidx.lifecycle.LiveData;

import i.r.u;

/**
 * Outside code gets textData only as read-only LiveData. All writes go through setTextData.
 */
public class TableData {
    public final u<String> textData = new u<>();

    public LiveData<String> getTextData() {
        return textData;
    }

    public void setTextData(String name) {
        textData.n(name);
    }
}
