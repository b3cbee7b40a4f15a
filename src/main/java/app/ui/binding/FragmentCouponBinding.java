/*
 * Binds the fragment_coupon layout, which holds an image view and a RecyclerView. inflate attaches
 * only if the caller's flag asks for it and always finishes in bind. bind throws
 * NullPointerException naming whichever of the two ids is absent first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class FragmentCouponBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivNoCoupon;

  @NonNull
  public final RecyclerView recyclerCoupon;

  public FragmentCouponBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivNoCoupon, @NonNull RecyclerView recyclerCoupon) {
    this.rootView = rootView;
    this.ivNoCoupon = ivNoCoupon;
    this.recyclerCoupon = recyclerCoupon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the layout root. A null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCouponBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_no_coupon;
      AppCompatImageView ivNoCoupon = rootView.findViewById(id);
      if (ivNoCoupon == null) {
        break missingId;
      }

      id = R.id.recycler_coupon;
      RecyclerView recyclerCoupon = rootView.findViewById(id);
      if (recyclerCoupon == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed. A wrong root type therefore
      // surfaces as ClassCastException only when iv_no_coupon and recycler_coupon are both
      // present.
      return new FragmentCouponBinding((ConstraintLayout) rootView, ivNoCoupon, recyclerCoupon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
