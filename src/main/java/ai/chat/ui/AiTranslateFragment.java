/*
 * Runs the AI translation screen: the user picks a target language, the source text is taken from
 * the selected topic of the current page or typed in, and a streamed translation appears in an
 * output box. From there it can be copied, reported or inserted back into the page. The Start
 * click checks the input, then startTranslation sends it through the shared AiChatViewModel's chat
 * controller. The messages observer in initPresenter applies each streamed result and ends the run
 * on any non-result message. The translating flag, selectedLanguage and the lazily built parallel
 * language lists are the state that ties clicks, observers and layout updates together. Other
 * LiveData observers follow network state, point balance, menu navigation and dark mode.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ai.recognition.AiConfigHelper;
import app.ai.route.AiRouter;
import app.ai.route.ImageViewModel;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.flutter.bridge.FlutterHelper;
import app.keyboard.popup.KeyboardHeightPopup;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.router.Router;
import app.theme.ThemeColors;
import app.ui.binding.FragmentAiAssistantBinding;
import app.util.ClipboardUtil;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TokenUtils;

import java.util.Arrays;
import java.util.List;

/**
 * All registered views share this fragment as their click listener, and onClick tells them apart
 * by comparing view ids.
 */
public class AiTranslateFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Mirrors the last value from the style view model's LiveData, so restyling done outside
     * applyTheme (output box, start button) picks the matching drawables.
     */
    private boolean darkMode;
    /**
     * All three view models come from the activity's ViewModelProvider, so they are shared with
     * other screens hosted by the same activity.
     */
    private ImageViewModel chatViewModel;
    private AiChatViewModel translateViewModel;
    private FragmentAiAssistantBinding binding;
    private LanguageAdapter languageAdapter;
    private KeyboardHeightPopup keyboardWatcher;
    private List<String> languageNames;
    private List<String> languageCodes;
    /**
     * Input longer than this turns the counter red and disables Start; the click handler also
     * refuses it.
     */
    private int maxInputLength = 800; // AI文本生成一次性支持最大的输入
    /**
     * Defaults to index 0, so the first language is preselected; a negative value makes
     * startTranslation ask the user to choose a language instead of sending.
     */
    private int selectedLanguage = 0;
    private StyleViewModel memberViewModel;
    /**
     * Set by startTranslation and cleared by a Stop click or by any message other than type 1; it
     * decides whether the start button reads start or stop.
     */
    private boolean translating = false;
    /**
     * Holds the menu position from the previous menu event, so leaving the translate menu (19
     * followed by -1) can be detected.
     */
    private int lastStatus = -1;

    /**
     * On reconnect only the empty state is hidden and clEdit stays as it was. On disconnect, state
     * 9 with the network icon is shown and the output area is hidden.
     */
    private void showErrorState(boolean isConnected) {
        if (isConnected) {
            binding.stubEmptyState.setVisibility(View.GONE);
        } else {
            binding.stubEmptyState.setVisibility(View.VISIBLE);
            binding.stubEmptyState.setState(9);
            binding.stubEmptyState.setStateIconRes(R.drawable.vector_icon_network_error);
            binding.clEdit.setVisibility(View.INVISIBLE);
            binding.tvGeneratedStart.setBackgroundResource(darkMode ?
                    R.drawable.bg_generated_enable_dark :
                    R.drawable.bg_ai_btn_selector);
        }
    }

    private void applyTheme(boolean dark) {
        // Every colour below is picked by the dark flag, so calling this again on each theme
        // change fully restyles the screen.
        binding.ivBack.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        binding.tvAiTitle.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.etAiInput.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.etAiInput.setHintTextColor(AppController.getColorCompat(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.scrollEdit.setBackgroundResource(dark ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);

        // 字数
        binding.tvTextCountLimit.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        // 点数标题
        binding.ivRobot.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.tvDot.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.ivAiHelp.setColorFilter(AppController.getColorCompat(dark ? R.color.white_alpha7f : R.color.fill_color_cccccc));
        // 开始翻译按钮
        binding.tvGeneratedStart.setBackgroundResource(dark ? R.drawable.bg_generated_enable_dark : (TextUtils.isEmpty(binding.etAiInput.getText()) ? R.drawable.bg_generated_disable : R.drawable.bg_generated_enable));
        // 语言选择器
        binding.llChooseLang.setBackgroundResource(dark ? R.drawable.bg_generated_enable_dark : R.drawable.bg_edittext_search);
        binding.tvChooseLang.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        // 语言选择器image
        binding.ivChooseLang.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        // 语言下拉列表
        binding.slAiLang.setBgColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_35363A : R.color.fill_color_ffffff));

        // 输出区域背景
        binding.ivAiHead.setImageResource(dark ? R.drawable.vector_ai_output_head_dark : R.drawable.vector_ai_output_head);
        binding.tvGeneratedState.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.etAiOutput.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.etAiOutput.setHintTextColor(AppController.getColorCompat(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.etAiOutput.setBackgroundResource(dark ? R.drawable.bg_dialog_box_left_dark : R.drawable.bg_dialog_box_left);
        binding.ivCopy.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));

        // 侧边提示
        binding.viewDotTip.slDotTip.setBgColor(AppController.getColorCompat(dark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.viewDotTip.ivArrow.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.viewDotTip.tvTipTitle.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.viewDotTip.tvTipContent.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.viewDotTip.tvTipDesc.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));

        // 网络错误
        binding.stubEmptyState.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        // loading
        binding.viewLoading.setBackgroundResource(dark ? R.drawable.bg_dialog_box_left_dark : R.drawable.bg_dialog_box_left);
    }

    /**
     * 设置输出区域及其相关按钮的可用状态
     */
    private void setInputEnabled(boolean enabled) {
        // Only the output field and copy icon follow the flag.
        binding.etAiOutput.setEnabled(enabled);
        // The insert button follows whether output text exists, not the flag: after the output is
        // cleared it stays disabled even when enabled is true.
        if (binding.etAiOutput.getText().length() > 0) {
            binding.tvFinish.setEnabled(true);
        } else {
            binding.tvFinish.setEnabled(false);
        }
        binding.ivCopy.setEnabled(enabled);
        // The report link shows only while enabled and when the device-state flag checked here is
        // off.
        binding.tvReportAiContent.setVisibility((enabled && !DeviceState.getInstance().isMindMasterGFlag()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds both lists on the first call only; later calls return the cached names, and
     * languageCodes is filled at the same moment.
     */
    private List<String> getLanguageNames() {
        if (null == languageNames) {
            languageNames = Arrays.asList(AppController.getLocalizedString(R.string.tip_lang_en), AppController.getLocalizedString(R.string.tip_lang_cn1), AppController.getLocalizedString(R.string.tip_lang_cn2), AppController.getLocalizedString(R.string.tip_lang_jp), AppController.getLocalizedString(R.string.tip_lang_ko), AppController.getLocalizedString(R.string.tip_lang_fr), AppController.getLocalizedString(R.string.tip_lang_de), AppController.getLocalizedString(R.string.tip_lang_es), AppController.getLocalizedString(R.string.tip_lang_it), AppController.getLocalizedString(R.string.tip_lang_br));
            // Codes are kept in the same order as the names, so one index serves both; for
            // example, index 0 gives the English name and "EN".
            languageCodes = Arrays.asList("EN", "CN1", "CN2", "JP", "KO", "FR", "DE", "ES", "IT", "BR");
        }
        return languageNames;
    }

    /**
     * Does nothing when the view is not attached to a window, because it has no window token to
     * hide the keyboard for.
     */
    public void hideKeyboard(View view) {
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setupLanguageList() {
        binding.llChooseLang.setVisibility(View.VISIBLE);
        // Items are set before the listener, and the listener is set before the preselection
        // below, so the adapter is ready when selectLanguage updates the label.
        binding.rvAiLang.setLayoutManager(new MyLinearLayoutManager(requireContext()));
        languageAdapter = new LanguageAdapter();
        languageAdapter.setItems(getLanguageNames());
        binding.rvAiLang.setAdapter(languageAdapter);
        languageAdapter.setListener(this::selectLanguage);
        // selectLanguage sets the label to the stored choice and collapses the dropdown.
        if (selectedLanguage >= 0) {
            selectLanguage(selectedLanguage);
        }
        // Writes the counter in the form "length/limit", for example "0/800" for an empty input.
        binding.tvTextCountLimit.setText(binding.etAiInput.getText().length() + "/" + maxInputLength);
        updateActionButton(binding.tvAiTitle);
        updateActionButton(binding.tvFinish);
        updateActionButton(binding.tvGeneratedStart);
    }

    private void setupKeyboardWatcher() {
        // Dismisses any earlier watcher first so that two keyboard popups never report heights at
        // the same time.
        if (keyboardWatcher != null) {
            keyboardWatcher.dismissAndUnregister();
        }
        keyboardWatcher = new KeyboardHeightPopup(binding.clStartAiAction, requireActivity());
        keyboardWatcher.setListener(new KeyboardHeightPopup.HeightListener() {
            @Override
            public void onHeightChanged(int height) {
                // Reacts only while the output box has focus; keyboard changes for the input box
                // leave the layout alone.
                if (!binding.etAiOutput.isFocused()) {
                    return;
                }
                // The spacer takes the keyboard's height so the scroll content can scroll above
                // it; a height of 0 collapses the spacer again.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.viewSpace.getLayoutParams();
                if (params == null) {
                    params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, height);
                } else {
                    params.height = height;
                }
                binding.viewSpace.setLayoutParams(params);
                if (height > 0) {
                    // Posted so the new spacer height is laid out before the cursor position is
                    // measured and scrolled to.
                    binding.viewSpace.post(new Runnable() {
                        @Override
                        public void run() {
                            // 找到锚点位置
                            int start = Math.max(binding.etAiOutput.getSelectionStart(), binding.etAiOutput.getSelectionEnd());
                            Layout layout = binding.etAiOutput.getLayout();
                            if (layout != null) {
                                Rect bounds = new Rect();
                                layout.getLineBounds(layout.getLineForOffset(start), bounds);
                                int[] location = new int[2];
                                binding.etAiOutput.getLocationInWindow(location);
                                // Window y of the bottom of the cursor's line: the field's top in
                                // the window plus the line's bottom inside the field.
                                int cursorBottomY = location[1] + bounds.bottom;
                                // 判断被遮挡的部分，执行移动效果
                                if (ScreenUtils.getScreenHeight(requireContext()) - height < cursorBottomY) {
                                    int editTop = binding.clEdit.getTop();
                                    binding.scrollContent.smoothScrollTo(0, editTop + bounds.bottom + (int) AppController.getDimensionPx(R.dimen.width_size_default_24));
                                }
                            }
                        }
                    });
                }
            }
        });
        keyboardWatcher.show();
    }

    private void setupViews() {
        // Shows the offline state right away if there is no network when the view is built.
        showErrorState(TokenUtils.isNetworkAvailable(requireActivity()));
        // On tablets the status-bar placeholder is hidden; on phones it is sized to the status bar
        // height.
        if (DeviceState.getInstance().isTabletFlag()) {
            binding.statusBarPlaceholder.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = binding.statusBarPlaceholder.getLayoutParams();
            layoutParams.height = ScreenUtils.getStatusBarHeight(requireContext());
            binding.statusBarPlaceholder.setLayoutParams(layoutParams);
            binding.statusBarPlaceholder.setVisibility(View.VISIBLE);
        }

        binding.ivBack.setOnClickListener(this);
        binding.ivCopy.setOnClickListener(this);
        binding.tvMoreDot.setOnClickListener(this);
        binding.ivAiHelp.setOnClickListener(this);
        binding.tvGeneratedStart.setOnClickListener(this);
        binding.tvFinish.setOnClickListener(this);
        binding.viewDotTip.viewMask.setOnClickListener(this);
        binding.llChooseLang.setOnClickListener(this);
        binding.viewAiLangHolder.setOnClickListener(this);
        binding.tvReportAiContent.setOnClickListener(this);
        binding.etAiInput.setHint(" " + AppController.getLocalizedString(R.string.tip_ai_smart_translate_hint));
        // Insert is offered only when a page is open at build time, because its click writes into
        // that page's editor.
        binding.tvFinish.setVisibility(PageManager.getCurrentPage() != null ? View.VISIBLE : View.GONE);
        binding.tvFinish.setEnabled(false);

        binding.etAiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 去除粘贴文本样式
                CharacterStyle[] spans = editable.getSpans(0, editable.length(), CharacterStyle.class);
                for (int i = 0; i < spans.length; i++) {
                    editable.removeSpan(spans[i]);
                }

                // For example, 801 characters show "801/800" in the error colour, and 800 or fewer
                // use the normal grey.
                binding.tvTextCountLimit.setText(editable.length() + "/" + maxInputLength);
                if (editable.length() > maxInputLength) {
                    binding.tvTextCountLimit.setTextColor(AppController.getColorCompat(R.color.color_error));
                } else {
                    binding.tvTextCountLimit.setTextColor(AppController.getColorCompat(R.color.fill_color_cccccc));
                }
                updateActionButton(binding.tvGeneratedStart);

                // Text made only of whitespace, such as "   ", trims to empty and keeps Start
                // disabled, just like text over the limit.
                boolean textCondition = editable.toString().trim().length() > 0 && editable.length() <= maxInputLength;
                binding.tvGeneratedStart.setEnabled(textCondition);
                // Uses the light-mode drawables whatever darkMode holds.
                binding.tvGeneratedStart.setBackgroundResource(textCondition ? R.drawable.bg_generated_enable : R.drawable.bg_generated_disable);
            }
        });
        // The watcher above is attached before loadSourceText sets the text, so the counter and
        // Start button already reflect the loaded topic text.
        setupKeyboardWatcher();
        setupLanguageList();
        loadSourceText();
    }

    private void clearInput() {
        // Empties the output and hides the result area; resetting translating keeps the Start
        // label in the start state.
        binding.etAiOutput.setText("");
        binding.clEdit.setVisibility(View.INVISIBLE);
        translating = false;
        setInputEnabled(false);
    }

    private void selectLanguage(int position) {
        // Out-of-range positions are ignored. This needs languageNames to be built, which
        // setupLanguageList does first.
        if (position < 0 || position >= languageNames.size()) {
            return;
        }
        selectedLanguage = position;
        binding.tvChooseLang.setText(languageNames.get(position));
        // Choosing a language also closes the dropdown and the transparent holder view that
        // catches taps outside it.
        binding.slAiLang.setVisibility(View.GONE);
        binding.viewAiLangHolder.setVisibility(View.GONE);
    }

    private String updateActionButton(TextView textView) {
        // Ids not listed below leave resId at 0, so only the title, insert and start views are
        // meant to be passed in.
        int resId = 0;
        switch (textView.getId()) {
            case R.id.tv_ai_title: {
                resId = R.string.tip_ai_smart_translate;
                break;
            }
            case R.id.tv_finish: {
                resId = R.string.tip_ai_insert;
                break;
            }
            case R.id.tv_generated_start: {
                // The start button's label depends on translating, so this must be called again
                // whenever that flag changes.
                resId = translating ? R.string.tip_ai_translate_stop : R.string.tip_ai_translate_start;
                break;
            }
        }
        String text = AppController.getLocalizedString(resId);
        textView.setText(text);
        return text;
    }

    private void loadSourceText() {
        // Resets the output first so that results of an earlier run never sit next to new source
        // text.
        clearInput();

        String text = "";
        BackgroundController page = PageManager.getCurrentPage();
        if (page != null) {
            Topic selectedTopic = page.getEditor().getCurrentTopic();
            // Takes the joined text of the current topic of the current page's editor; with no
            // page or no topic the input stays empty.
            text = selectedTopic != null ? selectedTopic.ensureTextHolder().getTextModel().concatText() : "";
            // Text identical to the topic's type name is treated as empty.
            if (text.equals(selectedTopic != null ? selectedTopic.getTypeName() : "")) {
                text = "";
            }
        }
        binding.etAiInput.setText(text);
        // Places the caret at the end of the loaded text.
        binding.etAiInput.setSelection(binding.etAiInput.getText() != null ? binding.etAiInput.getText().length() : 0);
        binding.tvGeneratedStart.setBackgroundResource(darkMode ? R.drawable.bg_generated_enable_dark : (TextUtils.isEmpty(text) ? R.drawable.bg_generated_disable : R.drawable.bg_generated_enable));
        // Text from a topic locks the input so that the topic's own text is what gets translated;
        // only an empty start lets the user type.
        if (!TextUtil.isBlank(text)) {
            binding.etAiInput.setEnabled(false);
        } else {
            binding.etAiInput.setEnabled(true);
        }
    }

    @Override
    public void initPresenter() {
        chatViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        translateViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
        memberViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);

        // Each chat message carries a type code: 1 is a streamed result, 2 is a normal finish, 3
        // is empty content, and negative values and 0 are failures handled by the cases below.
        translateViewModel.chatController.messages.observe(this, new androidx.lifecycle.Observer<ChatController.ChatMessage>() {
            @Override
            public void onChanged(ChatController.ChatMessage data) {
                // 无内容
                if (data.getType() == 3) {
                    showTip(getString(R.string.tip_generated_empty_content));
                    setInputEnabled(true);
                }
                // Flagged messages, or messages with an id below -1, are dropped before any state
                // change, so they neither update the output nor end the run.
                if (data.isFlagged() || data.getMessageId() < -1) {
                    return;
                }
                switch (data.getType()) {
                    case 2:
                        //正常结束
                        if (binding.etAiOutput.getText() != null && binding.etAiOutput.getText().length() > 0) {
                            showTip(getString(R.string.tip_ai_finish_output));
                        }
                        break;
                    case 1:
                        //结果回调
                        if (binding.viewLoading.getVisibility() == View.VISIBLE) {
                            binding.viewLoading.setVisibility(View.GONE);
                        }
                        // 恢复状态文字
                        if (!binding.tvGeneratedState.getText().equals(getString(R.string.tip_generated_progress))) {
                            binding.tvGeneratedState.setText(getString(R.string.tip_generated_progress));
                        }
                        // 显示输出内容
                        binding.etAiOutput.setVisibility(View.VISIBLE);
                        // Each result replaces the whole output text rather than adding to it.
                        binding.etAiOutput.setText(data.getText());
                        break;
                    case -5:
                        //涉敏
                        showTip(getString(R.string.tip_generated_forbidden_hint));
                        break;
                    case -4:
                        showTip(getString(R.string.tip_generated_off));
                        break;
                    case -3:
                        //余额不足
                        AiRouter.showRechargeDot(getChildFragmentManager(), 4);
                        Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Function", "Translate");
                        break;
                    case -2:
                        //违规
                        showTip(getString(R.string.tip_generated_illegal));
                        // Type -2 swaps the result area for state 10 with the sensitive-content
                        // icon.
                        binding.stubEmptyState.setVisibility(View.VISIBLE);
                        binding.stubEmptyState.setState(10);
                        binding.stubEmptyState.setStateIconRes(R.drawable.vector_icon_sensitive_info_error);
                        binding.clEdit.setVisibility(View.INVISIBLE);
                        break;
                    case -1:
                        //失败
                        showTip(getString(R.string.tip_generated_error));
                        break;
                    case 0:
                        showTip(getString(R.string.tip_generated_timeout));
                        break;
                }
                // Every type except 1 ends the run: it clears translating, re-enables the output,
                // restores the start label, closes the chat session and refreshes the points
                // display.
                if (data.getType() != 1) {
                    translating = false;
                    setInputEnabled(true);
                    updateActionButton(binding.tvGeneratedStart);
                    binding.tvGeneratedState.setText(getString(R.string.tip_generated_finish));
                    // Type 2 shows copy and the final output background; -1, 0 and -4 hide the
                    // result area; -3 hides it only when nothing was produced.
                    if (data.getType() == 2) {
                        binding.ivCopy.setVisibility(View.VISIBLE);
                        binding.etAiOutput.setBackgroundResource(darkMode ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);
                    } else if ((data.getType() == -1) ||
                            (data.getType() == 0) ||
                            (data.getType() == -4)) {
                        binding.clEdit.setVisibility(View.INVISIBLE);
                    } else if (data.getType() == -3) {
                        if (TextUtils.isEmpty(binding.etAiOutput.getText())) {
                            binding.clEdit.setVisibility(View.INVISIBLE);
                        }
                    }
                    translateViewModel.chatController.closeSession(false);
                    translateViewModel.showPointDialog();
                }
            }
        });

        getPresenter().networkState.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean connected) {
                // Passes each connectivity change from the presenter straight to showErrorState.
                showErrorState(connected);
            }
        });

        translateViewModel.feedbackHelper.result.observe(this, new androidx.lifecycle.Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult result) {
                // Balance updates are ignored while the fragment is not resumed, and failed
                // fetches are ignored too, so a popup never opens behind another screen.
                if (!isResumed()) {
                    return;
                }
                if (!result.isSuccess()) {
                    return;
                }
                binding.tvDot.setText(getString(R.string.tip_remaining_dot) + result.getBalance());
                binding.ivAiHelp.setVisibility(View.VISIBLE);
                // With the free-quota config on, a subscription or a positive balance is enough;
                // otherwise only a positive balance counts. For example, a balance of 0 with no
                // subscription opens recharge after 500 ms.
                boolean openFree = AiConfigHelper.hasFreeQuota() ?
                        VipLimitChecker.hasSubscription() || result.getBalance() > 0 :
                        result.getBalance() > 0;
                if (!openFree) {
                    binding.tvDot.postDelayed(() -> openRecharge(), 500);
                }
            }

            private void openRecharge() {
                AiRouter.showRechargeDot(getChildFragmentManager(), 4);
                Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Function", "Translate");
            }
        });

        chatViewModel.getMenuEvent().observe(this, new androidx.lifecycle.Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent event) {
                // Position 19 reloads the source text from the selected topic; going to -1 right
                // after 19 clears input, output and keyboard.
                if (event.getMenuPosition() == 19) {
                    loadSourceText();
                } else if (event.getMenuPosition() == -1) {
                    if (lastStatus == 19) {
                        //退出之前清空输入框等数据
                        binding.etAiOutput.setText("");
                        hideKeyboard(binding.etAiInput);
                        hideKeyboard(binding.etAiOutput);
                        clearInput();
                    }
                }
                // Stored after handling, so the check above compares against the previous event's
                // position.
                lastStatus = event.getMenuPosition();
            }
        });

        memberViewModel.getVisibleLive().observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean dark) {
                // Saved before applyTheme so that later restyling outside applyTheme uses the same
                // mode.
                darkMode = dark;
                applyTheme(dark);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every branch that falls through ends with the single trackViewOnClick at the bottom;
        // early returns make that call themselves.
        if (v.getId() == binding.ivBack.getId()) {
            // Back closes any running session, sets the view model's loading flag, then resets the
            // shared menu.
            translateViewModel.chatController.closeSession(false);
            translateViewModel.loading.setValue(true);
            chatViewModel.resetMenu();
        } else if (v.getId() == binding.tvFinish.getId()) {
            String translateResult = binding.etAiOutput.getText().toString();
            if (TextUtils.isEmpty(translateResult)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Sends both the source text and the translation to the current page's editor, then
            // leaves the screen the same way Back does.
            PageManager.getCurrentPage().getEditor().applyTranslation(binding.etAiInput.getText().toString(), translateResult);
            translateViewModel.loading.setValue(true);
            chatViewModel.resetMenu();
        } else if (v.getId() == binding.tvGeneratedStart.getId()) {
            // A Stop click ends the run by hand, mirroring the end-of-run handling in the messages
            // observer.
            if (translating) {
                Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Stop", "Click");
                translateViewModel.chatController.closeSession(false);
                translating = false;
                setInputEnabled(true);
                updateActionButton(binding.tvGeneratedStart);
                binding.tvGeneratedState.setText(getString(R.string.tip_generated_finish));
                if (TextUtils.isEmpty(binding.etAiOutput.getText().toString())) {
                    binding.clEdit.setVisibility(View.INVISIBLE);
                } else {
                    binding.ivCopy.setVisibility(View.VISIBLE);
                    binding.etAiOutput.setBackgroundResource(darkMode ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);
                }
                translateViewModel.showPointDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // 判断输入是否为空
            if (TextUtils.isEmpty(binding.etAiInput.getText().toString())) {
                showKeyboard(binding.etAiInput);
                showTip(getString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_generated_hint_inout_global : R.string.tip_generated_hint_inout));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // 判断输入是否超限
            if (binding.etAiInput.getText().length() > maxInputLength) {
                showKeyboard(binding.etAiInput);
                showTip(getString(R.string.tip_ai_input_limit));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            hideKeyboard(binding.etAiInput);
            if (!TokenUtils.isNetworkAvailable(requireContext())) {
                showErrorState(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Clearing focus keeps the keyboard-height listener from adjusting the spacer while
            // loading.
            binding.etAiInput.clearFocus();
            binding.etAiOutput.clearFocus();
            startTranslation();
        } else if (v.getId() == binding.ivCopy.getId()) {
            String outputResult = binding.etAiOutput.getText().toString();
            if (TextUtils.isEmpty(outputResult)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Copy", "Click");
            ClipboardUtil.copyText(requireContext(), outputResult);
            showTip(getString(R.string.tip_copy_success));
        } else if (v.getId() == binding.tvReportAiContent.getId()) {
            String outputResult = binding.etAiOutput.getText().toString();
            String inputContent = binding.etAiInput.getText().toString();
            if (TextUtils.isEmpty(outputResult) || TextUtils.isEmpty(inputContent)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Requires both the input and the output to be non-empty before a report opens.
            FlutterHelper.reportAi(requireActivity(), 4, inputContent, outputResult);
        } else if (v.getId() == binding.ivAiHelp.getId()) {
            showLanguagePopup();
        } else if (v.getId() == binding.viewDotTip.viewMask.getId()) {
            binding.viewDotTip.viewMask.setVisibility(View.GONE);
        } else if (v.getId() == binding.tvMoreDot.getId() || v.getId() == binding.ivMoreDot.getId()) {
            // Opens the in-app purchase route and logs both the method and the function of the
            // purchase.
            Router.handleAction(requireActivity(), ActionData.newBuilder().withUrl("myapp://mindmaster.app/buy_ai").build());
            Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Method", "More");
            Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Function", "Translate");
        } else if (v.getId() == binding.llChooseLang.getId()) {
            // Toggles the language dropdown; opening it also hides the keyboard and clears focus
            // so that the list is not covered.
            if (binding.slAiLang.getVisibility() == View.VISIBLE) {
                binding.slAiLang.setVisibility(View.GONE);
                binding.viewAiLangHolder.setVisibility(View.GONE);
            } else {
                binding.slAiLang.setVisibility(View.VISIBLE);
                binding.viewAiLangHolder.setVisibility(View.VISIBLE);
                hideKeyboard(binding.etAiInput);
                binding.etAiInput.clearFocus();
                binding.etAiOutput.clearFocus();
            }
        } else if (v.getId() == binding.viewAiLangHolder.getId()) {
            binding.slAiLang.setVisibility(View.GONE);
            binding.viewAiLangHolder.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews runs here, before the root view is returned, so all listeners and the loaded
        // text exist once the view is attached.
        binding = FragmentAiAssistantBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifies the popup and then unregisters it, so no height callbacks reach this fragment
        // after it is destroyed.
        keyboardWatcher.onShown();
        keyboardWatcher.dismissAndUnregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the point display each time the screen returns to the foreground.
        translateViewModel.showPointDialog();
        // Focus and keyboard requests are posted so that they run after the view is attached and
        // laid out.
        binding.etAiInput.post(new Runnable() {
            @Override
            public void run() {
                binding.etAiInput.setFocusable(true);
                binding.etAiInput.requestFocus();
                showKeyboard(binding.etAiInput);
            }
        });
    }

    private void showLanguagePopup() {
        // Shows the grey mask and a bottom cover, then positions the points tip under the help
        // icon once layout has run.
        binding.viewDotTip.viewMask.setVisibility(View.VISIBLE);//灰色背景
        binding.viewDotTip.viewBottomCover.setVisibility(View.VISIBLE);//空白的view，做底部遮挡的
        binding.viewDotTip.viewBottomCover.post(new Runnable() {
            @Override
            public void run() {
                // Horizontal centre of the help icon, where the arrow points.
                int targetX = (int) (binding.ivAiHelp.getLeft() + binding.ivAiHelp.getMeasuredWidth() * .5f);
                int scrollY = binding.scrollContent.getScrollY();
                // The icon sits inside the scroll view, so the current scroll offset is taken away
                // to get its on-screen height below the title bar.
                int targetY = (int) AppController.getDimensionPx(R.dimen.width_size_default_65)
                        + binding.clAiTitlebar.getBottom()
                        - scrollY;//因为ivAihelp 在scrollView里面，拿到的位置是实际位置像对于scrollView初始位置的高度。
                ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) binding.viewDotTip.ivArrow.getLayoutParams();
                // Centres the arrow on targetX.
                contentParams.leftMargin = (int) (targetX - binding.viewDotTip.ivArrow.getMeasuredWidth() * .5f);
                contentParams.topMargin = targetY;
                // Panel width is the smaller of 76.1% of the container and a fixed dimension; for
                // example, a 1000 px container gives 761 px unless the dimension is smaller.
                int panelWidth = (int) Math.min(binding.clStartAiAction.getMeasuredWidth() * .761f, AppController.getDimensionPx(R.dimen.width_size_default_272));
                ConstraintLayout.LayoutParams panelParams = (ConstraintLayout.LayoutParams) binding.viewDotTip.slDotTip.getLayoutParams();
                // Centres the panel under the arrow but clamps its left edge at 0 so that it never
                // starts off screen.
                panelParams.leftMargin = (int) Math.max(targetX - panelWidth * .5f, 0f);
                // The panel overlaps the arrow by an 18 dp dimension so that the two join.
                panelParams.topMargin = targetY + binding.viewDotTip.ivArrow.getMeasuredHeight() - (int) AppController.getDimensionPx(R.dimen.width_size_default_18);
                panelParams.width = panelWidth;
                panelParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                binding.viewDotTip.slDotTip.setLayoutParams(panelParams);
            }
        });
    }

    public void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Asks for the keyboard without flags; the view should already have focus for the request
        // to take effect.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    private void startTranslation() {
        // With no language chosen, this shows a prompt and sends nothing.
        if (selectedLanguage < 0) {
            showTip(getString(R.string.tip_ai_plz_choose_translate_lang));
            return;
        }
        //隐藏网络占位图，显示loading
        binding.stubEmptyState.setVisibility(View.GONE);
        binding.tvGeneratedState.setText(getString(R.string.tip_generated_thinking));
        binding.clEdit.setVisibility(View.VISIBLE);
        binding.viewLoading.setVisibility(View.VISIBLE);
        binding.etAiOutput.setText("");
        binding.etAiOutput.setVisibility(View.GONE);
        //设置状态
        binding.tvGeneratedStart.setBackgroundResource(darkMode ? R.drawable.bg_generated_enable_dark : R.drawable.bg_ai_btn_selector);
        // Set before sending so that the observer and the start label treat the run as active.
        translating = true;
        //请求
        translateViewModel.chatController.sendText(binding.etAiInput.getText().toString(), binding.etAiInput.getText().toString(), 4, languageNames.get(selectedLanguage), false, false);
        // The language code is used only as the analytics label.
        Analytics.trackEventPair(getContext(), "S_Translate", "S_Translate_Type", languageCodes.get(selectedLanguage));
        //置灰部分按钮
        binding.ivCopy.setVisibility(View.GONE);
        binding.etAiOutput.setBackgroundResource(darkMode ? R.drawable.bg_dialog_box_left_dark : R.drawable.bg_dialog_box_left);
        // The output has just been cleared, so this also disables insert until results arrive.
        setInputEnabled(false);
        updateActionButton(binding.tvGeneratedStart);
    }

    /**
     * Shows the tip banner and hides it 3000 ms later.
     */
    private void showTip(String tip) {
        binding.constraintContent.setVisibility(View.VISIBLE);
        binding.tvToastError.setText(tip);
        binding.tvToastError.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.constraintContent.setVisibility(View.GONE);
            }
        }, 3000L);
    }
}
