/*
 * Holds typed references to the views of the recharge screen layout. Callers get an instance from
 * inflate, which builds the view tree from activity_recharge_global and passes its root to bind.
 * They can also call bind directly on a tree that was already inflated. bind looks up every
 * required child by id in a fixed order and throws NullPointerException as soon as one is absent,
 * so every view it hands to the constructor was found. The title bar and dot tip children are
 * wrapped in their own binding types, and getRoot returns the top-level LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

/**
 * Every field is final and set once in the constructor, so a binding refers to one view tree for
 * its whole lifetime.
 */
public final class ActivityRechargeBinding {
    /**
     * Top-level view of the inflated layout. bind casts the view it receives to LinearLayout, so a
     * layout whose root is another type fails with ClassCastException.
     */
    public final LinearLayout root;

    /**
     * Binding built from the view found under cl_recharge_titlebar. It is created before any of
     * the other lookups run.
     */
    public final TitleBarBinding2 titleBar;

    public final FrameLayout loadingFrame;

    public final LinearLayout purchaseInstructions;

    public final RecyclerView plansList;

    public final TextView availableText;

    public final TextView protocolText;

    public final TextView tipText;

    public final DotTipBinding dotTip;

    /**
     * Argument order must match the call in bind. Three parameters are LinearLayout and three are
     * TextView, so swapping two of them would still compile but would wire the wrong views into
     * the fields.
     */
    public ActivityRechargeBinding(LinearLayout root,
            TitleBarBinding2 titleBar,
            FrameLayout loadingFrame,
            AppCompatImageView bannerImage,
            LinearLayout availablePlatforms,
            LinearLayout purchaseInstructions,
            ProgressBar progressBar,
            RecyclerView plansList,
            ScrollView scrollContent,
            TextView availableText,
            TextView protocolText,
            TextView tipText,
            DotTipBinding dotTip) {
        this.root = root;
        this.titleBar = titleBar;
        this.loadingFrame = loadingFrame;
        this.purchaseInstructions = purchaseInstructions;
        this.plansList = plansList;
        this.availableText = availableText;
        this.protocolText = protocolText;
        this.tipText = tipText;
        this.dotTip = dotTip;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the layout's root gets no layout params from a parent and is
     * attached nowhere.
     */
    public static ActivityRechargeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attachToRoot false and added by hand afterwards, so bind
     * receives the layout's own root rather than parent, while parent still supplies layout
     * params. If attachToParent is true, parent must be non-null or addView throws
     * NullPointerException.
     */
    public static ActivityRechargeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_recharge_global, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects the root of activity_recharge_global or any tree holding the same ids. findViewById
     * searches rootView itself and all its descendants.
     */
    public static ActivityRechargeBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.cl_recharge_titlebar;
            View clRechargeTitlebar = rootView.findViewById(id);
            // A missing title bar skips this whole if and falls out of the block with id still set
            // to cl_recharge_titlebar, so the exception names that id.
            if (clRechargeTitlebar != null) {
                // The title bar binding is made before the remaining checks. If a later view is
                // missing, this binding is simply dropped when the exception is thrown.
                TitleBarBinding2 binding_clRechargeTitlebar = TitleBarBinding2.bind(clRechargeTitlebar);
                id = R.id.framelayout_loading;
                FrameLayout framelayoutLoading = (FrameLayout) rootView.findViewById(id);
                if (framelayoutLoading == null) {
                    break missingId;
                }
                id = R.id.iv_recharge_banner;
                AppCompatImageView ivRechargeBanner = (AppCompatImageView) rootView.findViewById(id);
                if (ivRechargeBanner == null) {
                    break missingId;
                }
                id = R.id.ll_recharge_avaliable_platforms;
                LinearLayout llRechargeAvaliablePlatforms = (LinearLayout) rootView.findViewById(id);
                if (llRechargeAvaliablePlatforms == null) {
                    break missingId;
                }
                id = R.id.ll_recharge_purchase_instructions;
                LinearLayout llRechargePurchaseInstructions = (LinearLayout) rootView.findViewById(id);
                if (llRechargePurchaseInstructions == null) {
                    break missingId;
                }
                id = R.id.progress_bar;
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
                if (progressBar == null) {
                    break missingId;
                }
                id = R.id.rv_recharge_plans;
                RecyclerView rvRechargePlans = (RecyclerView) rootView.findViewById(id);
                if (rvRechargePlans == null) {
                    break missingId;
                }
                id = R.id.scroll_content;
                ScrollView scrollContent = (ScrollView) rootView.findViewById(id);
                if (scrollContent == null) {
                    break missingId;
                }
                id = R.id.tv_recharge_avaliable;
                TextView tvRechargeAvaliable = (TextView) rootView.findViewById(id);
                if (tvRechargeAvaliable == null) {
                    break missingId;
                }
                id = R.id.tv_recharge_purchase_protocol;
                TextView tvRechargePurchaseProtocol = (TextView) rootView.findViewById(id);
                if (tvRechargePurchaseProtocol == null) {
                    break missingId;
                }
                id = R.id.tv_recharge_tip;
                TextView tvRechargeTip = (TextView) rootView.findViewById(id);
                if (tvRechargeTip == null) {
                    break missingId;
                }
                id = R.id.view_dot_tip;
                View viewDotTip = rootView.findViewById(id);
                if (viewDotTip == null) {
                    break missingId;
                }
                // The dot tip binding is built last, only after every plain view lookup has
                // succeeded.
                DotTipBinding binding_viewDotTip = DotTipBinding.bind(viewDotTip);

                // The root is cast to LinearLayout only here, after all lookups, so a wrong root
                // type surfaces as ClassCastException only when every child exists.
                return new ActivityRechargeBinding((LinearLayout) rootView, binding_clRechargeTitlebar,
                        framelayoutLoading, ivRechargeBanner, llRechargeAvaliablePlatforms,
                        llRechargePurchaseInstructions, progressBar, rvRechargePlans, scrollContent,
                        tvRechargeAvaliable, tvRechargePurchaseProtocol, tvRechargeTip,
                        binding_viewDotTip);
            }
        }
        // Example: if tv_recharge_tip is absent, id was last set to R.id.tv_recharge_tip, so the
        // message ends with that resource's full package:type/entry name instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
