/*
 * Gives typed, final references to the views of the fragment_attachment_dialog layout, so callers
 * do not have to repeat lookups. inflate builds the view tree and passes its root to bind. bind
 * looks up each required child by id and throws if any is absent. A binding is constructed only
 * when every lookup succeeds, and it stays tied to the one tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

@SuppressWarnings("ALL")
public final class AttachmentDialogBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout; getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root itself into both.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageView ivAttachmentNew;

  @NonNull
  public final RecyclerView recycleviewAttachmentEdit;

  @NonNull
  public final TextView tvAttachmentFinish;

  @NonNull
  public final TextView tvAttachmentTitle;

  @NonNull
  public final View viewLineAttachment;

  @NonNull
  public final View viewPhone;

  @NonNull
  public final View viewRoot;

  @NonNull
  public final CardView viewTablet;

  /**
   * Stores each view as given; bind passes the root twice, once as rootView and once as
   * contentLayout.
   */
  public AttachmentDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull AppCompatImageView ivAttachmentNew,
      @NonNull RecyclerView recycleviewAttachmentEdit, @NonNull TextView tvAttachmentFinish,
      @NonNull TextView tvAttachmentTitle, @NonNull View viewLineAttachment,
      @NonNull View viewPhone, @NonNull View viewRoot, @NonNull CardView viewTablet) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.ivAttachmentNew = ivAttachmentNew;
    this.recycleviewAttachmentEdit = recycleviewAttachmentEdit;
    this.tvAttachmentFinish = tvAttachmentFinish;
    this.tvAttachmentTitle = tvAttachmentTitle;
    this.viewLineAttachment = viewLineAttachment;
    this.viewPhone = viewPhone;
    this.viewRoot = viewRoot;
    this.viewTablet = viewTablet;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching. The parent then only supplies layout
    // parameters, and the root itself is returned rather than the parent.
    View root = inflater.inflate(R.layout.fragment_attachment_dialog, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentDialogBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the throw below; reaching the return means every
    // required view was found.
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;
      // id is set before each lookup so that, after a break, it still holds the id that was not
      // found.
      id = R.id.iv_attachment_new;
      AppCompatImageView ivAttachmentNew = rootView.findViewById(id);
      if (ivAttachmentNew == null) {
        break missingId;
      }

      id = R.id.recycleview_attachment_edit;
      RecyclerView recycleviewAttachmentEdit = rootView.findViewById(id);
      if (recycleviewAttachmentEdit == null) {
        break missingId;
      }

      id = R.id.tv_attachment_finish;
      TextView tvAttachmentFinish = rootView.findViewById(id);
      if (tvAttachmentFinish == null) {
        break missingId;
      }

      id = R.id.tv_attachment_title;
      TextView tvAttachmentTitle = rootView.findViewById(id);
      if (tvAttachmentTitle == null) {
        break missingId;
      }

      id = R.id.view_line_attachment;
      View viewLineAttachment = rootView.findViewById(id);
      if (viewLineAttachment == null) {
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

      id = R.id.view_tablet;
      CardView viewTablet = rootView.findViewById(id);
      if (viewTablet == null) {
        break missingId;
      }

      return new AttachmentDialogBinding((ConstraintLayout) rootView, contentLayout,
          ivAttachmentNew, recycleviewAttachmentEdit, tvAttachmentFinish, tvAttachmentTitle,
          viewLineAttachment, viewPhone, viewRoot, viewTablet);
    }
    // getResourceName returns the package:type/entry form. For example, if tv_attachment_finish is
    // absent, the message ends in id/tv_attachment_finish. Only the first missing id in lookup
    // order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
