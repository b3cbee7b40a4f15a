/*
 * Binds the page-effect fragment layout, whose root is a RecyclerScrollView, to typed final fields
 * for its image, row, text, list and line views. inflate builds the tree and hands its root to
 * bind. bind resolves 29 children by id in a fixed order, stops at the first absent one to throw
 * with its resource name, and otherwise casts the root and calls the constructor. The object keeps
 * no state besides these references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.RecyclerScrollView;
import com.melnoro.mindmasterg.R;

/** Viewbinding for {@code R.layout.fragment_page_effect}. */
public final class PageEffectBinding {
  /**
   * Set from the cast of the root passed to bind; bind throws ClassCastException if that root is
   * not a RecyclerScrollView.
   */
  @NonNull
  public final RecyclerScrollView rootView;

  /**
   * Filled from R.id.iv_handwrite1; each plain image field maps to the iv_ id with the same group
   * and number.
   */
  @NonNull
  public final AppCompatImageView handwrite1Image;

  @NonNull
  public final AppCompatImageView handwrite2Image;

  /**
   * Filled from R.id.iv_handwrite2_vip; only handwrite2 and rainbow2 to rainbow4 have a vip image
   * field, while handwrite1 and rainbow1 have none.
   */
  @NonNull
  public final AppCompatImageView handwrite2VipImage;

  @NonNull
  public final AppCompatImageView rainbow1Image;

  @NonNull
  public final AppCompatImageView rainbow2Image;

  @NonNull
  public final AppCompatImageView rainbow2VipImage;

  @NonNull
  public final AppCompatImageView rainbow3Image;

  @NonNull
  public final AppCompatImageView rainbow3VipImage;

  @NonNull
  public final AppCompatImageView rainbow4Image;

  @NonNull
  public final AppCompatImageView rainbow4VipImage;

  /**
   * Filled from R.id.ll_handwrite1; each Layout field maps to the ll_ id with the same group and
   * number.
   */
  @NonNull
  public final LinearLayout handwrite1Layout;

  @NonNull
  public final LinearLayout handwrite2Layout;

  @NonNull
  public final LinearLayout rainbow1Layout;

  @NonNull
  public final LinearLayout rainbow2Layout;

  @NonNull
  public final LinearLayout rainbow3Layout;

  @NonNull
  public final LinearLayout rainbow4Layout;

  /**
   * Filled from R.id.recyclerview_theme_color.
   */
  @NonNull
  public final RecyclerView themeColorList;

  /**
   * Filled from R.id.tv_handwrite1; the other numbered Text fields map the same way to their tv_
   * ids.
   */
  @NonNull
  public final TextView handwrite1Text;

  @NonNull
  public final TextView handwrite2Text;

  @NonNull
  public final TextView rainbow1Text;

  @NonNull
  public final TextView rainbow2Text;

  @NonNull
  public final TextView rainbow3Text;

  @NonNull
  public final TextView rainbow4Text;

  /**
   * Filled from R.id.tv_title_handwrite; the other two title fields map to tv_title_rainbow and
   * tv_title_theme_color.
   */
  @NonNull
  public final TextView titleHandwriteText;

  @NonNull
  public final TextView titleRainbowText;

  @NonNull
  public final TextView titleThemeColorText;

  /**
   * Filled from R.id.view_line_color and typed as plain View, so any view class is accepted for
   * it.
   */
  @NonNull
  public final View colorLineView;

  /**
   * Filled from R.id.view_line_effect, the last id bind checks, so it is found only after every
   * other view was found.
   */
  @NonNull
  public final View effectLineView;

