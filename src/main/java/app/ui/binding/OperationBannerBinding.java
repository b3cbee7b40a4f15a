/*
 * Wraps the layout_operation_banner layout, whose root is itself the Banner, so the binding needs
 * no child lookups. inflate builds the layout and passes it to bind, which casts the root and
 * stores it as the only field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;
import com.youth.banner.Banner;

public final class OperationBannerBinding {
  @NonNull
  public final Banner rootView;

  public OperationBannerBinding(@NonNull Banner rootView, @NonNull Banner bannerView) {
    this.rootView = rootView;
  }

  @NonNull
  public Banner getRoot() {
    return rootView;
  }

  @NonNull
  public static OperationBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_operation_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OperationBannerBinding bind(@NonNull View rootView) {
    // Fails with a NullPointerException naming rootView rather than failing later on the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the banner itself, so a layout whose root is not a Banner throws
    // ClassCastException here.
    Banner bannerView = (Banner) rootView;

    return new OperationBannerBinding((Banner) rootView, bannerView);
  }
}
