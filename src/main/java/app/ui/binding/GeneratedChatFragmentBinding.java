/*
 * Binds the generated-chat fragment layout to typed view references, including a nested binding
 * for the included dot-tip view. inflate creates the tree from the layout and passes its root to
 * bind. bind resolves every required id in a fixed order and builds the nested binding once its
 * view is found. It then returns the filled binding, or throws naming the first id it could not
 * find. The root must be a ConstraintLayout, and after bind containerLayout and
 * constraintTipGeneratedError point at the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.custom_view.blurview.ShapeBlurView;
import com.melnoro.mindmasterg.R;

/**
 * Instances are fixed holders: every field is final and is set once by the constructor.
 */
public final class GeneratedChatFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView emptyChatIcon;

  @NonNull
  public final AppCompatImageView dotCountIcon;

  @NonNull
  public final ConstraintLayout inputConstraint;

  @NonNull
  public final CardView dotCountCard;

  @NonNull
  public final CardView generatedContextCard;

  @NonNull
  public final CardView generatedSendCard;

  @NonNull
  public final ConstraintLayout emptyConstraint;

  /**
   * When built by bind, this is the same object as constraintTipGeneratedError, so changes made
   * through either field affect one view.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ConstraintLayout constraintTipGeneratedError;

  @NonNull
  public final AppCompatEditText etAiInput;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final AppCompatImageView clearInputIcon;

  @NonNull
  public final AppCompatImageView generatedContextIcon;

  @NonNull
  public final AppCompatImageView ivGeneratedSend;

  @NonNull
  public final AppCompatImageView ivHelpTitle;

  @NonNull
  public final LinearLayout aiInputLayout;

  @NonNull
  public final RecyclerView chatRecycler;

  @NonNull
  public final TextView aiTitle;

  @NonNull
  public final TextView dotCountText;

  @NonNull
  public final TextView textCountLimit;

  @NonNull
  public final TextView toastError;

  @NonNull
  public final ShapeBlurView blurView;

  /**
   * A nested binding over the included view found by view_dot_tip, built during bind rather than
   * kept as a raw View.
   */
  @NonNull
  public final DotTipBinding dotTipBinding;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewLineInput;

  /**
   * The parameters run in a different order from the fields, and constraintTitle and
   * linearEmptyState are accepted without being stored. Callers other than bind must match this
   * order exactly, since many neighbouring parameters share a type and a swap would still compile.
   */
  public GeneratedChatFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView dotCountCard, @NonNull CardView generatedContextCard,
      @NonNull CardView generatedSendCard, @NonNull ConstraintLayout emptyConstraint,
      @NonNull ConstraintLayout inputConstraint, @NonNull ConstraintLayout containerLayout,
      @NonNull ConstraintLayout constraintTipGeneratedError,
      @NonNull ConstraintLayout constraintTitle, @NonNull AppCompatEditText etAiInput,
      @NonNull AppCompatImageView backIcon, @NonNull AppCompatImageView clearInputIcon,
      @NonNull AppCompatImageView dotCountIcon, @NonNull AppCompatImageView emptyChatIcon,
      @NonNull AppCompatImageView generatedContextIcon, @NonNull AppCompatImageView ivGeneratedSend,
      @NonNull AppCompatImageView ivHelpTitle, @NonNull LinearLayout aiInputLayout,
      @NonNull LinearLayout linearEmptyState, @NonNull RecyclerView chatRecycler,
      @NonNull TextView aiTitle, @NonNull TextView dotCountText,
      @NonNull TextView textCountLimit, @NonNull TextView toastError,
      @NonNull ShapeBlurView blurView, @NonNull DotTipBinding dotTipBinding, @NonNull View viewLine,
      @NonNull View viewLineInput) {
    this.rootView = rootView;
    this.emptyChatIcon = emptyChatIcon;
    this.dotCountIcon = dotCountIcon;
    this.inputConstraint = inputConstraint;
    this.dotCountCard = dotCountCard;
    this.generatedContextCard = generatedContextCard;
    this.generatedSendCard = generatedSendCard;
    this.emptyConstraint = emptyConstraint;
    this.containerLayout = containerLayout;
    this.constraintTipGeneratedError = constraintTipGeneratedError;
    this.etAiInput = etAiInput;
    this.backIcon = backIcon;
    this.clearInputIcon = clearInputIcon;
    this.generatedContextIcon = generatedContextIcon;
    this.ivGeneratedSend = ivGeneratedSend;
    this.ivHelpTitle = ivHelpTitle;
    this.aiInputLayout = aiInputLayout;
    this.chatRecycler = chatRecycler;
    this.aiTitle = aiTitle;
    this.dotCountText = dotCountText;
    this.textCountLimit = textCountLimit;
    this.toastError = toastError;
    this.blurView = blurView;
    this.dotTipBinding = dotTipBinding;
    this.viewLine = viewLine;
    this.viewLineInput = viewLineInput;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeneratedChatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but attachToRoot false still gives the root layout params from that
    // parent. The addView below then attaches it only when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_generated_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Even a freshly inflated tree goes through bind, so a layout lacking any required id fails at
    // inflate time too.
    return bind(root);
  }

  @NonNull
  public static GeneratedChatFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in this order and each null breaks to the throw after the block, so a layout
    // missing both card_dot_count and view_line reports only card_dot_count.
    missingId: {
      id = R.id.card_dot_count;
      // findViewById checks the root and then its descendants. A view with this id but a different
      // class fails the cast with ClassCastException, not the NullPointerException below.
      CardView dotCountCard = (CardView) rootView.findViewById(id);
      if (dotCountCard == null) {
        break missingId;
      }

      id = R.id.card_generated_context;
      CardView generatedContextCard = (CardView) rootView.findViewById(id);
      if (generatedContextCard == null) {
        break missingId;
      }

      id = R.id.card_generated_send;
      CardView generatedSendCard = (CardView) rootView.findViewById(id);
      if (generatedSendCard == null) {
        break missingId;
      }

      id = R.id.constraint_empty;
      ConstraintLayout emptyConstraint = (ConstraintLayout) rootView.findViewById(id);
      if (emptyConstraint == null) {
        break missingId;
      }

      id = R.id.constraint_input;
      ConstraintLayout inputConstraint = (ConstraintLayout) rootView.findViewById(id);
      if (inputConstraint == null) {
        break missingId;
      }

      id = R.id.constraint_tip_generated_error;
      ConstraintLayout constraintTipGeneratedError = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTipGeneratedError == null) {
        break missingId;
      }

      id = R.id.constraint_title;
      // constraint_title is checked for presence only: a layout without it makes bind throw, but
      // no field keeps the reference.
      ConstraintLayout constraintTitle = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.et_ai_input;
      AppCompatEditText etAiInput = (AppCompatEditText) rootView.findViewById(id);
      if (etAiInput == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView backIcon = (AppCompatImageView) rootView.findViewById(id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.iv_clear_input;
      AppCompatImageView clearInputIcon = (AppCompatImageView) rootView.findViewById(id);
      if (clearInputIcon == null) {
        break missingId;
      }

      id = R.id.iv_dot_count;
      AppCompatImageView dotCountIcon = (AppCompatImageView) rootView.findViewById(id);
      if (dotCountIcon == null) {
        break missingId;
      }

      id = R.id.iv_empty_chat;
      AppCompatImageView emptyChatIcon = (AppCompatImageView) rootView.findViewById(id);
      if (emptyChatIcon == null) {
        break missingId;
      }

      id = R.id.iv_generated_context;
      AppCompatImageView generatedContextIcon = (AppCompatImageView) rootView.findViewById(id);
      if (generatedContextIcon == null) {
        break missingId;
      }

      id = R.id.iv_generated_send;
      AppCompatImageView ivGeneratedSend = (AppCompatImageView) rootView.findViewById(id);
      if (ivGeneratedSend == null) {
        break missingId;
      }

      id = R.id.iv_help_title;
      AppCompatImageView ivHelpTitle = (AppCompatImageView) rootView.findViewById(id);
      if (ivHelpTitle == null) {
        break missingId;
      }

      id = R.id.linear_ai_input;
      LinearLayout aiInputLayout = (LinearLayout) rootView.findViewById(id);
      if (aiInputLayout == null) {
        break missingId;
      }

      id = R.id.linear_empty_state;
      // Like constraint_title, linear_empty_state must exist even though the binding keeps no
      // field for it.
      LinearLayout linearEmptyState = (LinearLayout) rootView.findViewById(id);
      if (linearEmptyState == null) {
        break missingId;
      }

      id = R.id.recycler_chat;
      RecyclerView chatRecycler = (RecyclerView) rootView.findViewById(id);
      if (chatRecycler == null) {
        break missingId;
      }

      id = R.id.tv_ai_title;
      TextView aiTitle = (TextView) rootView.findViewById(id);
      if (aiTitle == null) {
        break missingId;
      }

      id = R.id.tv_dot_count;
      TextView dotCountText = (TextView) rootView.findViewById(id);
      if (dotCountText == null) {
        break missingId;
      }

      id = R.id.tv_text_count_limit;
      TextView textCountLimit = (TextView) rootView.findViewById(id);
      if (textCountLimit == null) {
        break missingId;
      }

      id = R.id.tv_toast_error;
      TextView toastError = (TextView) rootView.findViewById(id);
      if (toastError == null) {
        break missingId;
      }

      id = R.id.view_blur;
      // The view under view_blur must be a ShapeBlurView, or the cast throws.
      ShapeBlurView blurView = (ShapeBlurView) rootView.findViewById(id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.view_dot_tip;
      // The included layout's root is first located as a plain View, so a missing include is
      // reported by id through the usual path before DotTipBinding.bind sees it.
      View dotTipBinding = rootView.findViewById(id);
      if (dotTipBinding == null) {
        break missingId;
      }
      // The nested binding is built as soon as its root is found, so whatever DotTipBinding.bind
      // does runs before view_line and view_line_input are checked.
      DotTipBinding binding_viewDotTip = DotTipBinding.bind(dotTipBinding);

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_line_input;
      View viewLineInput = rootView.findViewById(id);
      if (viewLineInput == null) {
        break missingId;
      }

      // The tip's container (containerLayout: shown with a tip, hidden after it) is the error tip's layout.
      return new GeneratedChatFragmentBinding((ConstraintLayout) rootView, dotCountCard,
          generatedContextCard, generatedSendCard, emptyConstraint, inputConstraint,
          constraintTipGeneratedError, constraintTipGeneratedError, constraintTitle, etAiInput, backIcon,
          clearInputIcon, dotCountIcon, emptyChatIcon, generatedContextIcon, ivGeneratedSend, ivHelpTitle,
          aiInputLayout, linearEmptyState, chatRecycler, aiTitle, dotCountText, textCountLimit,
          toastError, blurView, binding_viewDotTip, viewLine, viewLineInput);
    }
    // Converts the id of the first missing view into its resource name for the message; id holds
    // the last value assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets this exception instead of a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
