/*
 * Binds the views of fragment_phone_note, either from a fresh inflation or from an existing tree
 * whose root is a ConstraintLayout. bind searches ten child ids in a fixed order from that root
 * and throws at the first one absent, naming it by resource name. When all are found, bind calls
 * the constructor, which stores the views in public final fields. getRoot returns the same root
 * object that bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.NoteEdittext;
import com.melnoro.mindmasterg.R;

/**
 * A view binding class for the layout {@code R.layout.fragment_phone_note}.
 * <p>
 * This class provides direct access to the views within the layout, avoiding the need for
 * repetitive {@code findViewById()} calls. An instance of this class can be obtained
 * by inflating the corresponding layout or by binding to an existing view hierarchy.
 */
public final class PhoneNoteBinding {

    /**
     * The same object bind received; every lookup starts from it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CardView cardEdit;

    /**
     * Comes from et_note_edit. A view of another class at that id makes bind fail with
     * ClassCastException when assigning it.
     */
    @NonNull
    public final NoteEdittext noteEditText;

    @NonNull
    public final AppCompatImageView backIcon;

    @NonNull
    public final TextView finishText;

    @NonNull
    public final TextView noteTitleText;

    @NonNull
    public final View lineNoteView;

    @NonNull
    public final View phoneView;

    @NonNull
    public final View viewRoot;

    @NonNull
    public final View viewSpace;

    /**
     * Parameters are positional: rootView and container both receive the root from bind. Several
     * View parameters sit side by side, so swapping two arguments of the same type compiles
     * without error but stores the wrong views.
     */
    public PhoneNoteBinding(@NonNull ConstraintLayout rootView,
                            @NonNull CardView cardEdit,
                            @NonNull ConstraintLayout container,
                            @NonNull NoteEdittext noteEditText,
                            @NonNull AppCompatImageView backIcon,
                            @NonNull ScrollView scrollNote,
                            @NonNull TextView finishText,
                            @NonNull TextView noteTitleText,
                            @NonNull View lineNoteView,
                            @NonNull View phoneView,
                            @NonNull View viewRoot,
                            @NonNull View viewSpace) {
        this.rootView = rootView;
        this.cardEdit = cardEdit;
        this.noteEditText = noteEditText;
        this.backIcon = backIcon;
        this.finishText = finishText;
        this.noteTitleText = noteTitleText;
        this.lineNoteView = lineNoteView;
        this.phoneView = phoneView;
        this.viewRoot = viewRoot;
        this.viewSpace = viewSpace;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoneNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false returns the inflated root rather than parent, so bind searches from the
        // layout's own root. addView attaches it afterwards only when attachToParent asks for it.
        View root = inflater.inflate(R.layout.fragment_phone_note, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhoneNoteBinding bind(@NonNull View rootView) {
        // Set just before each findViewById, so after a break it names the lookup that came back
        // null.
        int id;
        missingId:
        {
            id = R.id.card_edit;
            CardView cardEdit = rootView.findViewById(id);
            if (cardEdit == null) {
                break missingId;
            }

            // Casts the root before the remaining lookups. A root of another class therefore fails
            // here with ClassCastException once card_edit has been found, before et_note_edit is
            // checked.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            id = R.id.et_note_edit;
            NoteEdittext noteEditText = rootView.findViewById(id);
            if (noteEditText == null) {
                break missingId;
            }

            id = R.id.iv_back;
            AppCompatImageView backIcon = rootView.findViewById(id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.scroll_note;
            ScrollView scrollNote = rootView.findViewById(id);
            if (scrollNote == null) {
                break missingId;
            }

            id = R.id.tv_node_finish;
            TextView finishText = rootView.findViewById(id);
            if (finishText == null) {
                break missingId;
            }

            id = R.id.tv_note_title;
            TextView noteTitleText = rootView.findViewById(id);
            if (noteTitleText == null) {
                break missingId;
            }

            id = R.id.view_line_note;
            View lineNoteView = rootView.findViewById(id);
            if (lineNoteView == null) {
                break missingId;
            }

            id = R.id.view_phone;
            View phoneView = rootView.findViewById(id);
            if (phoneView == null) {
                break missingId;
            }

            // Found by id under rootView like the others and stored in viewRoot, a field separate
            // from rootView.
            id = R.id.view_root;
            View viewRoot = rootView.findViewById(id);
            if (viewRoot == null) {
                break missingId;
            }

            id = R.id.view_space;
            View viewSpace = rootView.findViewById(id);
            if (viewSpace == null) {
                // The final check; passing it means all ten ids resolved and construction can
                // proceed.
                break missingId;
            }

            // The root is cast a second time here. Both casts yield the same object, which reaches
            // the constructor as rootView and as container.
            return new PhoneNoteBinding((ConstraintLayout) rootView, cardEdit, constraintLayout,
                    noteEditText, backIcon, scrollNote, finishText, noteTitleText, lineNoteView, phoneView,
                    viewRoot, viewSpace);
        }
        // Converts the id of the failed lookup into its resource name, so the message identifies
        // the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
