// Stand-in for the flycoTabLayout tab listener (the served 3.0.0 binds only the old ViewPager): told when a tab is clicked.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tab other than the selected one was clicked. */
    void onTabSelect(int position);

    /** The tab that was already selected was clicked again. */
    void onTabReselect(int position);
}
