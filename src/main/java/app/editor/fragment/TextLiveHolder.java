package app.editor.fragment;

import androidx.lifecycle.MutableLiveData;

/**
 * The open map's title for the editor: set when a map opens and when a save renames it, posted so
 * a pool thread may call it.
 */
public class TextLiveHolder extends MutableLiveData<String> {

    public void updateName(String name) {
        postValue(name);
    }
}
