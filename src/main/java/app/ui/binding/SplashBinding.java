/*
 * Binds the activity_splash layout: a ConstraintLayout root holding a DotsIndicator and a
 * ViewPager2. A one-argument inflate serves callers with no parent, the three-argument form may
 * attach to one, and both end in bind. bind casts the root first, then checks
 * indicator_open_screen and viewpager_open_screen in that order. It throws a NullPointerException
 * naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.custom_view.viewpagerdotsindicator.DotsIndicator;
import com.melnoro.mindmasterg.R;

public final class SplashBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final DotsIndicator indicatorOpenScreen;

  @NonNull
  public final ViewPager2 viewpagerOpenScreen;

  /**
   * Stores references unchecked; bind calls it only after both lookups succeeded.
   */
  public SplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout splashContentInc, @NonNull DotsIndicator indicatorOpenScreen,
      @NonNull ViewPager2 viewpagerOpenScreen) {
    this.rootView = rootView;
    this.indicatorOpenScreen = indicatorOpenScreen;
    this.viewpagerOpenScreen = viewpagerOpenScreen;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, nothing is attached and no parent supplies layout params to the root.
   */
  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, which bind casts; attaching below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type fails with ClassCastException rather
      // than the missing-id message.
      ConstraintLayout splashContentInc = (ConstraintLayout) rootView;

      id = R.id.indicator_open_screen;
      DotsIndicator indicatorOpenScreen = rootView.findViewById(R.id.indicator_open_screen);
      if (indicatorOpenScreen == null) {
        break missingId;
      }

      id = R.id.viewpager_open_screen;
      ViewPager2 viewpagerOpenScreen = rootView.findViewById(R.id.viewpager_open_screen);
      if (viewpagerOpenScreen == null) {
        break missingId;
      }

      // The cast root fills both the rootView and splashContentInc slots.
      return new SplashBinding(splashContentInc, splashContentInc, indicatorOpenScreen,
          viewpagerOpenScreen);
    }
    // getResourceName turns the stored numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
