/*
 * Gives typed access to the views of the fragment_topic_style layout, whose root is a
 * RecyclerScrollView. inflate creates the view tree from that layout and passes its root to bind,
 * which searches the tree for each required id in a fixed order. If all are present, bind casts
 * the root and hands every found view to the constructor, which stores them in public final
 * fields. If any is absent, bind stops at the first gap and throws NullPointerException with that
 * id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RecyclerScrollView;
import com.melnoro.mindmasterg.R;

/**
 * An instance holds references only, and its instance methods never change the view tree; since
 * every field is final, each keeps pointing at the same view for the instance's lifetime. Calling
 * the constructor directly bypasses every presence and type check that bind performs.
 */
public final class FragmentTopicStyleBinding {
  /**
   * The object passed to bind, cast to RecyclerScrollView; getRoot returns it unchanged.
   */
  @NonNull
  public final RecyclerScrollView rootView;

  /**
   * Non-null whenever the instance comes from bind, because bind throws before construction if
   * cardview_shape_fill or any other required id is absent.
   */
  @NonNull
  public final CardView cardviewShapeFill;

  @NonNull
  public final CardView cardviewShapeFillBg;

  @NonNull
  public final CardView cardviewShapeStroke;

  @NonNull
  public final CardView cardviewShapeStrokeBg;

  @NonNull
  public final ConstraintLayout constraintFill;

  @NonNull
  public final ConstraintLayout constraintImgPosition;

  @NonNull
  public final ConstraintLayout constraintShape;

  @NonNull
  public final ConstraintLayout constraintStroke;

  /**
   * Declared as plain View, so any view class placed under guide_topic_width satisfies bind; code
   * that needs a specific subclass must cast it itself.
   */
  @NonNull
  public final View guideTopicWidth;

  @NonNull
  public final AppCompatImageView ivAddTopicWidth;

  @NonNull
  public final AppCompatImageView ivEnterShape;

  @NonNull
  public final AppCompatImageView ivImgBottom;

  @NonNull
  public final AppCompatImageView ivImgLeft;

  @NonNull
  public final AppCompatImageView ivImgRight;

  @NonNull
  public final AppCompatImageView ivImgSink;

  @NonNull
  public final AppCompatImageView ivImgTop;

  @NonNull
  public final AppCompatImageView ivShape;

  @NonNull
  public final AppCompatImageView ivSubTopicWidth;

  /**
   * The linear_img_*, iv_img_* and tv_img_* fields come from separate ids, each checked on its
   * own. bind does not verify how these views are nested within one another.
   */
  @NonNull
  public final LinearLayout linearImgBottom;

  @NonNull
  public final LinearLayout linearImgLeft;

  @NonNull
  public final LinearLayout linearImgRight;

  @NonNull
  public final LinearLayout linearImgSink;

  @NonNull
  public final LinearLayout linearImgTop;

  @NonNull
  public final LinearLayout llShape;

  /**
   * Typed SeekBar, so bind throws ClassCastException if the view under seekbar_topic_width is of
   * another class.
   */
  @NonNull
  public final SeekBar seekbarTopicWidth;

  @NonNull
  public final TextView tvImgBottom;

  @NonNull
  public final TextView tvImgLeft;

  @NonNull
  public final TextView tvImgRight;

  @NonNull
  public final TextView tvImgSink;

  @NonNull
  public final TextView tvImgTop;

  @NonNull
  public final TextView tvInputTopicWidth;

  @NonNull
  public final TextView tvResetFormat;

  @NonNull
  public final TextView tvTitleFill;

  @NonNull
  public final TextView tvTitlePic;

  @NonNull
  public final TextView tvTitleShape;

  @NonNull
  public final TextView tvTitleStroke;

  @NonNull
  public final TextView tvTitleTopicWidth;

  /**
   * viewLine1 to viewLine4 are plain View like guideTopicWidth, so their lookups can fail only by
   * being absent, never by type.
   */
  @NonNull
  public final View viewLine1;

  @NonNull
  public final View viewLine2;

  @NonNull
  public final View viewLine3;

  @NonNull
  public final View viewLine4;

