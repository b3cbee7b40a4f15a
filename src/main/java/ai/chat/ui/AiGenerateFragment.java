/*
 * Drives a screen where the user types a prompt, receives streamed generated text from the chat
 * controller held by AiChatViewModel, and turns the result into a map through the current page's
 * editor. setupViews, run from onCreateView, wires the click and text listeners and the keyboard
 * height listener, and fills the input from the current topic. initPresenter gets activity-scoped
 * view models and observes chat messages, network state, point balance, menu events and theme. A
 * start click runs startGenerating, which sends the prompt and disables the controls. Each
 * incoming message is shown by the observer and then passed to handleOutputState, which re-enables
 * the controls and closes the session for any type other than 1. The start button doubles as a
 * stop button, and its label text, not a flag, records whether a generation is running.
 */
package ai.chat.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ai.route.AiRouter;
import app.ai.recognition.AiConfigHelper;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.keyboard.popup.KeyboardHeightPopup;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.router.Router;
import app.ai.route.ImageViewModel;
import app.ui.binding.GeneratedFragmentBinding;
import app.util.ClipboardUtil;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TokenUtils;

import java.io.File;

/**
 * The fragment is its own OnClickListener, so one onClick method handles every button by comparing
 * the clicked view's id with the ids in the binding.
 */
