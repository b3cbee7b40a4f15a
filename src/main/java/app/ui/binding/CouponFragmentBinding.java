/*
 * Wraps the coupon screen's layout. inflate builds the view tree from R.layout.fragment_coupon2
 * and passes its root to bind, which looks up the empty-state image and the list by id under that
 * root. The resulting holder exposes them as final fields, so callers need no further findViewById
 * calls. inflate ends by calling bind, so a layout lacking either id fails when the holder is
 * created rather than on first use.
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

public final class CouponFragmentBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView noCouponImage;

    @NonNull
    public final RecyclerView couponRecycler;

    public CouponFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView noCouponImage, @NonNull RecyclerView couponRecycler) {
        this.rootView = rootView;
        this.noCouponImage = noCouponImage;
        this.couponRecycler = couponRecycler;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CouponFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the layout's own root rather than parent, and
        // bind needs that root; parent still supplies layout params, and any attaching is done by
        // hand below.
        View root = inflater.inflate(R.layout.fragment_coupon2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CouponFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.iv_no_coupon;
            AppCompatImageView noCouponImage = rootView.findViewById(id);
            if (noCouponImage == null) {
                break missingId;
            }

            id = R.id.recycler_coupon;
            RecyclerView couponRecycler = rootView.findViewById(id);
            if (couponRecycler == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout; any other root class
            // throws ClassCastException here even when both ids were found.
            return new CouponFragmentBinding((ConstraintLayout) rootView, noCouponImage,
                    couponRecycler);
        }
        // id holds the first required view that was not found
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