  /**
   * Takes 30 arguments and keeps 29; relateDynamicColor is accepted but not stored, so reaching
   * that view needs a fresh findViewById on the root.
   */
  public PageEffectBinding(@NonNull RecyclerScrollView rootView,
      @NonNull AppCompatImageView handwrite1Image, @NonNull AppCompatImageView handwrite2Image,
      @NonNull AppCompatImageView handwrite2VipImage, @NonNull AppCompatImageView rainbow1Image,
      @NonNull AppCompatImageView rainbow2Image, @NonNull AppCompatImageView rainbow2VipImage,
      @NonNull AppCompatImageView rainbow3Image, @NonNull AppCompatImageView rainbow3VipImage,
      @NonNull AppCompatImageView rainbow4Image, @NonNull AppCompatImageView rainbow4VipImage,
      @NonNull LinearLayout handwrite1Layout, @NonNull LinearLayout handwrite2Layout,
      @NonNull LinearLayout rainbow1Layout, @NonNull LinearLayout rainbow2Layout,
      @NonNull LinearLayout rainbow3Layout, @NonNull LinearLayout rainbow4Layout,
      @NonNull RecyclerView themeColorList, @NonNull RelativeLayout relateDynamicColor,
      @NonNull TextView handwrite1Text, @NonNull TextView handwrite2Text,
      @NonNull TextView rainbow1Text, @NonNull TextView rainbow2Text, @NonNull TextView rainbow3Text,
      @NonNull TextView rainbow4Text, @NonNull TextView titleHandwriteText,
      @NonNull TextView titleRainbowText, @NonNull TextView titleThemeColorText,
      @NonNull View colorLineView, @NonNull View effectLineView) {
    this.rootView = rootView;
    this.handwrite1Image = handwrite1Image;
    this.handwrite2Image = handwrite2Image;
    this.handwrite2VipImage = handwrite2VipImage;
    this.rainbow1Image = rainbow1Image;
    this.rainbow2Image = rainbow2Image;
    this.rainbow2VipImage = rainbow2VipImage;
    this.rainbow3Image = rainbow3Image;
    this.rainbow3VipImage = rainbow3VipImage;
    this.rainbow4Image = rainbow4Image;
    this.rainbow4VipImage = rainbow4VipImage;
    this.handwrite1Layout = handwrite1Layout;
    this.handwrite2Layout = handwrite2Layout;
    this.rainbow1Layout = rainbow1Layout;
    this.rainbow2Layout = rainbow2Layout;
    this.rainbow3Layout = rainbow3Layout;
    this.rainbow4Layout = rainbow4Layout;
    this.themeColorList = themeColorList;
    this.handwrite1Text = handwrite1Text;
    this.handwrite2Text = handwrite2Text;
    this.rainbow1Text = rainbow1Text;
    this.rainbow2Text = rainbow2Text;
    this.rainbow3Text = rainbow3Text;
    this.rainbow4Text = rainbow4Text;
    this.titleHandwriteText = titleHandwriteText;
    this.titleRainbowText = titleRainbowText;
    this.titleThemeColorText = titleThemeColorText;
    this.colorLineView = colorLineView;
    this.effectLineView = effectLineView;
  }

