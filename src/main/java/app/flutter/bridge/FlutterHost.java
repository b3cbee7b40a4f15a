/*
 * Combines MapView and Committable with access to the hosting FragmentActivity.
 */
package app.flutter.bridge;

import androidx.fragment.app.FragmentActivity;

import app.analytics3.Committable;
import app.view.base.MapView;

public interface FlutterHost extends MapView, Committable {
    FragmentActivity getActivity();
}
