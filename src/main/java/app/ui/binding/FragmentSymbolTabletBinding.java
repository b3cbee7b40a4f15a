/*
 * Binds the fragment_symbol_tablet layout, exposing its ConstraintLayout root, a SlidingTabLayout
 * found under tab_symbol and a ViewPager2 found under viewpager_symbol. inflate creates the layout
 * and passes the root to bind. bind casts the root first and then requires both children, throwing
 * a NullPointerException that names whichever id is missing first.
 */
package app.ui.binding;

import com.melnoro.mindmasterg.R;

/**
 * The type Fragment symbol tablet binding.
 */
public final class FragmentSymbolTabletBinding {
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final com.flyco.tablayout.SlidingTabLayout tabSymbol;

    @androidx.annotation.NonNull
    public final androidx.viewpager2.widget.ViewPager2 viewpagerSymbol;

    /**
     * Keeps the root and the two children. bind passes the same root object for both
     * ConstraintLayout parameters.
     */
    public FragmentSymbolTabletBinding(@androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout old, @androidx.annotation.NonNull com.flyco.tablayout.SlidingTabLayout tabSymbol, @androidx.annotation.NonNull androidx.viewpager2.widget.ViewPager2 viewpagerSymbol) {
        this.rootView = rootView;
        this.tabSymbol = tabSymbol;
        this.viewpagerSymbol = viewpagerSymbol;
    }

    @androidx.annotation.NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FragmentSymbolTabletBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets the inflater use parent only for layout
        // parameters. addView attaches the root only when asked.
        android.view.View root = inflater.inflate(R.layout.fragment_symbol_tablet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FragmentSymbolTabletBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        int id;
        {
            // Unlike the other bind methods here, this one casts the root first. A root that is
            // not a ConstraintLayout therefore fails with ClassCastException before tab_symbol or
            // viewpager_symbol is checked.
            androidx.constraintlayout.widget.ConstraintLayout old = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

            // tab_symbol is checked before viewpager_symbol, so if both are missing, the message
            // names tab_symbol.
            id = R.id.tab_symbol;
            com.flyco.tablayout.SlidingTabLayout tabSymbol = rootView.findViewById(R.id.tab_symbol);
            if (tabSymbol != null) {
                id = R.id.viewpager_symbol;
                androidx.viewpager2.widget.ViewPager2 viewpagerSymbol = rootView.findViewById(R.id.viewpager_symbol);
                if (viewpagerSymbol != null) {
                    return new FragmentSymbolTabletBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, old, tabSymbol, viewpagerSymbol);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
