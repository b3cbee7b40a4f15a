/*
 * Contract for a positioned popup whose insert action uses the topic returned by getMenuItem.
 */
package doc.editor.input;

import android.content.Context;
import android.view.View;

import app.mindmap.layout.Topic;

public interface InsertPopup {

    void show(Context context, View parent, int x, int y);

    void dismiss();

    boolean isShowing();

    void onInsertClick(Context context);

    Topic getMenuItem();

}