  @NonNull
  public RecyclerScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only to create layout params here; attaching waits for the check
    // below, and attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.fragment_page_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a required view is absent the root stays
    // attached to the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static PageEffectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // A break jumps past the return to the throw below, with id still set to the lookup that found
    // nothing.
    missingId: {
      id = R.id.iv_handwrite1;
      AppCompatImageView handwrite1Image = rootView.findViewById(id);
      if (handwrite1Image == null) {
        break missingId;
      }

      id = R.id.iv_handwrite2;
      AppCompatImageView handwrite2Image = rootView.findViewById(id);
      if (handwrite2Image == null) {
        break missingId;
      }

      // Each vip image is checked right after its plain image, so when both are absent the plain
      // image's id is the one reported.
      id = R.id.iv_handwrite2_vip;
      AppCompatImageView handwrite2VipImage = rootView.findViewById(id);
      if (handwrite2VipImage == null) {
        break missingId;
      }

      id = R.id.iv_rainbow1;
      AppCompatImageView rainbow1Image = rootView.findViewById(id);
      if (rainbow1Image == null) {
        break missingId;
      }

      id = R.id.iv_rainbow2;
      AppCompatImageView rainbow2Image = rootView.findViewById(id);
      if (rainbow2Image == null) {
        break missingId;
      }

      id = R.id.iv_rainbow2_vip;
      AppCompatImageView rainbow2VipImage = rootView.findViewById(id);
      if (rainbow2VipImage == null) {
        break missingId;
      }

      id = R.id.iv_rainbow3;
      AppCompatImageView rainbow3Image = rootView.findViewById(id);
      if (rainbow3Image == null) {
        break missingId;
      }

      id = R.id.iv_rainbow3_vip;
      AppCompatImageView rainbow3VipImage = rootView.findViewById(id);
      if (rainbow3VipImage == null) {
        break missingId;
      }

      id = R.id.iv_rainbow4;
      AppCompatImageView rainbow4Image = rootView.findViewById(id);
      if (rainbow4Image == null) {
        break missingId;
      }

      id = R.id.iv_rainbow4_vip;
      AppCompatImageView rainbow4VipImage = rootView.findViewById(id);
      if (rainbow4VipImage == null) {
        break missingId;
      }

      id = R.id.ll_handwrite1;
      LinearLayout handwrite1Layout = rootView.findViewById(id);
      if (handwrite1Layout == null) {
        break missingId;
      }

      id = R.id.ll_handwrite2;
      LinearLayout handwrite2Layout = rootView.findViewById(id);
      if (handwrite2Layout == null) {
        break missingId;
      }

      id = R.id.ll_rainbow1;
      LinearLayout rainbow1Layout = rootView.findViewById(id);
      if (rainbow1Layout == null) {
        break missingId;
      }

      id = R.id.ll_rainbow2;
      LinearLayout rainbow2Layout = rootView.findViewById(id);
      if (rainbow2Layout == null) {
        break missingId;
      }

      id = R.id.ll_rainbow3;
      LinearLayout rainbow3Layout = rootView.findViewById(id);
      if (rainbow3Layout == null) {
        break missingId;
      }

      id = R.id.ll_rainbow4;
      LinearLayout rainbow4Layout = rootView.findViewById(id);
      if (rainbow4Layout == null) {
        break missingId;
      }

      // findViewById searches the root and its descendants, so this id may sit at any depth under
      // the scroll view.
      id = R.id.recyclerview_theme_color;
      RecyclerView themeColorList = rootView.findViewById(id);
      if (themeColorList == null) {
        break missingId;
      }

      // Checked like the others even though no field keeps it; a layout without
      // relate_dynamic_color still makes bind throw.
      id = R.id.relate_dynamic_color;
      RelativeLayout relateDynamicColor = rootView.findViewById(id);
      if (relateDynamicColor == null) {
        break missingId;
      }

      id = R.id.tv_handwrite1;
      TextView handwrite1Text = rootView.findViewById(id);
      if (handwrite1Text == null) {
        break missingId;
      }

      id = R.id.tv_handwrite2;
      TextView handwrite2Text = rootView.findViewById(id);
      if (handwrite2Text == null) {
        break missingId;
      }

      id = R.id.tv_rainbow1;
      TextView rainbow1Text = rootView.findViewById(id);
      if (rainbow1Text == null) {
        break missingId;
      }

      id = R.id.tv_rainbow2;
      TextView rainbow2Text = rootView.findViewById(id);
      if (rainbow2Text == null) {
        break missingId;
      }

      id = R.id.tv_rainbow3;
      TextView rainbow3Text = rootView.findViewById(id);
      if (rainbow3Text == null) {
        break missingId;
      }

      id = R.id.tv_rainbow4;
      TextView rainbow4Text = rootView.findViewById(id);
      if (rainbow4Text == null) {
        break missingId;
      }

      id = R.id.tv_title_handwrite;
      TextView titleHandwriteText = rootView.findViewById(id);
      if (titleHandwriteText == null) {
        break missingId;
      }

      id = R.id.tv_title_rainbow;
      TextView titleRainbowText = rootView.findViewById(id);
      if (titleRainbowText == null) {
        break missingId;
      }

      id = R.id.tv_title_theme_color;
      TextView titleThemeColorText = rootView.findViewById(id);
      if (titleThemeColorText == null) {
        break missingId;
      }

      id = R.id.view_line_color;
      // Plain View lookups accept any view class, so only absence, never a type mismatch, can stop
      // these last two steps.
      View colorLineView = rootView.findViewById(id);
      if (colorLineView == null) {
        break missingId;
      }

      id = R.id.view_line_effect;
      View effectLineView = rootView.findViewById(id);
      if (effectLineView == null) {
        break missingId;
      }

      // Reached only if all 29 lookups passed; the root cast happens here, after the children were
      // found.
      return new PageEffectBinding((RecyclerScrollView) rootView, handwrite1Image, handwrite2Image,
          handwrite2VipImage, rainbow1Image, rainbow2Image, rainbow2VipImage, rainbow3Image,
          rainbow3VipImage, rainbow4Image, rainbow4VipImage, handwrite1Layout, handwrite2Layout,
          rainbow1Layout, rainbow2Layout, rainbow3Layout, rainbow4Layout, themeColorList,
          relateDynamicColor, handwrite1Text, handwrite2Text, rainbow1Text, rainbow2Text,
          rainbow3Text, rainbow4Text, titleHandwriteText, titleRainbowText, titleThemeColorText,
          colorLineView, effectLineView);
    }
    // For example, if iv_rainbow3 and tv_rainbow1 are both absent, iv_rainbow3 comes first in the
    // order, so id holds R.id.iv_rainbow3 and the message names id/iv_rainbow3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
