/*
 * Binds the fragment_latex_template_phone layout: a ConstraintLayout root whose only required
 * child is a RecyclerView found under recycler_latex_template. inflate builds the layout and calls
 * bind, which throws a NullPointerException naming that id when the list is absent.
 */
package app.ui.binding;

import com.melnoro.mindmasterg.R;

/**
 * The type Fragment latex template phone binding.
 */
public final class FragmentLatexTemplatePhoneBinding {
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerLatexTemplate;

    public FragmentLatexTemplatePhoneBinding(@androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView recyclerLatexTemplate) {
        this.rootView = rootView;
        this.recyclerLatexTemplate = recyclerLatexTemplate;
    }

    @androidx.annotation.NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FragmentLatexTemplatePhoneBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.fragment_latex_template_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FragmentLatexTemplatePhoneBinding bind(@androidx.annotation.NonNull android.view.View rootView) {

        // With a single lookup there is no nested chain. id is set once and used both for the
        // search and for the error message.
        int id = R.id.recycler_latex_template;
        androidx.recyclerview.widget.RecyclerView recyclerLatexTemplate = rootView.findViewById(id);
        if (recyclerLatexTemplate == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast throws ClassCastException if the root is not a ConstraintLayout. It runs only
        // after the RecyclerView has been found.
        return new FragmentLatexTemplatePhoneBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, recyclerLatexTemplate);
    }
}
