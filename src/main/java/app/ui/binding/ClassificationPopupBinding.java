/*
 * Gathers the views of the popup_classification_global layout into one holder with typed, final
 * fields, so callers read fields instead of calling findViewById. inflate builds the view tree and
 * hands its root to bind. bind looks up each required child by ID in a fixed order and throws on
 * the first ID it cannot find; otherwise it returns a filled holder. Each field is set once in the
 * constructor, so a holder keeps pointing at the same view objects after bind returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.custom_view.ExpandableLayout;
import com.melnoro.mindmasterg.R;

public final class ClassificationPopupBinding {
  /**
   * Top of the inflated tree and the value returned by getRoot; bind fills it by casting the view
   * it was given, so that view must be a ConstraintLayout.
   */
  public final ConstraintLayout rootView;

  public final ConstraintLayout constraintContent;

  public final ConstraintLayout constraintPrice;

  public final ConstraintLayout constraintTag;

  public final ExpandableLayout expandableLayout;

  public final RecyclerView recyclerClass;

  public final RecyclerView recyclerLabel;

  public final TextView tvPriceAll;

  public final TextView tvPriceFree;

  public final TextView tvPriceVip;

  public final View viewLine;

  public final View viewLineTop;

  public ClassificationPopupBinding(ConstraintLayout rootView,
      ConstraintLayout constraintContent, ConstraintLayout constraintPrice,
      ConstraintLayout root, ConstraintLayout constraintTag,
      ExpandableLayout expandableLayout, RecyclerView recyclerClass,
      RecyclerView recyclerLabel, TextView tvPriceAll,
      TextView tvPriceFree, TextView tvPriceVip, View viewLine,
      View viewLineTop) {
    // Fields are only assigned here and nothing is checked, so the guarantee that no field is null
    // comes from bind, which calls this only after every lookup has succeeded.
    this.rootView = rootView;
    this.constraintContent = constraintContent;
    this.constraintPrice = constraintPrice;
    this.constraintTag = constraintTag;
    this.expandableLayout = expandableLayout;
    this.recyclerClass = recyclerClass;
    this.recyclerLabel = recyclerLabel;
    this.tvPriceAll = tvPriceAll;
    this.tvPriceFree = tvPriceFree;
    this.tvPriceVip = tvPriceVip;
    this.viewLine = viewLine;
    this.viewLineTop = viewLineTop;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ClassificationPopupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params from it, but attachToRoot stays
    // false so the returned view is the layout root and not the parent; when attachToParent is
    // true the root is added with addView instead, and parent must then be non-null.
    View root = inflater.inflate(R.layout.popup_classification_global, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ClassificationPopupBinding bind(View rootView) {
    // id always holds the ID of the lookup in progress, so a break out of the labelled block lets
    // the code after it report exactly which view was absent.
    int id;
    missingId: {
      id = R.id.constraint_content;
      ConstraintLayout constraintContent = (ConstraintLayout) rootView.findViewById(id);
      if (constraintContent == null) {
        break missingId;
      }

      id = R.id.constraint_price;
      ConstraintLayout constraintPrice = (ConstraintLayout) rootView.findViewById(id);
      if (constraintPrice == null) {
        break missingId;
      }

      // The root is cast, not looked up, so it never triggers the missing-view error; a root of
      // another type throws ClassCastException here instead.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.constraint_tag;
      ConstraintLayout constraintTag = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTag == null) {
        break missingId;
      }

      id = R.id.expandable_layout;
      ExpandableLayout expandableLayout = (ExpandableLayout) rootView.findViewById(id);
      if (expandableLayout == null) {
        break missingId;
      }

      id = R.id.recycler_class;
      RecyclerView recyclerClass = (RecyclerView) rootView.findViewById(id);
      if (recyclerClass == null) {
        break missingId;
      }

      id = R.id.recycler_label;
      RecyclerView recyclerLabel = (RecyclerView) rootView.findViewById(id);
      if (recyclerLabel == null) {
        break missingId;
      }

      id = R.id.tv_price_all;
      TextView tvPriceAll = (TextView) rootView.findViewById(id);
      if (tvPriceAll == null) {
        break missingId;
      }

      id = R.id.tv_price_free;
      TextView tvPriceFree = (TextView) rootView.findViewById(id);
      if (tvPriceFree == null) {
        break missingId;
      }

      id = R.id.tv_price_vip;
      TextView tvPriceVip = (TextView) rootView.findViewById(id);
      if (tvPriceVip == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_line_top;
      View viewLineTop = rootView.findViewById(id);
      if (viewLineTop == null) {
        break missingId;
      }

      return new ClassificationPopupBinding((ConstraintLayout) rootView, constraintContent,
          constraintPrice, root, constraintTag, expandableLayout, recyclerClass, recyclerLabel,
          tvPriceAll, tvPriceFree, tvPriceVip, viewLine, viewLineTop);
    }
    // Reached only through a break; getResourceName turns the numeric ID back into its name, so a
    // missing recycler_label yields a message ending in id/recycler_label, and later IDs are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
