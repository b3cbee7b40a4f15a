/*
 * Binds the fragment_color layout to typed fields. inflate builds the view tree and passes its
 * root to bind, which checks sixteen required ids in a fixed order and only then calls the
 * constructor. The root must be a ConstraintLayout. The first absent id ends binding with a
 * NullPointerException that names it. The fields are final and set once, so a binding always
 * points at the views found when bind ran.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.ColorPickerView2;
import com.melnoro.mindmasterg.R;

/**
 * Instances come from inflate or bind; the public constructor does no checks of its own.
 */
public final class ColorFragmentBinding {
  /**
   * The view bind received, cast to ConstraintLayout; getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintColor;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final ColorPickerView2 pickerBackgroundColor;

  @NonNull
  public final RecyclerView recyclerDynamicColor;

  @NonNull
  public final RecyclerView recyclerFixedColor;

  @NonNull
  public final RecyclerView recyclerRecentColor;

  @NonNull
  public final RecyclerView recyclerThemeColor;

  @NonNull
  public final TextView tvColor;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewLine;

  public ColorFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintColor, @NonNull ConstraintLayout constraintDynamic,
      @NonNull AppCompatImageView ivBack, @NonNull ColorPickerView2 pickerBackgroundColor,
      @NonNull RecyclerView recyclerDynamicColor, @NonNull RecyclerView recyclerFixedColor,
      @NonNull RecyclerView recyclerRecentColor, @NonNull RecyclerView recyclerThemeColor,
      @NonNull RelativeLayout relateDynamicColor, @NonNull RelativeLayout relateFixedColor,
      @NonNull RelativeLayout relateRecentColor, @NonNull RelativeLayout relateThemeColor,
      @NonNull ScrollView scrollColorFixed, @NonNull TextView tvColor, @NonNull TextView tvTitle,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.constraintColor = constraintColor;
    this.ivBack = ivBack;
    this.pickerBackgroundColor = pickerBackgroundColor;
    this.recyclerDynamicColor = recyclerDynamicColor;
    this.recyclerFixedColor = recyclerFixedColor;
    this.recyclerRecentColor = recyclerRecentColor;
    this.recyclerThemeColor = recyclerThemeColor;
    this.tvColor = tvColor;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, so bind
    // gets the ConstraintLayout it casts; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_color, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and all its descendants, so each id may sit at any depth of the
   * tree.
   */
  @NonNull
  public static ColorFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // Each step stores its id before the lookup, so when a break leaves the block, id holds the
    // one that failed. For example, if recycler_fixed_color is absent, the five earlier lookups
    // pass and the message names recycler_fixed_color, whatever later ids are also missing.
    missingId: {
      id = R.id.constraint_color;
      ConstraintLayout constraintColor = rootView.findViewById(R.id.constraint_color);
      if (constraintColor == null) {
        break missingId;
      }

      id = R.id.constraint_dynamic;
      ConstraintLayout constraintDynamic = rootView.findViewById(R.id.constraint_dynamic);
      if (constraintDynamic == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = rootView.findViewById(R.id.iv_back);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.picker_background_color;
      ColorPickerView2 pickerBackgroundColor = rootView.findViewById(R.id.picker_background_color);
      if (pickerBackgroundColor == null) {
        break missingId;
      }

      id = R.id.recycler_dynamic_color;
      RecyclerView recyclerDynamicColor = rootView.findViewById(R.id.recycler_dynamic_color);
      if (recyclerDynamicColor == null) {
        break missingId;
      }

      id = R.id.recycler_fixed_color;
      RecyclerView recyclerFixedColor = rootView.findViewById(R.id.recycler_fixed_color);
      if (recyclerFixedColor == null) {
        break missingId;
      }

      id = R.id.recycler_recent_color;
      RecyclerView recyclerRecentColor = rootView.findViewById(R.id.recycler_recent_color);
      if (recyclerRecentColor == null) {
        break missingId;
      }

      id = R.id.recycler_theme_color;
      RecyclerView recyclerThemeColor = rootView.findViewById(R.id.recycler_theme_color);
      if (recyclerThemeColor == null) {
        break missingId;
      }

      id = R.id.relate_dynamic_color;
      RelativeLayout relateDynamicColor = rootView.findViewById(R.id.relate_dynamic_color);
      if (relateDynamicColor == null) {
        break missingId;
      }

      id = R.id.relate_fixed_color;
      RelativeLayout relateFixedColor = rootView.findViewById(R.id.relate_fixed_color);
      if (relateFixedColor == null) {
        break missingId;
      }

      id = R.id.relate_recent_color;
      RelativeLayout relateRecentColor = rootView.findViewById(R.id.relate_recent_color);
      if (relateRecentColor == null) {
        break missingId;
      }

      id = R.id.relate_theme_color;
      RelativeLayout relateThemeColor = rootView.findViewById(R.id.relate_theme_color);
      if (relateThemeColor == null) {
        break missingId;
      }

      id = R.id.scroll_color_fixed;
      ScrollView scrollColorFixed = rootView.findViewById(R.id.scroll_color_fixed);
      if (scrollColorFixed == null) {
        break missingId;
      }

      id = R.id.tv_color;
      TextView tvColor = rootView.findViewById(R.id.tv_color);
      if (tvColor == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(R.id.view_line);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ColorFragmentBinding((ConstraintLayout) rootView, constraintColor,
          constraintDynamic, ivBack, pickerBackgroundColor, recyclerDynamicColor,
          recyclerFixedColor, recyclerRecentColor, recyclerThemeColor, relateDynamicColor,
          relateFixedColor, relateRecentColor, relateThemeColor, scrollColorFixed, tvColor,
          tvTitle, viewLine);
    }
    // Only reached through a break; getResourceName turns the stored numeric id into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