  public FragmentTopicStyleBinding(@NonNull RecyclerScrollView rootView,
      @NonNull CardView cardTopicWidth, @NonNull CardView cardviewShapeFill,
      @NonNull CardView cardviewShapeFillBg, @NonNull CardView cardviewShapeStroke,
      @NonNull CardView cardviewShapeStrokeBg, @NonNull ConstraintLayout constraintFill,
      @NonNull ConstraintLayout constraintImgPosition, @NonNull ConstraintLayout constraintShape,
      @NonNull ConstraintLayout constraintStroke, @NonNull ConstraintLayout constraintTopicWidth,
      @NonNull View guideTopicWidth, @NonNull AppCompatImageView ivAddTopicWidth,
      @NonNull AppCompatImageView ivEnterShape, @NonNull AppCompatImageView ivEnterStroke,
      @NonNull AppCompatImageView ivImgBottom, @NonNull AppCompatImageView ivImgLeft,
      @NonNull AppCompatImageView ivImgRight, @NonNull AppCompatImageView ivImgSink,
      @NonNull AppCompatImageView ivImgTop, @NonNull AppCompatImageView ivShape,
      @NonNull AppCompatImageView ivSubTopicWidth, @NonNull LinearLayout linearImgBottom,
      @NonNull LinearLayout linearImgLeft, @NonNull LinearLayout linearImgRight,
      @NonNull LinearLayout linearImgSink, @NonNull LinearLayout linearImgTop,
      @NonNull LinearLayout llShape, @NonNull SeekBar seekbarTopicWidth,
      @NonNull TextView tvImgBottom, @NonNull TextView tvImgLeft, @NonNull TextView tvImgRight,
      @NonNull TextView tvImgSink, @NonNull TextView tvImgTop, @NonNull TextView tvInputTopicWidth,
      @NonNull TextView tvResetFormat, @NonNull TextView tvTitleFill, @NonNull TextView tvTitlePic,
      @NonNull TextView tvTitleShape, @NonNull TextView tvTitleStroke,
      @NonNull TextView tvTitleTopicWidth, @NonNull View viewLine1, @NonNull View viewLine2,
      @NonNull View viewLine3, @NonNull View viewLine4) {
    this.rootView = rootView;
    this.cardviewShapeFill = cardviewShapeFill;
    this.cardviewShapeFillBg = cardviewShapeFillBg;
    this.cardviewShapeStroke = cardviewShapeStroke;
    this.cardviewShapeStrokeBg = cardviewShapeStrokeBg;
    this.constraintFill = constraintFill;
    this.constraintImgPosition = constraintImgPosition;
    this.constraintShape = constraintShape;
    this.constraintStroke = constraintStroke;
    this.guideTopicWidth = guideTopicWidth;
    this.ivAddTopicWidth = ivAddTopicWidth;
    this.ivEnterShape = ivEnterShape;
    this.ivImgBottom = ivImgBottom;
    this.ivImgLeft = ivImgLeft;
    this.ivImgRight = ivImgRight;
    this.ivImgSink = ivImgSink;
    this.ivImgTop = ivImgTop;
    this.ivShape = ivShape;
    this.ivSubTopicWidth = ivSubTopicWidth;
    this.linearImgBottom = linearImgBottom;
    this.linearImgLeft = linearImgLeft;
    this.linearImgRight = linearImgRight;
    this.linearImgSink = linearImgSink;
    this.linearImgTop = linearImgTop;
    this.llShape = llShape;
    this.seekbarTopicWidth = seekbarTopicWidth;
    this.tvImgBottom = tvImgBottom;
    this.tvImgLeft = tvImgLeft;
    this.tvImgRight = tvImgRight;
    this.tvImgSink = tvImgSink;
    this.tvImgTop = tvImgTop;
    this.tvInputTopicWidth = tvInputTopicWidth;
    this.tvResetFormat = tvResetFormat;
    this.tvTitleFill = tvTitleFill;
    this.tvTitlePic = tvTitlePic;
    this.tvTitleShape = tvTitleShape;
    this.tvTitleStroke = tvTitleStroke;
    this.tvTitleTopicWidth = tvTitleTopicWidth;
    this.viewLine1 = viewLine1;
    this.viewLine2 = viewLine2;
    this.viewLine3 = viewLine3;
    this.viewLine4 = viewLine4;
  }

