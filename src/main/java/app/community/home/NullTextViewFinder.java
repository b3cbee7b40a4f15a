/*
 * TextViewFinder that finds nothing: it returns null for every view.
 */
package app.community.home;

import android.view.View;
import android.widget.TextView;

public class NullTextViewFinder implements TextViewFinder {
    @Override
    public TextView findTextView(View view) {
        return null;
    }
}
