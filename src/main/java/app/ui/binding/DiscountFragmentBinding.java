package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;

/**
 * Binding for fragment_discount2. Every looked-up view except constraint_card_coupon is exposed.
 * That container is required by bind but dropped in the constructor.
 */
public final class DiscountFragmentBinding {

    public final ConstraintLayout rootView;

    public final EditText etCardCoupon;

    public final AppCompatImageView ivBack;

    public final LinearLayout linearTitle;

    public final DachshundTabLayout tabDiscountCenter;

    public final TextView tvExchangeCardCoupon;

    public final TextView tvInfoTitle;

    public final View viewCouponEmpty;

    public final ViewPager2 viewpagerDiscount;

    public DiscountFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintCardCoupon, @NonNull EditText etCardCoupon,
            @NonNull AppCompatImageView ivBack, @NonNull LinearLayout linearTitle,
            @NonNull DachshundTabLayout tabDiscountCenter,
             @NonNull TextView tvExchangeCardCoupon,
             @NonNull TextView tvInfoTitle, @NonNull View viewCouponEmpty,
             @NonNull ViewPager2 viewpagerDiscount) {
        this.rootView = rootView;
        this.etCardCoupon = etCardCoupon;
        this.ivBack = ivBack;
        this.linearTitle = linearTitle;
        this.tabDiscountCenter = tabDiscountCenter;
        this.tvExchangeCardCoupon = tvExchangeCardCoupon;
        this.tvInfoTitle = tvInfoTitle;
        this.viewCouponEmpty = viewCouponEmpty;
        this.viewpagerDiscount = viewpagerDiscount;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiscountFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added here only on request. If attachToParent is
        // true and parent is null, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_discount2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DiscountFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in this fixed order and stop at the first absent id. The error names
            // constraint_card_coupon even when later views are missing too.
            id = R.id.constraint_card_coupon;
            ConstraintLayout constraintCardCoupon = rootView.findViewById(id);
            if (constraintCardCoupon == null) {
                break missingId;
            }

            id = R.id.et_card_coupon;
            EditText etCardCoupon = rootView.findViewById(id);
            if (etCardCoupon == null) {
                break missingId;
            }

            id = R.id.iv_back;
            AppCompatImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.linear_title;
            LinearLayout linearTitle = rootView.findViewById(id);
            if (linearTitle == null) {
                break missingId;
            }

            id = R.id.tab_discount_center;
            DachshundTabLayout tabDiscountCenter = rootView.findViewById(id);
            if (tabDiscountCenter == null) {
                break missingId;
            }

            id = R.id.tv_exchange_card_coupon;
            TextView tvExchangeCardCoupon = rootView.findViewById(id);
            if (tvExchangeCardCoupon == null) {
                break missingId;
            }

            id = R.id.tv_info_title;
            TextView tvInfoTitle = rootView.findViewById(id);
            if (tvInfoTitle == null) {
                break missingId;
            }

            id = R.id.view_coupon_empty;
            // view_coupon_empty is typed as a plain View, so any view class under that id
            // satisfies the lookup.
            View viewCouponEmpty = rootView.findViewById(id);
            if (viewCouponEmpty == null) {
                break missingId;
            }

            id = R.id.viewpager_discount;
            ViewPager2 viewpagerDiscount = rootView.findViewById(id);
            if (viewpagerDiscount == null) {
                break missingId;
            }

            // The root cast runs last. A root of another type is therefore reported as
            // ClassCastException only after all nine lookups succeed.
            return new DiscountFragmentBinding((ConstraintLayout) rootView, constraintCardCoupon, etCardCoupon,
                    ivBack, linearTitle,  tabDiscountCenter, tvExchangeCardCoupon,
                    tvInfoTitle, viewCouponEmpty, viewpagerDiscount);
        }
        // getResourceName yields "package:id/entry". For example, the message ends in
        // ":id/et_card_coupon" when that edit text is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
