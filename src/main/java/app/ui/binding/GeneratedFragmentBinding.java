/*
 * Turns the fragment_generated_lenovo layout into one object that holds typed references to its
 * ConstraintLayout root and to each of its required children, including a nested DotTipBinding for
 * the dot tip view. inflate builds the view tree from the layout resource and can attach it to a
 * parent, then passes the root to bind. bind finds each child by id and either returns a complete
 * binding or throws, naming the first id it could not find. Every field is final and is set once
 * by the constructor, so no binding exists with only some views filled in.
 */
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
 * object. dotTipBinding is a nested binding, not a view.
 */
public final class GeneratedFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout dotLayout;

  @NonNull
  public final ConstraintLayout constraintOutput;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout errorTipLayout;

  @NonNull
  public final AppCompatEditText aiInput;

  @NonNull
  public final AppCompatEditText aiOutput;

  @NonNull
  public final ConstraintLayout frameOutput;

  @NonNull
  public final AppCompatImageView aiHeadIcon;

  @NonNull
  public final AppCompatImageView aiHelpIcon;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final AppCompatImageView copyIcon;

  @NonNull
  public final AppCompatImageView moreDotIcon;

  @NonNull
  public final AppCompatImageView robotIcon;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final EDStateViewStub emptyStateStub;

  @NonNull
  public final TextView aiTitleText;

  @NonNull
  public final TextView dotText;

  @NonNull
  public final AppCompatTextView finishText;

  @NonNull
  public final TextView generatedStartText;

  @NonNull
  public final TextView generatedStateText;

  @NonNull
  public final TextView moreDotText;

  @NonNull
  public final TextView textCountLimitText;

  @NonNull
  public final TextView toastErrorText;

  /**
   * Built by DotTipBinding.bind from the view with id view_dot_tip, so that view's own required
   * children are checked when this binding is created.
   */
  @NonNull
  public final DotTipBinding dotTipBinding;

  @NonNull
  public final DotLoadingView loadingView;

  @NonNull
  public final View spaceView;

  /**
   * Stores each argument exactly as given and checks none of them. Only bind guarantees that every
   * argument is non-null, so any other caller must keep the NonNull contract itself.
   */
  public GeneratedFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout dotLayout,
      @NonNull ConstraintLayout constraintOutput, @NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout errorTipLayout, @NonNull AppCompatEditText aiInput,
      @NonNull AppCompatEditText aiOutput, @NonNull ConstraintLayout frameOutput,
      @NonNull AppCompatImageView aiHeadIcon, @NonNull AppCompatImageView aiHelpIcon,
      @NonNull AppCompatImageView backIcon, @NonNull AppCompatImageView copyIcon,
      @NonNull AppCompatImageView moreDotIcon, @NonNull AppCompatImageView robotIcon,
      @NonNull ScrollView scrollContent, @NonNull EDStateViewStub emptyStateStub,
      @NonNull TextView aiTitleText, @NonNull TextView dotText, @NonNull AppCompatTextView finishText,
      @NonNull TextView generatedStartText, @NonNull TextView generatedStateText,
      @NonNull TextView moreDotText, @NonNull TextView textCountLimitText,
      @NonNull TextView toastErrorText, @NonNull DotTipBinding dotTipBinding,
      @NonNull DotLoadingView loadingView, @NonNull View spaceView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.dotLayout = dotLayout;
    this.constraintOutput = constraintOutput;
    this.rootLayout = rootLayout;
    this.errorTipLayout = errorTipLayout;
    this.aiInput = aiInput;
    this.aiOutput = aiOutput;
    this.frameOutput = frameOutput;
    this.aiHeadIcon = aiHeadIcon;
    this.aiHelpIcon = aiHelpIcon;
    this.backIcon = backIcon;
    this.copyIcon = copyIcon;
    this.moreDotIcon = moreDotIcon;
    this.robotIcon = robotIcon;
    this.scrollContent = scrollContent;
    this.emptyStateStub = emptyStateStub;
    this.aiTitleText = aiTitleText;
    this.dotText = dotText;
    this.finishText = finishText;
    this.generatedStartText = generatedStartText;
    this.generatedStateText = generatedStateText;
    this.moreDotText = moreDotText;
    this.textCountLimitText = textCountLimitText;
    this.toastErrorText = toastErrorText;
    this.dotTipBinding = dotTipBinding;
    this.loadingView = loadingView;
    this.spaceView = spaceView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeneratedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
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
    // Before each lookup, id is set to the id being searched, so after a break it names the
    // missing view. Only the return inside this labeled block skips the error code that follows
    // it.
    missingId: {
      id = R.id.constraint_content;
      ConstraintLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.constraint_dot;
      ConstraintLayout dotLayout = rootView.findViewById(id);
      if (dotLayout == null) {
        break missingId;
      }

      id = R.id.constraint_output;
      ConstraintLayout constraintOutput = rootView.findViewById(id);
      if (constraintOutput == null) {
        break missingId;
      }

      // The root is cast rather than looked up. The cast runs after the first three lookups, so a
      // root of another type throws ClassCastException here, unless one of those three ids was
      // already missing.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.constraint_tip_generated_error;
      ConstraintLayout errorTipLayout = rootView.findViewById(id);
      if (errorTipLayout == null) {
        break missingId;
      }

      id = R.id.et_ai_input;
      AppCompatEditText aiInput = rootView.findViewById(id);
      if (aiInput == null) {
        break missingId;
      }

      id = R.id.et_ai_output;
      AppCompatEditText aiOutput = rootView.findViewById(id);
      if (aiOutput == null) {
        break missingId;
      }

      id = R.id.frame_output;
      ConstraintLayout frameOutput = rootView.findViewById(id);
      if (frameOutput == null) {
        break missingId;
      }

      id = R.id.iv_ai_head;
      AppCompatImageView aiHeadIcon = rootView.findViewById(id);
      if (aiHeadIcon == null) {
        break missingId;
      }

      id = R.id.iv_ai_help;
      AppCompatImageView aiHelpIcon = rootView.findViewById(id);
      if (aiHelpIcon == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView backIcon = rootView.findViewById(id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.iv_copy;
      AppCompatImageView copyIcon = rootView.findViewById(id);
      if (copyIcon == null) {
        break missingId;
      }

      id = R.id.iv_more_dot;
      AppCompatImageView moreDotIcon = rootView.findViewById(id);
      if (moreDotIcon == null) {
        break missingId;
      }

      id = R.id.iv_robot;
      AppCompatImageView robotIcon = rootView.findViewById(id);
      if (robotIcon == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = rootView.findViewById(id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.stub_empty_state;
      EDStateViewStub emptyStateStub = rootView.findViewById(id);
      if (emptyStateStub == null) {
        break missingId;
      }

      id = R.id.tv_ai_title;
      TextView aiTitleText = rootView.findViewById(id);
      if (aiTitleText == null) {
        break missingId;
      }

      id = R.id.tv_dot;
      TextView dotText = rootView.findViewById(id);
      if (dotText == null) {
        break missingId;
      }

      id = R.id.tv_finish;
      AppCompatTextView finishText = rootView.findViewById(id);
      if (finishText == null) {
        break missingId;
      }

      id = R.id.tv_generated_start;
      TextView generatedStartText = rootView.findViewById(id);
      if (generatedStartText == null) {
        break missingId;
      }

      id = R.id.tv_generated_state;
      TextView generatedStateText = rootView.findViewById(id);
      if (generatedStateText == null) {
        break missingId;
      }

      id = R.id.tv_more_dot;
      TextView moreDotText = rootView.findViewById(id);
      if (moreDotText == null) {
        break missingId;
      }

      id = R.id.tv_text_count_limit;
      TextView textCountLimitText = rootView.findViewById(id);
      if (textCountLimitText == null) {
        break missingId;
      }

      id = R.id.tv_toast_error;
      TextView toastErrorText = rootView.findViewById(id);
      if (toastErrorText == null) {
        break missingId;
      }

      id = R.id.view_dot_tip;
      // Fetched as a plain View because only its presence is checked here. Its typed children are
      // resolved by DotTipBinding.bind on the next line.
      View dotTipBinding = rootView.findViewById(id);
      if (dotTipBinding == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a failure inside the nested binding is raised before
      // any later missing id in this method can be reported.
      DotTipBinding binding_viewDotTip = DotTipBinding.bind(dotTipBinding);

      id = R.id.view_loading;
      DotLoadingView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.view_space;
      View spaceView = rootView.findViewById(id);
      if (spaceView == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. rootView is cast once more to fill the rootView
      // field.
      return new GeneratedFragmentBinding((ConstraintLayout) rootView, contentLayout,
          dotLayout, constraintOutput, rootLayout, errorTipLayout, aiInput, aiOutput,
          frameOutput, aiHeadIcon, aiHelpIcon, backIcon, copyIcon, moreDotIcon, robotIcon, scrollContent,
          emptyStateStub, aiTitleText, dotText, finishText, generatedStartText, generatedStateText, moreDotText,
          textCountLimitText, toastErrorText, binding_viewDotTip, loadingView, spaceView);
    }
    // getResourceName returns the full package:type/entry form of id, so the message shows a
    // readable name rather than a bare integer. If id has no name, it throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying the resource name, and the caller
    // never receives a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
