/*
 * Turns app bar collapse changes on UserInfoActivity into calls to its onStateChanged hook, which
 * has one branch for each ScrollState.
 */
package com.melnoro.mindmaster.view.app_view.user_info;

import com.google.android.material.appbar.AppBarLayout;

public class StateChangeListener extends UserInfoActivity.AppBarScrollListener {

    public StateChangeListener(UserInfoActivity activity, UserInfoActivity context) {
        // The qualified super call makes activity the enclosing instance of the inner
        // AppBarScrollListener, and context is passed on to that listener's constructor.
        activity.super(context);
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, UserInfoActivity.ScrollState collapse) {
        if (collapse == UserInfoActivity.ScrollState.EXPANDED) {

        } else if (collapse == UserInfoActivity.ScrollState.COLLAPSED) {

        } else {

        }
    }

}
