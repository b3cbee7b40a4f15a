/*
 * Holds typed references to the views of one entry built from
 * R.layout.item_create_doc_by_template: the content container, the thumbnail image, the title text
 * and a divider view. inflate builds the layout and hands its root to bind. bind looks up five
 * required children and either constructs the binding or throws, naming the first missing id.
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

import com.melnoro.mindmasterg.R;

public final class ItemCreateDocByTemplateBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintContent;

  @NonNull
  public final AppCompatImageView ivTemplateItemThumbnail;

  @NonNull
  public final TextView tvTemplateItemTitle;

  @NonNull
  public final View viewLine;

  // The thumbnail card is required by bind() but not kept in a field.
  public ItemCreateDocByTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContent, @NonNull CardView constraintThumb,
      @NonNull AppCompatImageView ivTemplateItemThumbnail, @NonNull TextView tvTemplateItemTitle,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.constraintContent = constraintContent;
    this.ivTemplateItemThumbnail = ivTemplateItemThumbnail;
    this.tvTemplateItemTitle = tvTemplateItemTitle;
    this.viewLine = viewLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCreateDocByTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_create_doc_by_template, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null. Attaching happens before bind, so a
      // missing child throws with the view already added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCreateDocByTemplateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.constraint_content;
      ConstraintLayout constraintContent = rootView.findViewById(id);
      if (constraintContent == null) {
        break missingId;
      }

      id = R.id.constraint_thumb;
      // This is looked up as a CardView, so a view of another type under constraint_thumb throws
      // ClassCastException here rather than the missing-view exception.
      CardView constraintThumb = rootView.findViewById(id);
      if (constraintThumb == null) {
        break missingId;
      }

      id = R.id.iv_template_item_thumbnail;
      AppCompatImageView ivTemplateItemThumbnail = rootView.findViewById(id);
      if (ivTemplateItemThumbnail == null) {
        break missingId;
      }

      id = R.id.tv_template_item_title;
      TextView tvTemplateItemTitle = rootView.findViewById(id);
      if (tvTemplateItemTitle == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after all five children are found.
      return new ItemCreateDocByTemplateBinding((ConstraintLayout) rootView, constraintContent,
          constraintThumb, ivTemplateItemThumbnail, tvTemplateItemTitle, viewLine);
    }
    // Example: if constraint_thumb is absent, the break after its lookup leaves id set to that id,
    // and the message ends with id/constraint_thumb; the later lookups are never made.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
