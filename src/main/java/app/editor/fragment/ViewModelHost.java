/*
 * Declares what a host offers: binding a ViewModel to itself with an option to clear it on stop,
 * or to an activity; applying a layout or layout mode into a LinearLayout container; and reporting
 * support for a context and an orientation.
 */
package app.editor.fragment;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModel;

public interface ViewModelHost {
    <VM extends ViewModel> void bindViewModel(VM viewModel,
                                        boolean cleanWhenStop);
    <VM extends ViewModel> void bindToActivity(Activity activity,
                                         VM viewModel);
    void applyLayout(Activity activity,
                    LinearLayout container,
                    boolean force);
    void applyLayoutMode(Activity activity,
                        LinearLayout container,
                        boolean isConfigMode);
    boolean isSupported(android.content.Context context);
    boolean supportsOrientation(android.content.Context context,
                                 int orientation);
}
