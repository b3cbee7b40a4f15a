/*
 * Holds typed references to the views of the fragment_create_document layout, so callers can reach
 * them without repeated lookups. inflate builds the view tree detached, adds it to the parent when
 * asked, then hands the root to bind. bind looks up each required child by id in a fixed order. It
 * either returns a filled binding or throws a NullPointerException naming the first id it could
 * not find. Every field is final and is set once, so a binding stays tied to the one view tree it
 * was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class CreateDocumentBinding {
    /**
     * The outermost view of the layout; bind casts the view it receives to this type, so the
     * layout's top-level element must be a NestedScrollView.
     */
    public final NestedScrollView rootView;

    public final LinearLayout createAi;

    public final LinearLayout createFile;

    public final LinearLayout createFolder;

    public final LinearLayout createImport;

    public final LinearLayout createPaint;

    public final LinearLayout createPoster;

    public final RecyclerView recycleCreateFile;

    public final RecyclerView recyclerTemplate;

    public final TextView tvCreateTitle;

    public final TextView tvCreateTitleAi;

    public final TextView tvCreateTitleLayout;

    public final TextView tvCreateTitleTemplate;

    public final TextView tvToTemplate;

    /**
     * Stores the resolved views as given, with no lookup or null check; only bind makes sure each
     * argument is non-null.
     */
    public CreateDocumentBinding(NestedScrollView rootView,
            LinearLayout createAi, LinearLayout createByTemplate,
            LinearLayout createFile, LinearLayout createFolder,
            LinearLayout createImport, LinearLayout createNormal,
            LinearLayout createOneclick, LinearLayout createPaint,
            LinearLayout createPoster, RecyclerView recycleCreateFile,
            RecyclerView recyclerTemplate, TextView tvCreateTitle,
            TextView tvCreateTitleAi, TextView tvCreateTitleLayout,
            TextView tvCreateTitleTemplate, TextView tvToTemplate) {
        this.rootView = rootView;
        this.createAi = createAi;
        this.createFile = createFile;
        this.createFolder = createFolder;
        this.createImport = createImport;
        this.createPaint = createPaint;
        this.createPoster = createPoster;
        this.recycleCreateFile = recycleCreateFile;
        this.recyclerTemplate = recyclerTemplate;
        this.tvCreateTitle = tvCreateTitle;
        this.tvCreateTitleAi = tvCreateTitleAi;
        this.tvCreateTitleLayout = tvCreateTitleLayout;
        this.tvCreateTitleTemplate = tvCreateTitleTemplate;
        this.tvToTemplate = tvToTemplate;
    }

    /**
     * Returns the same view object that bind received and cast.
     */
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true and parent is null, the call fails with a NullPointerException
     * at addView; when it is false, parent may be null.
     */
    public static CreateDocumentBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value equal to the inflated root rather than the parent,
        // which is what bind needs; a non-null parent is still used to build the root's layout
        // params, and the addView below does the attaching.
        View root = inflater.inflate(R.layout.fragment_create_document, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findViewById searches rootView and its descendants and yields null when no view has the id.
     * A view found with the right id but a different class fails with a ClassCastException at the
     * assignment, not with the missing-id error.
     */
    public static CreateDocumentBinding bind(View rootView) {
        // Set before every lookup, so that after a break it still holds the id that was not found.
        int id;
        // Every successful path ends in the return inside this block, so the statements after it
        // run only after a break.
        missingId: {
            // The checks run in this fixed order; if several ids are missing, only the first one
            // in this order is reported.
            id = R.id.linear_create_ai;
            LinearLayout createAi = rootView.findViewById(id);
            if (createAi == null) {
                break missingId;
            }

            id = R.id.linear_create_by_template;
            LinearLayout createByTemplate = rootView.findViewById(id);
            if (createByTemplate == null) {
                break missingId;
            }

            id = R.id.linear_create_file;
            LinearLayout createFile = rootView.findViewById(id);
            if (createFile == null) {
                break missingId;
            }

            id = R.id.linear_create_folder;
            LinearLayout createFolder = rootView.findViewById(id);
            if (createFolder == null) {
                break missingId;
            }

            id = R.id.linear_create_import;
            LinearLayout createImport = rootView.findViewById(id);
            if (createImport == null) {
                break missingId;
            }

            id = R.id.linear_create_normal;
            LinearLayout createNormal = rootView.findViewById(id);
            if (createNormal == null) {
                break missingId;
            }

            id = R.id.linear_create_oneclick;
            LinearLayout createOneclick = rootView.findViewById(id);
            if (createOneclick == null) {
                break missingId;
            }

            id = R.id.linear_create_paint;
            LinearLayout createPaint = rootView.findViewById(id);
            if (createPaint == null) {
                break missingId;
            }

            id = R.id.linear_create_poster;
            LinearLayout createPoster = rootView.findViewById(id);
            if (createPoster == null) {
                break missingId;
            }

            id = R.id.recycle_create_file;
            RecyclerView recycleCreateFile = rootView.findViewById(id);
            if (recycleCreateFile == null) {
                break missingId;
            }

            id = R.id.recycler_template;
            RecyclerView recyclerTemplate = rootView.findViewById(id);
            if (recyclerTemplate == null) {
                break missingId;
            }

            id = R.id.tv_create_title;
            TextView tvCreateTitle = rootView.findViewById(id);
            if (tvCreateTitle == null) {
                break missingId;
            }

            id = R.id.tv_create_title_ai;
            TextView tvCreateTitleAi = rootView.findViewById(id);
            if (tvCreateTitleAi == null) {
                break missingId;
            }

            id = R.id.tv_create_title_layout;
            TextView tvCreateTitleLayout = rootView.findViewById(id);
            if (tvCreateTitleLayout == null) {
                break missingId;
            }

            id = R.id.tv_create_title_template;
            TextView tvCreateTitleTemplate = rootView.findViewById(id);
            if (tvCreateTitleTemplate == null) {
                break missingId;
            }

            id = R.id.tv_to_template;
            TextView tvToTemplate = rootView.findViewById(id);
            if (tvToTemplate == null) {
                break missingId;
            }

            // The root is cast only after all sixteen child lookups succeed, so a root of the
            // wrong type shows up here as a ClassCastException rather than as a missing-id error.
            return new CreateDocumentBinding((NestedScrollView) rootView, createAi, createByTemplate, createFile, createFolder, createImport, createNormal, createOneclick, createPaint, createPoster, recycleCreateFile, recyclerTemplate, tvCreateTitle, tvCreateTitleAi, tvCreateTitleLayout, tvCreateTitleTemplate, tvToTemplate);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message;
        // it throws Resources.NotFoundException if the id has no resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
