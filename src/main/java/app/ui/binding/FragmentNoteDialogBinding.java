/*
 * Binds the fragment_note_dialog layout: a NoteEdittext inside a MaxHeightScrollView, title and
 * finish text views, and several plain and card views. inflate always ends in bind. bind checks
 * eleven child ids in a fixed order and throws NullPointerException with the resource name of the
 * first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.MaxHeightScrollView;
import com.melnoro.mindmaster.view.custom_view.NoteEdittext;
import com.melnoro.mindmasterg.R;

public final class FragmentNoteDialogBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardEdit;

  /**
   * bind passes the cast layout root here, so contentRoot and rootView are the same object.
   */
  @NonNull
  public final ConstraintLayout contentRoot;

  /**
   * Read from the et_note_edit id, whose name differs from the field's.
   */
  @NonNull
  public final NoteEdittext noteEditText;

  @NonNull
  public final LinearLayout linearInput;

  @NonNull
  public final MaxHeightScrollView scrollNote;

  @NonNull
  public final TextView tvNodeFinish;

  @NonNull
  public final TextView tvNoteTitle;

  @NonNull
  public final View viewLineNote;

  @NonNull
  public final View viewPhone;

  /**
   * A child found by view_root, separate from rootView and contentRoot.
   */
  @NonNull
  public final View viewRoot;

  @NonNull
  public final View viewSpace;

  /**
   * Looked up as a CardView, while viewPhone is a plain View. A layout that declares view_tablet
   * as another class fails with ClassCastException in bind.
   */
  @NonNull
  public final CardView viewTablet;

  public FragmentNoteDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardEdit, @NonNull ConstraintLayout contentRoot,
      @NonNull NoteEdittext noteEditText, @NonNull LinearLayout linearInput,
      @NonNull MaxHeightScrollView scrollNote, @NonNull TextView tvNodeFinish,
      @NonNull TextView tvNoteTitle, @NonNull View viewLineNote, @NonNull View viewPhone,
      @NonNull View viewRoot, @NonNull View viewSpace, @NonNull CardView viewTablet) {
    this.rootView = rootView;
    this.cardEdit = cardEdit;
    this.contentRoot = contentRoot;
    this.noteEditText = noteEditText;
    this.linearInput = linearInput;
    this.scrollNote = scrollNote;
    this.tvNodeFinish = tvNodeFinish;
    this.tvNoteTitle = tvNoteTitle;
    this.viewLineNote = viewLineNote;
    this.viewPhone = viewPhone;
    this.viewRoot = viewRoot;
    this.viewSpace = viewSpace;
    this.viewTablet = viewTablet;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the root gets layout params suited to parent
    // and bind receives the layout root.
    View root = inflater.inflate(R.layout.fragment_note_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoteDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.card_edit;
      CardView cardEdit = rootView.findViewById(id);
      if (cardEdit == null) {
        break missingId;
      }

      // Cast after the card_edit check. With card_edit present, a root of another type throws
      // ClassCastException here, before the other ten lookups.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.et_note_edit;
      NoteEdittext noteEditText = rootView.findViewById(id);
      if (noteEditText == null) {
        break missingId;
      }

      id = R.id.linear_input;
      LinearLayout linearInput = rootView.findViewById(id);
      if (linearInput == null) {
        break missingId;
      }

      id = R.id.scroll_note;
      MaxHeightScrollView scrollNote = rootView.findViewById(id);
      if (scrollNote == null) {
        break missingId;
      }

      id = R.id.tv_node_finish;
      TextView tvNodeFinish = rootView.findViewById(id);
      if (tvNodeFinish == null) {
        break missingId;
      }

      id = R.id.tv_note_title;
      TextView tvNoteTitle = rootView.findViewById(id);
      if (tvNoteTitle == null) {
        break missingId;
      }

      id = R.id.view_line_note;
      View viewLineNote = rootView.findViewById(id);
      if (viewLineNote == null) {
        break missingId;
      }

      id = R.id.view_phone;
      View viewPhone = rootView.findViewById(id);
      if (viewPhone == null) {
        break missingId;
      }

      id = R.id.view_root;
      View viewRoot = rootView.findViewById(id);
      if (viewRoot == null) {
        break missingId;
      }

      id = R.id.view_space;
      View viewSpace = rootView.findViewById(id);
      if (viewSpace == null) {
        break missingId;
      }

      id = R.id.view_tablet;
      CardView viewTablet = rootView.findViewById(id);
      if (viewTablet == null) {
        break missingId;
      }

      return new FragmentNoteDialogBinding((ConstraintLayout) rootView, cardEdit, rootView2,
          noteEditText, linearInput, scrollNote, tvNodeFinish, tvNoteTitle, viewLineNote,
          viewPhone, viewRoot, viewSpace, viewTablet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
