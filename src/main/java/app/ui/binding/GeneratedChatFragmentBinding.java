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
 * Typed references to the views of the fragment_generated_chat layout. Every field is non-null
 * once bind returns.
 */
public final class GeneratedChatFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardDotCount;

  @NonNull
  public final CardView cardGeneratedContext;

  @NonNull
  public final CardView cardGeneratedSend;

  @NonNull
  public final ConstraintLayout constraintEmpty;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintTipGeneratedError;

  @NonNull
  public final AppCompatEditText etAiInput;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivClearInput;

  @NonNull
  public final AppCompatImageView ivGeneratedContext;

  @NonNull
  public final AppCompatImageView ivGeneratedSend;

  @NonNull
  public final AppCompatImageView ivHelpTitle;

  @NonNull
  public final LinearLayout linearAiInput;

  @NonNull
  public final RecyclerView recyclerChat;

  @NonNull
  public final TextView tvAiTitle;

  @NonNull
  public final TextView tvDotCount;

  @NonNull
  public final TextView tvTextCountLimit;

  @NonNull
  public final TextView tvToastError;

  @NonNull
  public final ShapeBlurView viewBlur;

  @NonNull
  public final DotTipBinding viewDotTip;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewLineInput;

  /**
   * Several neighbouring parameters share a type, so a swapped argument still compiles. The order
   * must match the call at the end of bind exactly.
   */
  public GeneratedChatFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardDotCount, @NonNull CardView cardGeneratedContext,
      @NonNull CardView cardGeneratedSend, @NonNull ConstraintLayout constraintEmpty,
      @NonNull ConstraintLayout constraintInput, @NonNull ConstraintLayout constraintLayout,
      @NonNull ConstraintLayout constraintTipGeneratedError,
      @NonNull ConstraintLayout constraintTitle, @NonNull AppCompatEditText etAiInput,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivClearInput,
      @NonNull AppCompatImageView ivDotCount, @NonNull AppCompatImageView ivEmptyChat,
      @NonNull AppCompatImageView ivGeneratedContext, @NonNull AppCompatImageView ivGeneratedSend,
      @NonNull AppCompatImageView ivHelpTitle, @NonNull LinearLayout linearAiInput,
      @NonNull LinearLayout linearEmptyState, @NonNull RecyclerView recyclerChat,
      @NonNull TextView tvAiTitle, @NonNull TextView tvDotCount,
      @NonNull TextView tvTextCountLimit, @NonNull TextView tvToastError,
      @NonNull ShapeBlurView viewBlur, @NonNull DotTipBinding viewDotTip, @NonNull View viewLine,
      @NonNull View viewLineInput) {
    this.rootView = rootView;
    this.cardDotCount = cardDotCount;
    this.cardGeneratedContext = cardGeneratedContext;
    this.cardGeneratedSend = cardGeneratedSend;
    this.constraintEmpty = constraintEmpty;
    this.constraintLayout = constraintLayout;
    this.constraintTipGeneratedError = constraintTipGeneratedError;
    this.etAiInput = etAiInput;
    this.ivBack = ivBack;
    this.ivClearInput = ivClearInput;
    this.ivGeneratedContext = ivGeneratedContext;
    this.ivGeneratedSend = ivGeneratedSend;
    this.ivHelpTitle = ivHelpTitle;
    this.linearAiInput = linearAiInput;
    this.recyclerChat = recyclerChat;
    this.tvAiTitle = tvAiTitle;
    this.tvDotCount = tvDotCount;
    this.tvTextCountLimit = tvTextCountLimit;
    this.tvToastError = tvToastError;
    this.viewBlur = viewBlur;
    this.viewDotTip = viewDotTip;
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
    // Passing false with the parent still lets the parent supply layout params. Adding the view by
    // hand below means bind gets the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_generated_chat, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeneratedChatFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in this order, and the first view not found leaves the block. With many ids,
    // only the earliest missing one is reported, even if several are absent.
    missingId: {
      id = R.id.card_dot_count;
      CardView cardDotCount = (CardView) rootView.findViewById(id);
      if (cardDotCount == null) {
        break missingId;
      }

      id = R.id.card_generated_context;
      CardView cardGeneratedContext = (CardView) rootView.findViewById(id);
      if (cardGeneratedContext == null) {
        break missingId;
      }

      id = R.id.card_generated_send;
      CardView cardGeneratedSend = (CardView) rootView.findViewById(id);
      if (cardGeneratedSend == null) {
        break missingId;
      }

      id = R.id.constraint_empty;
      ConstraintLayout constraintEmpty = (ConstraintLayout) rootView.findViewById(id);
      if (constraintEmpty == null) {
        break missingId;
      }

      id = R.id.constraint_input;
      ConstraintLayout constraintInput = (ConstraintLayout) rootView.findViewById(id);
      if (constraintInput == null) {
        break missingId;
      }

      // This layout is the root itself and needs no lookup. The cast runs only after the earlier
      // lookups pass, so a missing view among those is reported before a wrong root type.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.constraint_tip_generated_error;
      ConstraintLayout constraintTipGeneratedError = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTipGeneratedError == null) {
        break missingId;
      }

      id = R.id.constraint_title;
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
      AppCompatImageView ivBack = (AppCompatImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_clear_input;
      AppCompatImageView ivClearInput = (AppCompatImageView) rootView.findViewById(id);
      if (ivClearInput == null) {
        break missingId;
      }

      id = R.id.iv_dot_count;
      AppCompatImageView ivDotCount = (AppCompatImageView) rootView.findViewById(id);
      if (ivDotCount == null) {
        break missingId;
      }

      id = R.id.iv_empty_chat;
      AppCompatImageView ivEmptyChat = (AppCompatImageView) rootView.findViewById(id);
      if (ivEmptyChat == null) {
        break missingId;
      }

      id = R.id.iv_generated_context;
      AppCompatImageView ivGeneratedContext = (AppCompatImageView) rootView.findViewById(id);
      if (ivGeneratedContext == null) {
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
      LinearLayout linearAiInput = (LinearLayout) rootView.findViewById(id);
      if (linearAiInput == null) {
        break missingId;
      }

      id = R.id.linear_empty_state;
      LinearLayout linearEmptyState = (LinearLayout) rootView.findViewById(id);
      if (linearEmptyState == null) {
        break missingId;
      }

      id = R.id.recycler_chat;
      RecyclerView recyclerChat = (RecyclerView) rootView.findViewById(id);
      if (recyclerChat == null) {
        break missingId;
      }

      id = R.id.tv_ai_title;
      TextView tvAiTitle = (TextView) rootView.findViewById(id);
      if (tvAiTitle == null) {
        break missingId;
      }

      id = R.id.tv_dot_count;
      TextView tvDotCount = (TextView) rootView.findViewById(id);
      if (tvDotCount == null) {
        break missingId;
      }

      id = R.id.tv_text_count_limit;
      TextView tvTextCountLimit = (TextView) rootView.findViewById(id);
      if (tvTextCountLimit == null) {
        break missingId;
      }

      id = R.id.tv_toast_error;
      TextView tvToastError = (TextView) rootView.findViewById(id);
      if (tvToastError == null) {
        break missingId;
      }

      id = R.id.view_blur;
      ShapeBlurView viewBlur = (ShapeBlurView) rootView.findViewById(id);
      if (viewBlur == null) {
        break missingId;
      }

      // view_dot_tip is looked up as a plain View, because it is wrapped as a DotTipBinding below.
      id = R.id.view_dot_tip;
      View viewDotTip = rootView.findViewById(id);
      if (viewDotTip == null) {
        break missingId;
      }
      // Runs only after the null check, so DotTipBinding.bind is never handed null. The field
      // keeps this binding object, not the View.
      DotTipBinding binding_viewDotTip = DotTipBinding.bind(viewDotTip);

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

      // The root is cast again here. It is the same object held as constraintLayout, so both
      // fields point at one view.
      return new GeneratedChatFragmentBinding((ConstraintLayout) rootView, cardDotCount,
          cardGeneratedContext, cardGeneratedSend, constraintEmpty, constraintInput,
          constraintLayout, constraintTipGeneratedError, constraintTitle, etAiInput, ivBack,
          ivClearInput, ivDotCount, ivEmptyChat, ivGeneratedContext, ivGeneratedSend, ivHelpTitle,
          linearAiInput, linearEmptyState, recyclerChat, tvAiTitle, tvDotCount, tvTextCountLimit,
          tvToastError, viewBlur, binding_viewDotTip, viewLine, viewLineInput);
    }
    // Reached only through a break, so id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
