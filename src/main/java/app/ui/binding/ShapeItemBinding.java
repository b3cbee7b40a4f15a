/*
 * Binds the item_shape_layout layout into typed references for one list item. inflate creates the
 * item, optionally adds it to a parent, and passes the root to bind. bind checks ten required ids
 * in a fixed order and casts the root to ConstraintLayout only after all are found. The first
 * absent id ends binding with a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.custom_view.ExpandableLayout;
import com.melnoro.mindmasterg.R;

@SuppressWarnings("ALL")
public final class ShapeItemBinding {
  /**
   * The item's root; getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardBg;

  @NonNull
  public final ConstraintLayout constraintContent;

  /**
   * The ExpandableLayout found under id expand_shape_layout; it is bound like the other views and
   * needs no special handling here.
   */
  @NonNull
  public final ExpandableLayout expandShapeLayout;

  @NonNull
  public final AppCompatImageView ivSelect;

  @NonNull
  public final AppCompatImageView ivShapeLayout;

  @NonNull
  public final RecyclerView recyclerLayoutItem;

  @NonNull
  public final TextView tvShapeLayout;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewLineItem;

  /**
   * Stores the views bind resolved; bind also resolves linear_bg and passes it in as linearBg.
   */
  public ShapeItemBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardBg,
      @NonNull ConstraintLayout constraintContent, @NonNull ExpandableLayout expandShapeLayout,
      @NonNull AppCompatImageView ivSelect, @NonNull AppCompatImageView ivShapeLayout,
      @NonNull LinearLayout linearBg, @NonNull RecyclerView recyclerLayoutItem,
      @NonNull TextView tvShapeLayout, @NonNull View viewLine, @NonNull View viewLineItem) {
    this.rootView = rootView;
    this.cardBg = cardBg;
    this.constraintContent = constraintContent;
    this.expandShapeLayout = expandShapeLayout;
    this.ivSelect = ivSelect;
    this.ivShapeLayout = ivShapeLayout;
    this.recyclerLayoutItem = recyclerLayoutItem;
    this.tvShapeLayout = tvShapeLayout;
    this.viewLine = viewLine;
    this.viewLineItem = viewLineItem;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShapeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root itself is returned; the parent still provides layout
    // parameters when it is non-null.
    View root = inflater.inflate(R.layout.item_shape_layout, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShapeItemBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup result leaves this block by break. Falling out of the block therefore always
    // means a missing view, never success.
    missingId: {
      // id is assigned before each lookup so that the error path can name the view that failed.
      id = R.id.card_bg;
      CardView cardBg = rootView.findViewById(id);
      if (cardBg == null) {
        break missingId;
      }

      id = R.id.constraint_content;
      ConstraintLayout constraintContent = rootView.findViewById(id);
      if (constraintContent == null) {
        break missingId;
      }

      id = R.id.expand_shape_layout;
      ExpandableLayout expandShapeLayout = rootView.findViewById(id);
      if (expandShapeLayout == null) {
        break missingId;
      }

      id = R.id.iv_select;
      AppCompatImageView ivSelect = rootView.findViewById(id);
      if (ivSelect == null) {
        break missingId;
      }

      id = R.id.iv_shape_layout;
      AppCompatImageView ivShapeLayout = rootView.findViewById(id);
      if (ivShapeLayout == null) {
        break missingId;
      }

      // linear_bg is required: without it, bind throws even though the other views are present.
      id = R.id.linear_bg;
      LinearLayout linearBg = rootView.findViewById(id);
      if (linearBg == null) {
        break missingId;
      }

      id = R.id.recycler_layout_item;
      RecyclerView recyclerLayoutItem = rootView.findViewById(id);
      if (recyclerLayoutItem == null) {
        break missingId;
      }

      id = R.id.tv_shape_layout;
      TextView tvShapeLayout = rootView.findViewById(id);
      if (tvShapeLayout == null) {
        break missingId;
      }

      // view_line and view_line_item are separate ids, and each must be found on its own.
      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_line_item;
      View viewLineItem = rootView.findViewById(id);
      if (viewLineItem == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups succeed, so a wrong root type shows up as
      // ClassCastException only in a tree that has every id.
      return new ShapeItemBinding((ConstraintLayout) rootView, cardBg, constraintContent,
          expandShapeLayout, ivSelect, ivShapeLayout, linearBg, recyclerLayoutItem, tvShapeLayout,
          viewLine, viewLineItem);
    }
    // Converts the failing id to its resource name. For example, a tree without iv_select yields a
    // message ending in id/iv_select.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
