/*
 * Holds direct references to the views of the discount layout so callers can reach them without
 * repeated lookups. inflate builds the layout, attaches it to the parent only when asked, and then
 * passes the new root to bind. bind checks each required child ID in a fixed order and binds the
 * nested title bar through TitleBarBinding.bind. It then builds the binding or throws an exception
 * naming the first ID it could not find. The fields are final and are set once, in the
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;

public final class DiscountFragmentBinding2 {
    public final ConstraintLayout rootView;

    public final TitleBarBinding titleBar;

    public final EditText couponInput;

    public final DachshundTabLayout discountTabs;

    public final TextView exchangeButton;

    public final ViewPager2 discountPager;

    /**
     * Receives the views in the order bind resolves them. rootView must be the same view bind was
     * called with, because getRoot hands it back to the caller.
     */
    public DiscountFragmentBinding2(ConstraintLayout constraintLayout,
                                    TitleBarBinding titleBarBinding,
                                    EditText editText,
                                    LinearLayout linearLayout,
                                    DachshundTabLayout dachshundTabLayout,
                                    TextView textView,
                                    ViewPager2 viewPager2) {
        this.rootView = constraintLayout;
        this.titleBar = titleBarBinding;
        this.couponInput = editText;
        this.discountTabs = dachshundTabLayout;
        this.exchangeButton = textView;
        this.discountPager = viewPager2;
    }

    public static DiscountFragmentBinding2 bind(View view) {
        // i always holds the ID of the lookup in progress, so that when any lookup returns null
        // the exception after the nested ifs names that ID. For example, if et_card_coupon is
        // absent, i was just set to it and the message reports et_card_coupon.
        int i = R.id.cl_titlebar;
        View findViewById = view.findViewById(R.id.cl_titlebar);
        if (findViewById != null) {
            // The title bar sub-layout is bound by its own class. If one of its children is
            // missing, TitleBarBinding.bind throws with that child's ID before this method looks
            // any further.
            TitleBarBinding titleBar = TitleBarBinding.bind(findViewById);
            i = R.id.et_card_coupon;
            EditText editText = (EditText) view.findViewById(R.id.et_card_coupon);
            if (editText != null) {
                i = R.id.ll_card_coupon;
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_card_coupon);
                if (linearLayout != null) {
                    i = R.id.tab_discount_center;
                    DachshundTabLayout dachshundTabLayout = (DachshundTabLayout) view.findViewById(R.id.tab_discount_center);
                    if (dachshundTabLayout != null) {
                        i = R.id.tv_exchange_card_coupon;
                        TextView textView = (TextView) view.findViewById(R.id.tv_exchange_card_coupon);
                        if (textView != null) {
                            i = R.id.viewpager_discount;
                            ViewPager2 viewPager2 = (ViewPager2) view.findViewById(R.id.viewpager_discount);
                            if (viewPager2 != null) {
                                // The root cast runs only after every child has been found, so a
                                // root that is not a ConstraintLayout fails here with
                                // ClassCastException rather than with the missing-view message.
                                return new DiscountFragmentBinding2((ConstraintLayout) view, titleBar, editText, linearLayout, dachshundTabLayout, textView, viewPager2);
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. getResourceName turns the int ID held in i
        // into its readable resource name for the message.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * A true attachToParent needs a non-null parent, since parent.addView is called on it
     * directly.
     */
    public static DiscountFragmentBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToParent) {
        // Passing the parent with attach set to false lets the inflater derive layout params from
        // the parent. The call still returns the layout's own root, which is what bind needs,
        // rather than the parent.
        View root = inflater.inflate(R.layout.fragment_discount, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same ConstraintLayout that bind received, for the caller to place in its view
     * hierarchy.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
