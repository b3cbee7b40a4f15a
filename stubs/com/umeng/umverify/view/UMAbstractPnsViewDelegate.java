// Stand-in for the UMeng one-tap number verify SDK (not served here): every check and token request reports "not available".
package com.umeng.umverify.view;

import android.view.View;

public abstract class UMAbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);

    /** The sign-in page never opens here, so there is no view to search. */
    public View findViewById(int id) {
        return null;
    }
}
