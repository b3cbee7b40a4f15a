package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.DotLoadingView;
import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

/**
 * Holds the views of R.layout.fragment_generated_lenovo. rootLayout and rootView refer to the same
 * object. viewDotTip is a nested binding, not a view.
 */
public final class GeneratedFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintDot;

  @NonNull
  public final ConstraintLayout constraintOutput;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout errorTipLayout;

  @NonNull
  public final AppCompatEditText etAiInput;

  @NonNull
  public final AppCompatEditText etAiOutput;

  @NonNull
  public final AppCompatImageView ivAiHead;

  @NonNull
  public final AppCompatImageView ivAiHelp;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivCopy;

  @NonNull
  public final AppCompatImageView ivMoreDot;

  @NonNull
  public final AppCompatImageView ivRobot;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final EDStateViewStub stubEmptyState;

  @NonNull
  public final TextView tvAiTitle;

  @NonNull
  public final TextView tvDot;

  @NonNull
  public final AppCompatTextView tvFinish;

  @NonNull
  public final TextView tvGeneratedStart;

  @NonNull
  public final TextView tvGeneratedState;

  @NonNull
  public final TextView tvMoreDot;

  @NonNull
  public final TextView tvTextCountLimit;

  @NonNull
  public final TextView tvToastError;

  @NonNull
  public final DotTipBinding viewDotTip;

  @NonNull
  public final DotLoadingView viewLoading;

  @NonNull
  public final View viewSpace;

  /**
   * Twenty-eight arguments with long runs of ConstraintLayout, AppCompatImageView and TextView.
   * Order must match the call in bind exactly, because a swap within a run compiles and binds the
   * wrong view.
   */
  public GeneratedFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContent, @NonNull ConstraintLayout constraintDot,
      @NonNull ConstraintLayout constraintOutput, @NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout errorTipLayout, @NonNull AppCompatEditText etAiInput,
      @NonNull AppCompatEditText etAiOutput, @NonNull ConstraintLayout frameOutput,
      @NonNull AppCompatImageView ivAiHead, @NonNull AppCompatImageView ivAiHelp,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivCopy,
      @NonNull AppCompatImageView ivMoreDot, @NonNull AppCompatImageView ivRobot,
      @NonNull ScrollView scrollContent, @NonNull EDStateViewStub stubEmptyState,
      @NonNull TextView tvAiTitle, @NonNull TextView tvDot, @NonNull AppCompatTextView tvFinish,
      @NonNull TextView tvGeneratedStart, @NonNull TextView tvGeneratedState,
      @NonNull TextView tvMoreDot, @NonNull TextView tvTextCountLimit,
      @NonNull TextView tvToastError, @NonNull DotTipBinding viewDotTip,
      @NonNull DotLoadingView viewLoading, @NonNull View viewSpace) {
    this.rootView = rootView;
    this.constraintDot = constraintDot;
    this.constraintOutput = constraintOutput;
    this.rootLayout = rootLayout;
    this.errorTipLayout = errorTipLayout;
    this.etAiInput = etAiInput;
    this.etAiOutput = etAiOutput;
    this.ivAiHead = ivAiHead;
    this.ivAiHelp = ivAiHelp;
    this.ivBack = ivBack;
    this.ivCopy = ivCopy;
    this.ivMoreDot = ivMoreDot;
    this.ivRobot = ivRobot;
    this.scrollContent = scrollContent;
    this.stubEmptyState = stubEmptyState;
    this.tvAiTitle = tvAiTitle;
    this.tvDot = tvDot;
    this.tvFinish = tvFinish;
    this.tvGeneratedStart = tvGeneratedStart;
    this.tvGeneratedState = tvGeneratedState;
    this.tvMoreDot = tvMoreDot;
    this.tvTextCountLimit = tvTextCountLimit;
    this.tvToastError = tvToastError;
    this.viewDotTip = viewDotTip;
    this.viewLoading = viewLoading;
    this.viewSpace = viewSpace;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeneratedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams. Attaching is done by hand, so attachToParent true
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_generated_lenovo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeneratedFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and reports its id.
    int id;
    // id always holds the last id tried. After a break it names the first missing view, so the
    // lookup order decides which one is reported when several are absent.
    missingId: {
      id = R.id.constraint_content;
      ConstraintLayout constraintContent = rootView.findViewById(id);
      if (constraintContent == null) {
        break missingId;
      }

      id = R.id.constraint_dot;
      ConstraintLayout constraintDot = rootView.findViewById(id);
      if (constraintDot == null) {
        break missingId;
      }

      id = R.id.constraint_output;
      ConstraintLayout constraintOutput = rootView.findViewById(id);
      if (constraintOutput == null) {
        break missingId;
      }

      // The root cast comes after the first three lookups. A missing constraint_content,
      // constraint_dot or constraint_output is reported before a root of the wrong type throws
      // ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.constraint_tip_generated_error;
      ConstraintLayout errorTipLayout = rootView.findViewById(id);
      if (errorTipLayout == null) {
        break missingId;
      }

      id = R.id.et_ai_input;
      AppCompatEditText etAiInput = rootView.findViewById(id);
      if (etAiInput == null) {
        break missingId;
      }

      id = R.id.et_ai_output;
      AppCompatEditText etAiOutput = rootView.findViewById(id);
      if (etAiOutput == null) {
        break missingId;
      }

      // The assignment casts whatever view carries frame_output to ConstraintLayout. Any other
      // class there throws ClassCastException.
      id = R.id.frame_output;
      ConstraintLayout frameOutput = rootView.findViewById(id);
      if (frameOutput == null) {
        break missingId;
      }

      id = R.id.iv_ai_head;
      AppCompatImageView ivAiHead = rootView.findViewById(id);
      if (ivAiHead == null) {
        break missingId;
      }

      id = R.id.iv_ai_help;
      AppCompatImageView ivAiHelp = rootView.findViewById(id);
      if (ivAiHelp == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_copy;
      AppCompatImageView ivCopy = rootView.findViewById(id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.iv_more_dot;
      AppCompatImageView ivMoreDot = rootView.findViewById(id);
      if (ivMoreDot == null) {
        break missingId;
      }

      id = R.id.iv_robot;
      AppCompatImageView ivRobot = rootView.findViewById(id);
      if (ivRobot == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = rootView.findViewById(id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.stub_empty_state;
      EDStateViewStub stubEmptyState = rootView.findViewById(id);
      if (stubEmptyState == null) {
        break missingId;
      }

      id = R.id.tv_ai_title;
      TextView tvAiTitle = rootView.findViewById(id);
      if (tvAiTitle == null) {
        break missingId;
      }

      id = R.id.tv_dot;
      TextView tvDot = rootView.findViewById(id);
      if (tvDot == null) {
        break missingId;
      }

      // Typed as AppCompatTextView, narrower than its neighbours, so a plain TextView under
      // tv_finish fails this assignment's cast.
      id = R.id.tv_finish;
      AppCompatTextView tvFinish = rootView.findViewById(id);
      if (tvFinish == null) {
        break missingId;
      }

      id = R.id.tv_generated_start;
      TextView tvGeneratedStart = rootView.findViewById(id);
      if (tvGeneratedStart == null) {
        break missingId;
      }

      id = R.id.tv_generated_state;
      TextView tvGeneratedState = rootView.findViewById(id);
      if (tvGeneratedState == null) {
        break missingId;
      }

      id = R.id.tv_more_dot;
      TextView tvMoreDot = rootView.findViewById(id);
      if (tvMoreDot == null) {
        break missingId;
      }

      id = R.id.tv_text_count_limit;
      TextView tvTextCountLimit = rootView.findViewById(id);
      if (tvTextCountLimit == null) {
        break missingId;
      }

      id = R.id.tv_toast_error;
      TextView tvToastError = rootView.findViewById(id);
      if (tvToastError == null) {
        break missingId;
      }

      // Only the root of the nested layout is null-checked here. Its children are checked by
      // DotTipBinding.bind, which runs before view_loading is looked up, so a failure there
      // surfaces first.
      id = R.id.view_dot_tip;
      View viewDotTip = rootView.findViewById(id);
      if (viewDotTip == null) {
        break missingId;
      }
      DotTipBinding binding_viewDotTip = DotTipBinding.bind(viewDotTip);

      // The custom DotLoadingView class must sit under this id, or the assignment throws
      // ClassCastException.
      id = R.id.view_loading;
      DotLoadingView viewLoading = rootView.findViewById(id);
      if (viewLoading == null) {
        break missingId;
      }

      id = R.id.view_space;
      View viewSpace = rootView.findViewById(id);
      if (viewSpace == null) {
        break missingId;
      }

      // The same root object is passed twice, as rootView and as rootLayout.
      return new GeneratedFragmentBinding((ConstraintLayout) rootView, constraintContent,
          constraintDot, constraintOutput, rootLayout, errorTipLayout, etAiInput, etAiOutput,
          frameOutput, ivAiHead, ivAiHelp, ivBack, ivCopy, ivMoreDot, ivRobot, scrollContent,
          stubEmptyState, tvAiTitle, tvDot, tvFinish, tvGeneratedStart, tvGeneratedState, tvMoreDot,
          tvTextCountLimit, tvToastError, binding_viewDotTip, viewLoading, viewSpace);
    }
    // Converts the failing id to its package:id/name string so the message identifies the view
    // without a number lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
