/*
 * Holds fixed references to the views of the fragment_pen_color layout. inflate builds the layout
 * and passes its top view to bind; bind looks up each required id in order, casts the root to
 * ConstraintLayout, and hands every view to the constructor in the same order, which keeps them in
 * final fields. The first absent id stops binding with a NullPointerException naming that id, so
 * each looked-up view must stay in the layout XML.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.ColorPickerView2;
import com.melnoro.mindmasterg.R;

/**
 * 画笔颜色选择界面
 */
public final class PenColorBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardBg;

  @NonNull
  public final ConstraintLayout constraintMoreColor;

  @NonNull
  public final FrameLayout frameRecentColor;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final ColorPickerView2 pickerBackgroundColor;

  @NonNull
  public final RecyclerView recyclerDynamicColor;

  @NonNull
  public final RecyclerView recyclerRecentColor;

  @NonNull
  public final TextView tvColor;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewLine;

  /**
   * Parameters follow the lookup order in bind; several neighbours share a type, such as the three
   * ConstraintLayout and the two RecyclerView ones, so reordering parameters without reordering
   * the call in bind would compile yet assign the wrong views.
   */
  public PenColorBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardBg,
      @NonNull ConstraintLayout constraintColor, @NonNull ConstraintLayout constraintMoreColor,
      @NonNull ConstraintLayout root, @NonNull FrameLayout frameRecentColor,
      @NonNull AppCompatImageView ivBack, @NonNull ColorPickerView2 pickerBackgroundColor,
      @NonNull RecyclerView recyclerDynamicColor, @NonNull RecyclerView recyclerRecentColor,
      @NonNull TextView tvColor, @NonNull TextView tvTitle, @NonNull View viewLine) {
    this.rootView = rootView;
    this.cardBg = cardBg;
    this.constraintMoreColor = constraintMoreColor;
    this.frameRecentColor = frameRecentColor;
    this.ivBack = ivBack;
    this.pickerBackgroundColor = pickerBackgroundColor;
    this.recyclerDynamicColor = recyclerDynamicColor;
    this.recyclerRecentColor = recyclerRecentColor;
    this.tvColor = tvColor;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PenColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which bind needs. parent must
    // be non-null when attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_pen_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenColorBinding bind(@NonNull View rootView) {
    // Always holds the id of the most recent lookup, so the message after the block names the view
    // that was missing.
    int id;
    // Lookups stop at the first absent view; for example, if constraint_color is missing,
    // constraint_more_color and later ids are never searched.
    missingId: {
      id = R.id.card_bg;
      CardView cardBg = (CardView) rootView.findViewById(id);
      if (cardBg == null) {
        break missingId;
      }

      id = R.id.constraint_color;
      ConstraintLayout constraintColor = (ConstraintLayout) rootView.findViewById(id);
      if (constraintColor == null) {
        break missingId;
      }

      id = R.id.constraint_more_color;
      ConstraintLayout constraintMoreColor = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMoreColor == null) {
        break missingId;
      }

      // Cast rather than looked up, so the root needs no id; a root of another type throws
      // ClassCastException here and not the NullPointerException below.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.frame_recent_color;
      FrameLayout frameRecentColor = (FrameLayout) rootView.findViewById(id);
      if (frameRecentColor == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = (AppCompatImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.picker_background_color;
      // The cast fixes the type in the XML: picker_background_color must be a ColorPickerView2 and
      // recycler ids must be RecyclerView, or binding fails with ClassCastException.
      ColorPickerView2 pickerBackgroundColor = (ColorPickerView2) rootView.findViewById(id);
      if (pickerBackgroundColor == null) {
        break missingId;
      }

      id = R.id.recycler_dynamic_color;
      RecyclerView recyclerDynamicColor = (RecyclerView) rootView.findViewById(id);
      if (recyclerDynamicColor == null) {
        break missingId;
      }

      id = R.id.recycler_recent_color;
      RecyclerView recyclerRecentColor = (RecyclerView) rootView.findViewById(id);
      if (recyclerRecentColor == null) {
        break missingId;
      }

      id = R.id.tv_color;
      TextView tvColor = (TextView) rootView.findViewById(id);
      if (tvColor == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_line;
      // Taken as a plain View, so the XML may use any view type for view_line.
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when all lookups found a view; the arguments must match the constructor's
      // parameter order.
      return new PenColorBinding((ConstraintLayout) rootView, cardBg, constraintColor,
          constraintMoreColor, root, frameRecentColor, ivBack, pickerBackgroundColor,
          recyclerDynamicColor, recyclerRecentColor, tvColor, tvTitle, viewLine);
    }
    // Converts the failing numeric id into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
