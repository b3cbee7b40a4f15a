/*
 * Holds typed references to the views of the fragment_discount2 layout: an EditText, an image
 * view, a LinearLayout, a DachshundTabLayout, TextViews, a plain View and a ViewPager2. inflate
 * creates the tree and hands its new root to bind; bind can also be called directly on a root
 * inflated elsewhere. bind finds each required ID in a fixed order and either returns a holder
 * whose fields all point into that one tree or throws a NullPointerException naming the first
 * missing ID.
 */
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

public final class DiscountFragmentBinding {

    public final ConstraintLayout rootView;

    /**
     * Found under ID et_card_coupon.
     */
    public final EditText couponInput;

    /**
     * Found under ID iv_back.
     */
    public final AppCompatImageView backButton;

    /**
     * Found under ID linear_title.
     */
    public final LinearLayout titleLayout;

    /**
     * Found under ID tab_discount_center.
     */
    public final DachshundTabLayout discountTabs;

    /**
     * Found under ID tv_exchange_card_coupon.
     */
    public final TextView exchangeText;

    public final TextView tvInfoTitle;

    /**
     * Typed as a plain View, so a view of any class with ID view_coupon_empty satisfies bind.
     */
    public final View viewCouponEmpty;

    /**
     * Found under ID viewpager_discount.
     */
    public final ViewPager2 discountPager;

    public DiscountFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintCardCoupon, @NonNull EditText couponInput,
            @NonNull AppCompatImageView backButton, @NonNull LinearLayout titleLayout,
            @NonNull DachshundTabLayout discountTabs,
             @NonNull TextView exchangeText,
             @NonNull TextView tvInfoTitle, @NonNull View viewCouponEmpty,
             @NonNull ViewPager2 discountPager) {
        this.rootView = rootView;
        this.couponInput = couponInput;
        this.backButton = backButton;
        this.titleLayout = titleLayout;
        this.discountTabs = discountTabs;
        this.exchangeText = exchangeText;
        this.tvInfoTitle = tvInfoTitle;
        this.viewCouponEmpty = viewCouponEmpty;
        this.discountPager = discountPager;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiscountFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, a non-null parent still supplies layout params for the root,
        // and the returned value is the new root rather than the parent, which is what bind needs.
        // The root is then attached by hand below.
        View root = inflater.inflate(R.layout.fragment_discount2, parent, false);
        // parent may be null in general, but it must be non-null when attachToParent is true, or
        // addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DiscountFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.constraint_card_coupon;
            // Each lookup searches rootView and its descendants. The block stops at the first
            // null, so this order decides which missing ID gets reported.
            ConstraintLayout constraintCardCoupon = rootView.findViewById(id);
            if (constraintCardCoupon == null) {
                break missingId;
            }

            id = R.id.et_card_coupon;
            EditText couponInput = rootView.findViewById(id);
            if (couponInput == null) {
                break missingId;
            }

            id = R.id.iv_back;
            AppCompatImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.linear_title;
            LinearLayout titleLayout = rootView.findViewById(id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.tab_discount_center;
            // The assignment casts to DachshundTabLayout, so a view of another class under this ID
            // throws ClassCastException instead of the missing-view error.
            DachshundTabLayout discountTabs = rootView.findViewById(id);
            if (discountTabs == null) {
                break missingId;
            }

            id = R.id.tv_exchange_card_coupon;
            TextView exchangeText = rootView.findViewById(id);
            if (exchangeText == null) {
                break missingId;
            }

            id = R.id.tv_info_title;
            TextView tvInfoTitle = rootView.findViewById(id);
            if (tvInfoTitle == null) {
                break missingId;
            }

            id = R.id.view_coupon_empty;
            View viewCouponEmpty = rootView.findViewById(id);
            if (viewCouponEmpty == null) {
                break missingId;
            }

            id = R.id.viewpager_discount;
            ViewPager2 discountPager = rootView.findViewById(id);
            if (discountPager == null) {
                break missingId;
            }

            // rootView is cast here rather than checked, so a root that is not a ConstraintLayout
            // fails with ClassCastException only after every lookup has passed.
            return new DiscountFragmentBinding((ConstraintLayout) rootView, constraintCardCoupon, couponInput,
                    backButton, titleLayout,  discountTabs, exchangeText,
                    tvInfoTitle, viewCouponEmpty, discountPager);
        }
        // Reached only through a break, when id holds the ID whose lookup returned null. For
        // example, it is R.id.iv_back when that view is absent, and getResourceName gives its
        // readable name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