  /**
   * Return type is RecyclerScrollView rather than View because bind cast the root to that type.
   */
  @NonNull
  public RecyclerScrollView getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true the parent must be non-null, since addView is then called on it
   * directly.
   */
  @NonNull
  public static FragmentTopicStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create layout params suited to that parent while
    // still returning the layout's own root; true would return parent instead, and bind would then
    // search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_topic_style, parent, false);
    // Attaching here, after inflation, keeps root as the inflated view while still placing it
    // under parent when asked.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any exception from bind propagates, and if attachToParent was true the root has already been
    // added to parent by then.
    return bind(root);
  }

  /**
   * Works on any already-built view, not only one from inflate, as long as it and its subtree
   * carry every required id; findViewById searches the view itself and all of its descendants.
   */
  @NonNull
  public static FragmentTopicStyleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; breaking out reports it as missing.
    int id;
    // Leaving this labeled block by break skips the return and lands on the throw below, so bind
    // either returns a complete binding or throws; it never returns null or a partial one.
    missingId: {
      // Checks run in source order and stop at the first null, so when several ids are missing
      // only the earliest one in this sequence is named in the exception.
      id = R.id.card_topic_width;
      // findViewById is generic, so assigning to a CardView inserts a cast: a view under this id
      // of another class throws ClassCastException at this line instead of being reported as
      // missing.
      CardView cardTopicWidth = rootView.findViewById(id);
      if (cardTopicWidth == null) {
        break missingId;
      }

      id = R.id.cardview_shape_fill;
      CardView cardviewShapeFill = rootView.findViewById(id);
      if (cardviewShapeFill == null) {
        break missingId;
      }

      id = R.id.cardview_shape_fill_bg;
      CardView cardviewShapeFillBg = rootView.findViewById(id);
      if (cardviewShapeFillBg == null) {
        break missingId;
      }

      id = R.id.cardview_shape_stroke;
      CardView cardviewShapeStroke = rootView.findViewById(id);
      if (cardviewShapeStroke == null) {
        break missingId;
      }

      id = R.id.cardview_shape_stroke_bg;
      CardView cardviewShapeStrokeBg = rootView.findViewById(id);
      if (cardviewShapeStrokeBg == null) {
        break missingId;
      }

      id = R.id.constraint_fill;
      ConstraintLayout constraintFill = rootView.findViewById(id);
      if (constraintFill == null) {
        break missingId;
      }

      id = R.id.constraint_img_position;
      ConstraintLayout constraintImgPosition = rootView.findViewById(id);
      if (constraintImgPosition == null) {
        break missingId;
      }

      id = R.id.constraint_shape;
      ConstraintLayout constraintShape = rootView.findViewById(id);
      if (constraintShape == null) {
        break missingId;
      }

      id = R.id.constraint_stroke;
      ConstraintLayout constraintStroke = rootView.findViewById(id);
      if (constraintStroke == null) {
        break missingId;
      }

      id = R.id.constraint_topic_width;
      ConstraintLayout constraintTopicWidth = rootView.findViewById(id);
      if (constraintTopicWidth == null) {
        break missingId;
      }

      // No type cast can fail here, because the local is a plain View.
      id = R.id.guide_topic_width;
      View guideTopicWidth = rootView.findViewById(id);
      if (guideTopicWidth == null) {
        break missingId;
      }

      id = R.id.iv_add_topic_width;
      AppCompatImageView ivAddTopicWidth = rootView.findViewById(id);
      if (ivAddTopicWidth == null) {
        break missingId;
      }

      id = R.id.iv_enter_shape;
      AppCompatImageView ivEnterShape = rootView.findViewById(id);
      if (ivEnterShape == null) {
        break missingId;
      }

      id = R.id.iv_enter_stroke;
      AppCompatImageView ivEnterStroke = rootView.findViewById(id);
      if (ivEnterStroke == null) {
        break missingId;
      }

      id = R.id.iv_img_bottom;
      AppCompatImageView ivImgBottom = rootView.findViewById(id);
      if (ivImgBottom == null) {
        break missingId;
      }

      id = R.id.iv_img_left;
      AppCompatImageView ivImgLeft = rootView.findViewById(id);
      if (ivImgLeft == null) {
        break missingId;
      }

      id = R.id.iv_img_right;
      AppCompatImageView ivImgRight = rootView.findViewById(id);
      if (ivImgRight == null) {
        break missingId;
      }

      id = R.id.iv_img_sink;
      AppCompatImageView ivImgSink = rootView.findViewById(id);
      if (ivImgSink == null) {
        break missingId;
      }

      id = R.id.iv_img_top;
      AppCompatImageView ivImgTop = rootView.findViewById(id);
      if (ivImgTop == null) {
        break missingId;
      }

      id = R.id.iv_shape;
      AppCompatImageView ivShape = rootView.findViewById(id);
      if (ivShape == null) {
        break missingId;
      }

      id = R.id.iv_sub_topic_width;
      AppCompatImageView ivSubTopicWidth = rootView.findViewById(id);
      if (ivSubTopicWidth == null) {
        break missingId;
      }

      id = R.id.linear_img_bottom;
      LinearLayout linearImgBottom = rootView.findViewById(id);
      if (linearImgBottom == null) {
        break missingId;
      }

      id = R.id.linear_img_left;
      LinearLayout linearImgLeft = rootView.findViewById(id);
      if (linearImgLeft == null) {
        break missingId;
      }

      id = R.id.linear_img_right;
      LinearLayout linearImgRight = rootView.findViewById(id);
      if (linearImgRight == null) {
        break missingId;
      }

      id = R.id.linear_img_sink;
      LinearLayout linearImgSink = rootView.findViewById(id);
      if (linearImgSink == null) {
        break missingId;
      }

      id = R.id.linear_img_top;
      LinearLayout linearImgTop = rootView.findViewById(id);
      if (linearImgTop == null) {
        break missingId;
      }

      id = R.id.ll_shape;
      LinearLayout llShape = rootView.findViewById(id);
      if (llShape == null) {
        break missingId;
      }

      id = R.id.seekbar_topic_width;
      SeekBar seekbarTopicWidth = rootView.findViewById(id);
      if (seekbarTopicWidth == null) {
        break missingId;
      }

      id = R.id.tv_img_bottom;
      TextView tvImgBottom = rootView.findViewById(id);
      if (tvImgBottom == null) {
        break missingId;
      }

      id = R.id.tv_img_left;
      TextView tvImgLeft = rootView.findViewById(id);
      if (tvImgLeft == null) {
        break missingId;
      }

      id = R.id.tv_img_right;
      TextView tvImgRight = rootView.findViewById(id);
      if (tvImgRight == null) {
        break missingId;
      }

      id = R.id.tv_img_sink;
      TextView tvImgSink = rootView.findViewById(id);
      if (tvImgSink == null) {
        break missingId;
      }

      id = R.id.tv_img_top;
      TextView tvImgTop = rootView.findViewById(id);
      if (tvImgTop == null) {
        break missingId;
      }

      id = R.id.tv_input_topic_width;
      TextView tvInputTopicWidth = rootView.findViewById(id);
      if (tvInputTopicWidth == null) {
        break missingId;
      }

      id = R.id.tv_reset_format;
      TextView tvResetFormat = rootView.findViewById(id);
      if (tvResetFormat == null) {
        break missingId;
      }

      id = R.id.tv_title_fill;
      TextView tvTitleFill = rootView.findViewById(id);
      if (tvTitleFill == null) {
        break missingId;
      }

      id = R.id.tv_title_pic;
      TextView tvTitlePic = rootView.findViewById(id);
      if (tvTitlePic == null) {
        break missingId;
      }

      id = R.id.tv_title_shape;
      TextView tvTitleShape = rootView.findViewById(id);
      if (tvTitleShape == null) {
        break missingId;
      }

      id = R.id.tv_title_stroke;
      TextView tvTitleStroke = rootView.findViewById(id);
      if (tvTitleStroke == null) {
        break missingId;
      }

      id = R.id.tv_title_topic_width;
      TextView tvTitleTopicWidth = rootView.findViewById(id);
      if (tvTitleTopicWidth == null) {
        break missingId;
      }

      id = R.id.view_line1;
      View viewLine1 = rootView.findViewById(id);
      if (viewLine1 == null) {
        break missingId;
      }

      id = R.id.view_line2;
      View viewLine2 = rootView.findViewById(id);
      if (viewLine2 == null) {
        break missingId;
      }

      id = R.id.view_line3;
      View viewLine3 = rootView.findViewById(id);
      if (viewLine3 == null) {
        break missingId;
      }

      id = R.id.view_line4;
      View viewLine4 = rootView.findViewById(id);
      if (viewLine4 == null) {
        break missingId;
      }

      // The root cast runs only after every lookup has succeeded, so a missing id is always
      // reported first; a root that is not a RecyclerScrollView causes ClassCastException only
      // when no id is missing.
      return new FragmentTopicStyleBinding((RecyclerScrollView) rootView, cardTopicWidth,
          cardviewShapeFill, cardviewShapeFillBg, cardviewShapeStroke, cardviewShapeStrokeBg,
          constraintFill, constraintImgPosition, constraintShape, constraintStroke,
          constraintTopicWidth, guideTopicWidth, ivAddTopicWidth, ivEnterShape, ivEnterStroke,
          ivImgBottom, ivImgLeft, ivImgRight, ivImgSink, ivImgTop, ivShape, ivSubTopicWidth,
          linearImgBottom, linearImgLeft, linearImgRight, linearImgSink, linearImgTop, llShape,
          seekbarTopicWidth, tvImgBottom, tvImgLeft, tvImgRight, tvImgSink, tvImgTop,
          tvInputTopicWidth, tvResetFormat, tvTitleFill, tvTitlePic, tvTitleShape, tvTitleStroke,
          tvTitleTopicWidth, viewLine1, viewLine2, viewLine3, viewLine4);
    }
    // getResourceName maps the int id back to its full package:type/entry name, so if view_line4
    // alone were absent the message would end with id/view_line4; id still holds the value
    // assigned just before the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers of bind or inflate need no null check but must
    // expect this exception when the layout lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