public class AiGenerateFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Assigned in onCreateView, and every method here reaches its views through it, so none of
     * them may run before the view is inflated.
     */
    public GeneratedFragmentBinding binding;
    /**
     * This view model and the two below come from ViewModelProvider(requireActivity()), so they
     * are scoped to the activity and shared with anything else in that activity that asks for the
     * same classes.
     */
    public AiChatViewModel outputViewModel;
    public ImageViewModel generateViewModel;
    public StyleViewModel userViewModel;
    /**
     * Mirrors the last value emitted by userViewModel's visible LiveData; the start button
     * background checks it, and when it is true the dark enabled drawable is used whatever the
     * input holds.
     */
    public boolean isDarkMode;

    /**
     * Created in setupKeyboardListener and released in onDestroy; it only reports height changes
     * while the output field has focus.
     */
    public KeyboardHeightPopup keyboardListener;

    /**
     * A single stored instance, so the removeCallbacks call in showTip cancels exactly the hide
     * request that was posted before.
     */
    private final Runnable hideTipRunnable = this::hideTip;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned root itself;
        // setupViews runs straight away, so the listeners are wired before the view is shown.
        binding = GeneratedFragmentBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }


    /**
     * 显示提示
     *
     * @param tip tip
     */

    public final void showTip(String tip) {
        // Showing a new tip while one is visible just swaps its text; the delayed hide below is
        // what ends the older one.
        binding.errorTipLayout.setVisibility(View.VISIBLE);
        binding.toastErrorText.setText(tip);
        // Each call restarts the hide timer of 3 seconds.
        binding.toastErrorText.removeCallbacks(hideTipRunnable);
        // For example, tips shown at 0 s and again at 2 s keep the layout visible until 5 s, not 3
        // s.
        binding.toastErrorText.postDelayed(hideTipRunnable, 3000);
    }

    private void hideTip() {
        binding.errorTipLayout.setVisibility(View.GONE);
    }

    /**
     * 更新网络状态
     *
     */
    public final void updateNetworkState(boolean networkAvailable) {
        // When the network is back, only the empty-state view is hidden; the other views keep
        // whatever state they already had.
        if (networkAvailable) {
            binding.emptyStateStub.setVisibility(View.GONE);
        } else {
            binding.emptyStateStub.setVisibility(View.VISIBLE);
            // State 9 and the network-error icon turn the shared empty-state view into the offline
            // notice; case -2 in the message observer reuses the same view with state 10.
            binding.emptyStateStub.setState(9);
            binding.emptyStateStub.setStateIconRes(R.drawable.vector_icon_network_error);
            binding.dotLayout.setVisibility(View.INVISIBLE);
            // The start button background mirrors the input: an empty input gives the disabled
            // drawable. In dark mode the enabled dark drawable is used either way.
            binding.generatedStartText.setBackgroundResource(isDarkMode ? R.drawable.bg_generated_enable_dark : TextUtils.isEmpty(binding.aiInput.getText()) ? R.drawable.bg_generated_disable : R.drawable.bg_generated_enable);
            // The finish label is bright only when there is output text to turn into a map;
            // otherwise it gets the faded color.
            binding.finishText.setTextColor(AppController.getColorCompat(!TextUtils.isEmpty(binding.aiOutput.getText().toString()) ? R.color.fill_color_00C4A1 : R.color.fill_color_99e8d9));
        }
    }


    /**
     * Only recolors views; isDarkMode is not set here, so callers must set it first, as the theme
     * observer in initPresenter does, or later background choices will use the old mode.
     */
    public final void applyTheme(boolean dark) {


        binding.backIcon.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        binding.aiTitleText.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));

        binding.aiInput.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.aiInput.setHintTextColor(AppController.getColorCompat(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.aiInput.setBackgroundResource(dark ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);

        binding.textCountLimitText.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));


        binding.robotIcon.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.dotText.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));

        binding.aiHelpIcon.setColorFilter(AppController.getColorCompat(dark ? R.color.white_alpha7f : R.color.fill_color_cccccc));


        // Uses the current input text rather than the dark argument alone, so switching to the
        // light theme gives the disabled look when the input is empty.
        binding.generatedStartText.setBackgroundResource(dark ? R.drawable.bg_generated_enable_dark : TextUtils.isEmpty(binding.aiInput.getText()) ? R.drawable.bg_generated_disable : R.drawable.bg_generated_enable);

        binding.aiHeadIcon.setImageResource(dark ? R.drawable.vector_ai_output_head_dark : R.drawable.vector_ai_output_head);
        binding.generatedStateText.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.aiOutput.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));


        binding.aiOutput.setHintTextColor(AppController.getColorCompat(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));

        binding.aiOutput.setBackgroundResource(dark ? R.drawable.bg_dialog_box_left_dark : R.drawable.bg_dialog_box_left);
        binding.copyIcon.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));

        // The dot tip bubble, its arrow and its texts sit in a nested binding, so they need their
        // own recoloring.
        binding.dotTipBinding.slDotTip.setBgColor(AppController.getColorCompat(dark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.dotTipBinding.ivArrow.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.dotTipBinding.tvTipTitle.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.dotTipBinding.tvTipContent.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.dotTipBinding.tvTipDesc.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));

        binding.emptyStateStub.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));

        binding.loadingView.setBackgroundResource(dark ? R.drawable.bg_dialog_box_left_dark : R.drawable.bg_dialog_box_left);
    }

    /**
     * Called with false while generation runs and with true once a message ends it, so the user
     * cannot edit, copy or finish while text is still streaming.
     */
    public final void setControlsEnabled(boolean enabled) {
        binding.aiInput.setEnabled(enabled);
        binding.aiOutput.setEnabled(enabled);
        binding.finishText.setEnabled(enabled);
        binding.aiHelpIcon.setEnabled(enabled);
        binding.moreDotText.setEnabled(enabled);
        binding.moreDotIcon.setEnabled(enabled);
        binding.copyIcon.setEnabled(enabled);
        // Worked case: enabled true with an empty output still gives the faded color, because the
        // finish action needs output text.
        binding.finishText.setTextColor(AppController.getColorCompat(enabled && !TextUtils.isEmpty(binding.aiOutput.getText()) ? R.color.fill_color_00C4A1 : R.color.fill_color_99e8d9));
    }

    /**
     * 隐藏键盘
     *
     * @param editText 目标控件
     */

    public void hideKeyboard(View editText) {
        // Without a window token the view is detached and there is nothing to hide.
        if (editText != null && editText.getWindowToken() != null) {
            // The input method service is looked up from the host activity, so this needs the
            // fragment to be attached.
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // HIDE_NOT_ALWAYS leaves a keyboard open that the user forced open explicitly.
                imm.hideSoftInputFromWindow(
                        editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public final void setupKeyboardListener() {
        // Measures the keyboard against the root layout; the listener below uses those heights to
        // keep the output caret above the keyboard.
        keyboardListener = new KeyboardHeightPopup(binding.rootLayout, requireActivity());
        keyboardListener.setListener(new KeyboardHeightPopup.HeightListener() {
            @Override
            public void onHeightChanged(int height) {

                // Height changes are ignored unless the output field has focus, so typing in the
                // prompt field never changes the spacer.
                if (!binding.aiOutput.isFocused()) {
                    return;
                }
                // The spacer below the content takes the keyboard height, which gives the scroll
                // view room to move the output above the keyboard; a height of 0 collapses it
                // again.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.spaceView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            height
                    );
                } else {
                    layoutParams.height = height;
                }
                binding.spaceView.setLayoutParams(layoutParams);
                if (height > 0) {
                    // Posted so the measurement runs after the new spacer height has been laid
                    // out; measuring at once would use the old layout.
                    binding.spaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The later end of the selection is taken, so with a selection the
                            // line holding its end is the one kept visible.
                            int offset = Math.max(binding.aiOutput.getSelectionStart(), binding.aiOutput.getSelectionEnd());
                            Layout layout = binding.aiOutput.getLayout();
                            if (layout != null) {
                                Rect bounds = new Rect();
                                layout.getLineBounds(layout.getLineForOffset(offset), bounds);
                                int[] location = new int[2];
                                binding.aiOutput.getLocationInWindow(location);
                                final int location_bottom = location[1] + bounds.bottom;
                                int screenHeight = ScreenUtils.getScreenHeight(requireContext());
                                // Worked case: screen height 2000, keyboard 800 and caret line
                                // bottom at window y 1300 give 1200 < 1300, so the view scrolls; a
                                // caret line bottom at 1100 leaves it where it is.
                                if ((screenHeight - height) < location_bottom) {
                                    // The target scroll position is the top of dotLayout plus the
                                    // caret line's bottom plus a fixed margin, which brings the
                                    // caret line close to the top of the visible area.
                                    int topMargin = binding.dotLayout.getTop() + bounds.bottom + (int) AppController.getDimensionPx(R.dimen.width_size_default_24);
                                    binding.scrollContent.smoothScrollTo(0, topMargin);
                                }
                            }
                        }
                    });
                }
            }
        });
        // Shows the measuring popup; from then on the height listener above is called.
        keyboardListener.show();
    }

    public final void setupViews() {

        // Reads the network state once at creation; later changes arrive through the networkState
        // observer in initPresenter.
        updateNetworkState(TokenUtils.isNetworkAvailable(requireActivity()));


        binding.backIcon.setOnClickListener(this);
        binding.copyIcon.setOnClickListener(this);
        binding.moreDotText.setOnClickListener(this);
        binding.moreDotIcon.setOnClickListener(this);
        binding.aiHelpIcon.setOnClickListener(this);
        binding.generatedStartText.setOnClickListener(this);
        binding.finishText.setOnClickListener(this);

        // The mask behind the dot tip bubble is clickable so that a tap outside the bubble closes
        // it through onClick.
        binding.dotTipBinding.viewMask.setOnClickListener(this);


        // The hint text is chosen by the device flag from DeviceState.
        binding.aiInput.setHint(getString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_generated_hint_inout_global : R.string.tip_generated_hint_inout));

        binding.aiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
                //清除所有的特效
                CharacterStyle[] readStyles = editable.getSpans(0, editable.length(),
                        CharacterStyle.class);
                for (CharacterStyle style : readStyles) {
                    editable.removeSpan(style);
                }
                // File.separator only supplies the slash between the count and the limit, which
                // shows as "length/limit".
                binding.textCountLimitText.setText(editable.length() + File.separator + ChatConfig.maxLength);
                // If maxLength were 500, 501 characters would turn the counter to the error color,
                // while 500 keeps the normal color.
                if (editable.length() > ChatConfig.maxLength) {
                    binding.textCountLimitText.setTextColor(AppController.getColorCompat(R.color.color_error));
                } else {
                    binding.textCountLimitText.setTextColor(AppController.getColorCompat(R.color.fill_color_cccccc));
                }
                // Any edit puts the start label back, so the button offers to start again even
                // after a run ends.
                if (!binding.generatedStartText.getText().equals(getString(R.string.tip_generated_start))) {
                    binding.generatedStartText.setText(getString(R.string.tip_generated_start));
                }

                // The button is enabled only for input that is not blank after trimming and is no
                // longer than the limit; a run of spaces keeps it disabled.
                boolean needAssist = editable.toString().trim().length() > 0 && editable.length() <= ChatConfig.maxLength;
                binding.generatedStartText.setBackgroundResource(isDarkMode ? R.drawable.bg_generated_enable_dark : needAssist ? R.drawable.bg_generated_enable : R.drawable.bg_generated_disable);
            }
        });

        setupKeyboardListener();


        // Fills the input with the text of the current topic on the current page, if there is one.
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            Topic topic = document.getEditor().getCurrentTopic();
            String text = null;
            if (topic != null) {
                text = topic.ensureTextHolder().getTextModel().concatText();
            }

            // topic is non-null whenever text is non-null, so getTypeName is only reached with a
            // topic. Text equal to the type name counts as no input, so the field stays empty.
            if (text == null || text.equals(topic.getTypeName())) {
                binding.generatedStartText.setBackgroundResource(isDarkMode ? R.drawable.bg_generated_enable_dark : R.drawable.bg_generated_disable);
            } else {
                binding.aiInput.setText(text);
                // The cursor goes to the end of the inserted text so typing continues after it.
                binding.aiInput.setSelection(text.length());
                binding.generatedStartText.setBackgroundResource(isDarkMode ? R.drawable.bg_generated_enable_dark : TextUtils.isEmpty(text) ? R.drawable.bg_generated_disable : R.drawable.bg_generated_enable);
            }
        } else {
            binding.generatedStartText.setBackgroundResource(isDarkMode ? R.drawable.bg_generated_enable_dark : R.drawable.bg_generated_disable);
        }

    }

    public final void showBubblePopup() {
        // The mask and the bottom cover appear at once; the bubble and arrow are placed in a
        // posted runnable, once the views have been measured.
        binding.dotTipBinding.viewMask.setVisibility(View.VISIBLE);
        binding.dotTipBinding.viewBottomCover.setVisibility(View.VISIBLE);
        binding.dotTipBinding.viewBottomCover.post(new Runnable() {
            @Override
            public void run() {

                // The arrow points at the horizontal center of the help icon.
                int animViewX = (int) (binding.aiHelpIcon.getLeft() + binding.aiHelpIcon.getMeasuredWidth() * 0.5f);
                int animViewY = binding.scrollContent.getScrollY();

                int margin = (int) AppController.getDimensionPx(R.dimen.width_size_default_55);

                int animX = animViewX;
                // The arrow's top is a fixed margin below the bottom of contentLayout, minus the
                // current scroll offset, so it stays in line with the scrolled content.
                int animY = margin + binding.contentLayout.getBottom() - animViewY;

                ConstraintLayout.LayoutParams arrowLayoutParams = (ConstraintLayout.LayoutParams) binding.dotTipBinding.ivArrow.getLayoutParams();
                // Sets margins on the arrow's existing layout params so that its center sits at
                // animX.
                arrowLayoutParams.leftMargin = (int) (animX - binding.dotTipBinding.ivArrow.getMeasuredWidth() * 0.5f);
                arrowLayoutParams.topMargin = animY;

                // The bubble is 76.1% of the root width, capped by a fixed dimension; a root 1000
                // px wide gives 761, and a cap of 700 px would bring it to 700.
                int maxBubbleWidth = (int) (binding.rootLayout.getMeasuredWidth() * 0.761f);
                int maxWidth = (int) AppController.getDimensionPx(R.dimen.width_size_default_272);
                int width = Math.min(maxBubbleWidth, maxWidth);

                ConstraintLayout.LayoutParams bubbleLayoutParams = (ConstraintLayout.LayoutParams) binding.dotTipBinding.slDotTip.getLayoutParams();
                // Centered on the arrow but never starting left of 0: with animX 300 and width
                // 700, 300 - 350 is negative, so the margin is 0.
                bubbleLayoutParams.leftMargin = (int) Math.max(animX - width * 0.5f, 0);
                // The bubble starts just below the arrow and is pulled up by a fixed overlap so
                // the two touch.
                bubbleLayoutParams.topMargin = animY + binding.dotTipBinding.ivArrow.getMeasuredHeight() - (int) AppController.getDimensionPx(R.dimen.width_size_default_18);
                bubbleLayoutParams.width = width;
                bubbleLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

                binding.dotTipBinding.slDotTip.setLayoutParams(bubbleLayoutParams);
            }
        });

    }


    /**
     * Observers are registered with the fragment as lifecycle owner, so they are removed when it
     * is destroyed and get values only while it is started.
     */
    @Override
    public void initPresenter() {

        userViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        generateViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        outputViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);


        outputViewModel.chatController.messages.observe(this, new Observer<ChatController.ChatMessage>() {
            @Override
            public void onChanged(ChatController.ChatMessage response) {

                // Type 3 is handled before the flagged and id filter below, so its tip and
                // re-enabling happen even for messages that filter skips.
                if (response.getType() == 3) {
                    showTip(getString(R.string.tip_generated_empty_content));
                    setControlsEnabled(true);
                }

                // Flagged messages and ids below -1 skip both the switch and handleOutputState, so
                // they change nothing after this point.
                if (response.isFlagged() || response.getMessageId() < -1) {
                    return;
                }
                switch (response.getType()) {
                    case -5: {
                        showTip(getString(R.string.tip_generated_forbidden_hint));
                    }
                    break;
                    case -4: {
                        showTip(getString(R.string.tip_generated_off));
                    }
                    break;
                    case -3: {
                        // Type -3 opens the recharge dialog through AiRouter.
                        AiRouter.showRechargeDot(getChildFragmentManager(), 0);
                    }
                    break;
                    case -2: {
                        showTip(getString(R.string.tip_generated_illegal));
                        // Type -2 also shows the empty-state view, with state 10 and the
                        // sensitive-info icon, and hides the dot row.
                        binding.emptyStateStub.setVisibility(View.VISIBLE);
                        binding.emptyStateStub.setState(10);
                        binding.emptyStateStub.setStateIconRes(R.drawable.vector_icon_sensitive_info_error);
                        binding.dotLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                    case -1: {
                        showTip(getString(R.string.tip_generated_error));
                    }
                    break;
                    case 0: {
                        showTip(getString(R.string.tip_generated_timeout));
                    }
                    break;
                    case 1: {
                        // The first streamed text takes the place of the loading view; later
                        // chunks find it already gone.
                        if (binding.loadingView.getVisibility() == View.VISIBLE) {
                            binding.loadingView.setVisibility(View.GONE);
                        }
                        if (!binding.generatedStateText.getText().equals(getString(R.string.tip_generated_progress))) {
                            binding.generatedStateText.setText(getString(R.string.tip_generated_progress));
                        }
                        // The whole text in the message replaces the output each time, so each
                        // message carries the full text so far, not a delta.
                        binding.aiOutput.setText(response.getText());

                    }
                    break;
                    case 2:
                        showTip(getString(R.string.tip_ai_finish_output));
                        break;
                    default:
                        break;
                }

                // Runs for every message that passed the filter; type 1 returns early there, and
                // every other type ends the run.
                handleOutputState(response);


            }
        });


        getPresenter().networkState.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean networkAvailable) {
                updateNetworkState(networkAvailable);
            }
        });
        outputViewModel.feedbackHelper.result.observe(this, new Observer<AiDotFetcher.AiDotResult>() {

            private void showRechargeDialog() {
                AiRouter.showRechargeDot(getChildFragmentManager(), 0);
            }

            @Override
            public void onChanged(AiDotFetcher.AiDotResult myAiDot) {

                // Balance updates are dropped while the fragment is not resumed, so the recharge
                // dialog is not posted from the background.
                if (!isResumed()) {
                    return;
                }
                binding.dotText.setText(getString(R.string.tip_remaining_dot) + myAiDot.getBalance());
                binding.aiHelpIcon.setVisibility(View.VISIBLE);
                // With AiConfigHelper.hasFreeQuota() true, a subscription or a positive balance is
                // enough; otherwise only a positive balance counts. Balance 0 with no subscription
                // gives false either way.
                boolean hasFreeQuota = AiConfigHelper.hasFreeQuota() ? (VipLimitChecker.hasSubscription() || myAiDot.getBalance() > 0) : myAiDot.getBalance() > 0;
                if (!hasFreeQuota) {
                    // The recharge dialog opens 500 ms later, posted on dotText.
                    binding.dotText.postDelayed(() -> showRechargeDialog(), 500L);
                }
            }
        });


        generateViewModel.getMenuEvent().observe(this, new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuItem) {
                // Every menu position except 17 resets the screen: the input and output are
                // cleared, the start label comes back and the finish label is faded.
                if (menuItem.getMenuPosition() != 17) {

                    binding.aiInput.setText("");
                    binding.aiOutput.setText("");
                    binding.generatedStartText.setText(getString(R.string.tip_generated_start));
                    binding.dotLayout.setVisibility(View.INVISIBLE);
                    binding.finishText.setTextColor(AppController.getColorCompat(R.color.fill_color_99e8d9));
                }
            }
        });


        userViewModel.getVisibleLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // isDarkMode is stored before applyTheme runs, because applyTheme and later
                // background choices read the field.
                isDarkMode = aBoolean;
                applyTheme(aBoolean);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {


        if (v.getId() == binding.backIcon.getId()) {

            // Leaving closes the session, sets loading to true and resets the menu in the shared
            // view models.
            outputViewModel.chatController.closeSession(false);

            outputViewModel.loading.setValue(true);
            generateViewModel.resetMenu();
        } else if (v.getId() == binding.finishText.getId()) {

            String result = binding.aiOutput.getText().toString();
            if (TextUtils.isEmpty(result)) {
                // Each early return records the click itself, since the call at the end of the
                // method is skipped.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Success", "New");

            BackgroundController editor = PageManager.getCurrentPage();
            if (editor != null) {
                // The prompt and the generated text both go to the editor, which builds the map
                // from them.
                editor.getEditor().generateMapFromText(binding.aiInput.getText().toString(), result);
            }

            // On tablets the menu is reset; on other devices loading is set to true instead.
            if (DeviceState.getInstance().isTabletFlag()) {
                generateViewModel.resetMenu();
            } else {
                outputViewModel.loading.setValue(true);
            }

        } else if (v.getId() == binding.generatedStartText.getId()) {

            // The label doubles as state: while it reads tip_generated_stop a run is active, and
            // this click cancels it.
            if (binding.generatedStartText.getText().equals(getString(R.string.tip_generated_stop))) {
                Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Stop", "Click");
                outputViewModel.chatController.closeSession(false);
                setControlsEnabled(true);
                binding.generatedStartText.setText(getString(R.string.tip_generated_start));

                binding.generatedStateText.setText(getString(R.string.tip_generated_finish));
                // With no output yet the dot row is hidden; with partial output it is shown as a
                // finished answer with the copy icon and extra bottom padding, like type 2 in
                // handleOutputState.
                if (TextUtils.isEmpty(binding.aiOutput.getText().toString())) {
                    binding.dotLayout.setVisibility(View.INVISIBLE);

                } else {

                    int padding = (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
                    int paddingBottom = (int) AppController.getDimensionPx(R.dimen.width_size_default_30);
                    binding.aiOutput.setPadding(padding, padding, padding, paddingBottom);
                    binding.copyIcon.setVisibility(View.VISIBLE);
                    binding.aiOutput.setBackgroundResource(isDarkMode ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);
                    outputViewModel.showPointDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }


            // The keyboard is hidden before the checks, so it closes even when the click is
            // rejected.
            hideKeyboard(binding.aiInput);
            if (!TokenUtils.isNetworkAvailable(requireContext())) {
                showTip(getString(R.string.tip_check_network));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The same blank and length rules as the text watcher, so a click while the button
            // looks disabled does nothing.
            if (TextUtils.isEmpty(binding.aiInput.getText().toString().trim()) || binding.aiInput.getText().length() > ChatConfig.maxLength) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Clearing focus from both fields means the keyboard height listener stops moving the
            // spacer during the run.
            binding.aiInput.clearFocus();
            binding.aiOutput.clearFocus();
            startGenerating();

        } else if (v.getId() == binding.copyIcon.getId()) {
            String result = binding.aiOutput.getText().toString();
            if (TextUtils.isEmpty(result)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Copy", "Click");

            Context appContext = requireContext();
            ClipboardUtil.copyText(appContext, result);
            showTip(getString(R.string.tip_copy_success));

        } else if (v.getId() == binding.aiHelpIcon.getId()) {
            showBubblePopup();

        } else if (v.getId() == binding.dotTipBinding.viewMask.getId()) {
            binding.dotTipBinding.viewMask.setVisibility(View.GONE);
        } else if (v.getId() == binding.moreDotText.getId() || v.getId() == binding.moreDotIcon.getId()) {
            // Opens the purchase page by routing an action URL through Router, then records two
            // analytics events.
            ActionData action = ActionData.newBuilder().withUrl("myapp://mindmaster.app/buy_ai").build();
            Router.handleAction(requireActivity(), action);
            Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Method", "More");
            Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Function", "GPT");
        }

        // Reached by every branch that does not return early, so each click is recorded once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void startGenerating() {
        // Resets the output area to the thinking state and shows the loading view, which the first
        // type 1 message hides.
        binding.emptyStateStub.setVisibility(View.GONE);

        binding.generatedStateText.setText(getString(R.string.tip_generated_thinking));
        binding.dotLayout.setVisibility(View.VISIBLE);
        binding.loadingView.setVisibility(View.VISIBLE);

        binding.aiOutput.setText("");
        binding.generatedStartText.setBackgroundResource(isDarkMode ? R.drawable.bg_generated_enable_dark : R.drawable.bg_generated_enable);
        // The label change turns the same button into the stop control checked in onClick.
        binding.generatedStartText.setText(getString(R.string.tip_generated_stop));

        String input = binding.aiInput.getText().toString();
        // The prompt is passed as both of the first two arguments, with 21 and the remaining
        // arguments as given.
        outputViewModel.chatController.sendText(input, input, 21, null, false, false);
        int padding = (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
        // Even padding and the left-pointing box are the streaming look; a finished answer gets a
        // taller bottom padding for the copy icon.
        binding.aiOutput.setPadding(padding, padding, padding, padding);
        binding.copyIcon.setVisibility(View.GONE);
        binding.aiOutput.setBackgroundResource(isDarkMode ? R.drawable.bg_dialog_box_left_dark : R.drawable.bg_dialog_box_left);

        // Controls stay disabled until handleOutputState, the stop click or a type 3 message
        // enables them again.
        setControlsEnabled(false);
    }


    /**
     * 显示键盘
     *
     * @param editText 目标控件
     */

    public void showKeyboard(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Flag 0 requests the keyboard without forcing it; the caller posts this after
                // requesting focus, since the keyboard needs a focused view.
                imm.showSoftInput(editText, 0);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is created in onCreateView through setupViews, so it exists here.
        keyboardListener.onShown();
        // Tears down the measuring popup and its listener together with the fragment.
        keyboardListener.dismissAndUnregister();
    }


    @Override
    public void onResume() {
        super.onResume();


        // The point display is refreshed on every resume.
        outputViewModel.showPointDialog();

        // Posted so that focus and the keyboard request run after the view is attached and laid
        // out.
        binding.aiInput.post(new Runnable() {
            @Override
            public void run() {
                binding.aiInput.setFocusable(true);
                binding.aiInput.requestFocus();

                //弹出键盘
                showKeyboard(binding.aiInput);
            }
        });

    }

    /**
     * Decides how the screen looks once a run ends; any message type except 1 counts as an end.
     */
    public final void handleOutputState(ChatController.ChatMessage response) {
        // 1: output still streaming
        if (response.getType() == 1) {
            return;
        }

        // Controls come back and the button returns to start whatever the ending type is,
        // including errors and refusals.
        setControlsEnabled(true);

        binding.generatedStartText.setText(getString(R.string.tip_generated_start));
        binding.generatedStateText.setText(getString(R.string.tip_generated_finish));


        // Type 2 shows a finished answer: extra bottom padding makes room for the now visible copy
        // icon, and the answer moves to the full box background.
        if (response.getType() == 2) {
            int padding = (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
            int paddingBottom = (int) AppController.getDimensionPx(R.dimen.width_size_default_30);
            binding.aiOutput.setPadding(padding, padding, padding, paddingBottom);
            binding.copyIcon.setVisibility(View.VISIBLE);
            binding.aiOutput.setBackgroundResource(isDarkMode ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);

        } else if (response.getType() == -1
                || response.getType() == 0
                || response.getType() == -4
        ) {
            // Types -1, 0 and -4 hide the dot row, even if partial output was shown.
            binding.dotLayout.setVisibility(View.INVISIBLE);
        } else if (response.getType() == -3 && TextUtils.isEmpty(binding.aiOutput.getText())) {

            // Type -3 hides the dot row only when nothing was produced, so partial output stays on
            // screen.
            binding.dotLayout.setVisibility(View.INVISIBLE);
        }

        // The session is closed for every ending type, so the next start opens a new one.
        outputViewModel.chatController.closeSession(false);

        outputViewModel.showPointDialog();

        if (response.getType() == -5) {
            // Type -5 also asks the controller to refresh the points.
            outputViewModel.chatController.refreshPoints();
        }
    }
}
