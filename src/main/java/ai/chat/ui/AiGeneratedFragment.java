/*
 * Takes a prompt, checks the network, input length and AI dot balance, then starts generation in
 * one of three ways chosen by bizType and the open page. For bizType above 0 it opens a route
 * string. With no page open it posts on the bus and sets generateEvent; otherwise it calls
 * chatController.sendText. onCreate reads the arguments written by newInstance, and onCreateView
 * inflates the binding and wires it through setupViews. initPresenter observes network state,
 * balance results and the theme flag from activity-scoped view models, writing the canGenerate and
 * darkMode fields that submitGenerate and the start-button backgrounds read.
 */
package ai.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ai.recognition.AiConfigHelper;
import app.ai.route.AiRouter;
import app.ai.route.ImageViewModel;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.flutter.bridge.FlutterHelper;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.router.Router;
import app.ui.binding.GeneratedOneclickBinding;
import app.util.DeviceState;
import app.util.TextUtil;
import app.util.TokenUtils;
import app.livedata.LiveDataBus;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AiGeneratedFragment extends BaseFragment2 implements View.OnClickListener {

    public GeneratedOneclickBinding binding;
    /**
     * Defaults to 1 when the argument is absent; passed on both to sendText and to the bus
     * channel.
     */
    public int generatedType;
    public String aiTitle;
    public StyleViewModel generateViewModel;
    /**
     * Mirrors generateViewModel's visible flag. While true, the start button uses
     * bg_generated_enable_dark whatever the input holds.
     */
    public boolean darkMode;
    /**
     * Starts false, so a tap on start before the first balance result arrives opens the recharge
     * prompt instead of generating.
     */
    public boolean canGenerate;
    public int bizType;//业务类型，2：一键生成，1：对话生成，0：AI生成内容
    /**
     * resetMenu is called on it after a submit and after a close tap.
     */
    public ImageViewModel speechViewModel;
    public AiChatViewModel sharedViewModel;

    @Override
    public void initPresenter() {
        // All three view models come from the activity scope, so they are shared with other
        // screens of the same activity, such as AiGeneratedDialog.
        generateViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        speechViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
        // 在该方法中观察数据源的变化获取数据
        getPresenter().networkState.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                updateButtonState(enabled);
            }
        });

        sharedViewModel.feedbackHelper.result.observe(this, new Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult aiDotResult) {
                // Example: with free quota on, a subscription and a balance of 0 give true; with
                // free quota off, a balance of 0 gives false whatever the subscription.
                canGenerate = AiConfigHelper.hasFreeQuota() ? (VipLimitChecker.hasSubscription() || aiDotResult.getBalance() > 0) : aiDotResult.getBalance() > 0;
                // Balances below 10000 are shown as they are. For example, 9999 gives "9999",
                // while 25000 gives 25000 / 10000 = 2 by integer division, shown as "2w+".
                String aiDot = aiDotResult.getBalance() < 10000 ? String.valueOf(aiDotResult.getBalance()) : (aiDotResult.getBalance() / 10000) + "w+";
                binding.tvDot.setText(getString(R.string.tip_remaining_dot) + aiDot);
                binding.ivAiHelp.setVisibility(View.VISIBLE);
                // A balance that arrives while the fragment is started but not resumed, for example
                // one already held when the page starts, still sets canGenerate; only the prompt
                // waits for a resumed fragment.
                if (!canGenerate && isResumed()) {
                    // The recharge prompt is shown 500 ms later. It is scheduled again on every
                    // qualifying balance update while resumed. A fragment no longer resumed by
                    // then skips it; onResume fetches the balance again.
                    binding.tvDot.postDelayed(() -> {
                        if (!isResumed()) return;
                        FragmentManager fm = getChildFragmentManager();
                        // bizType 2 maps to 110 and bizType 1 to 103; any other value, including
                        // 0, maps to 1. submitGenerate uses the same mapping.
                        int ty;
                        if (bizType == 2) {
                            ty = 110;
                        } else if (bizType == 1) {
                            ty = 103;
                        } else {
                            ty = 1;
                        }
                        AiRouter.showRechargeDot(fm, ty);
                    }, 500);
                }
            }
        });

        generateViewModel.getVisibleLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                // darkMode is stored before recolouring, so the background choices made later in
                // setupViews, updateButtonState and submitGenerate follow the current theme.
                darkMode = visible;
                setThemeDark(visible);
            }
        });
    }

    public final void setThemeDark(boolean dark) {
        binding.ivClose.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        binding.tvAiTitle.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.etAiInput.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.etAiInput.setHintTextColor(AppController.getColorCompat(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.etAiInput.setBackgroundResource(dark ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);
        binding.tvTextCountLimit.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.ivRobot.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.tvDot.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.ivAiHelp.setColorFilter(AppController.getColorCompat(dark ? R.color.white_alpha7f : R.color.fill_color_cccccc));
        // In light mode the start button background follows whether the input is empty at the
        // moment the theme changes.
        binding.tvGeneratedStart.setBackgroundResource(dark ? R.drawable.bg_generated_enable_dark :
                TextUtils.isEmpty(binding.etAiInput.getText()) ? R.drawable.bg_generated_disable : R.drawable.bg_generated_enable);
        binding.dotTipBinding.slDotTip.setBgColor(AppController.getColorCompat(dark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.dotTipBinding.ivArrow.setColorFilter(AppController.getColorCompat(dark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.dotTipBinding.tvTipTitle.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.dotTipBinding.tvTipContent.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.dotTipBinding.tvTipDesc.setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
    }

    public void hideKeyboard(View view) {
        // A view that is not attached to a window has no token, and the call is skipped.
        if (view == null || view.getWindowToken() == null) {
            return;
        }

        Activity context = requireActivity();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * submitGenerate calls this with false once a request starts, locking the input, help icon and
     * buy-more controls.
     */
    public final void setInputsEnabled(boolean enabled) {
        binding.etAiInput.setEnabled(enabled);
        binding.ivAiHelp.setEnabled(enabled);
        binding.tvMoreDot.setEnabled(enabled);
        binding.ivMoreDot.setEnabled(enabled);
    }

    /**
     * A true value leaves the background as the text watcher or setupViews last set it; only loss
     * of network forces the disabled look.
     */
    public final void updateButtonState(boolean isEnabled) {
        if (!isEnabled) {
            binding.tvGeneratedStart.setBackgroundResource(darkMode ? R.drawable.bg_generated_enable_dark : R.drawable.bg_generated_disable);
        }
    }

    public final void setupViews() {
        // Checks the network once at setup; later changes arrive through the networkState
        // observer.
        updateButtonState(TokenUtils.isNetworkAvailable(requireActivity()));
        if (!TextUtils.isEmpty(aiTitle)) {
            binding.tvAiTitle.setText(aiTitle);
        }
        binding.ivClose.setOnClickListener(this);
        binding.tvMoreDot.setOnClickListener(this);
        binding.ivAiHelp.setOnClickListener(this);
        binding.tvGeneratedStart.setOnClickListener(this);
        binding.dotTipBinding.viewMask.setOnClickListener(this);
        binding.dotTipBinding.ivArrow.setImageResource(R.drawable.vector_rectangle_bottom);

        //输入框提示文字
        binding.etAiInput.setHint(" " + AppController.getLocalizedString(DeviceState.getInstance().isMindMasterGFlag() || bizType != 0 ? R.string.tip_generated_hint_inout_global : R.string.tip_generated_hint_inout));
        binding.etAiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every character style span on each edit, so pasted rich text stays
                // plain.
                CharacterStyle[] styles = s.getSpans(0, s.length(), CharacterStyle.class);
                for (int i = 0; i < styles.length; i++) {
                    s.removeSpan(styles[i]);
                }

                // File.separator is "/" on Android, so the counter reads, for example, "12/"
                // followed by maxLength.
                binding.tvTextCountLimit.setText(s.length() + File.separator + ChatConfig.maxLength);
                if (s.length() > ChatConfig.maxLength) {
                    binding.tvTextCountLimit.setTextColor(AppController.getColorCompat(R.color.color_error));
                } else {
                    binding.tvTextCountLimit.setTextColor(AppController.getColorCompat(R.color.fill_color_cccccc));
                }
                // Puts back the start label after submitGenerate switched it to the stop text, so
                // any edit shows the button as start again.
                if (!binding.tvGeneratedStart.getText().equals(getString(R.string.tip_generated_start))) {
                    binding.tvGeneratedStart.setText(getString(R.string.tip_generated_start));
                }
                // Example: "   " trims to empty and is invalid; text one character over maxLength
                // is also invalid. Only the light-mode drawables are chosen here.
                boolean valid = s.toString().trim().length() > 0 && s.length() <= ChatConfig.maxLength;
                binding.tvGeneratedStart.setBackgroundResource(valid ? R.drawable.bg_generated_enable : R.drawable.bg_generated_disable);
            }
        });

        // Prefills the input with the selected topic's text unless there is no page, no selected
        // topic, or the text equals the topic's type name.
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            Topic selectedTopic = document.getEditor().getCurrentTopic();
            String text = selectedTopic != null ? selectedTopic.getTextHolder().getTextModel().concatText() : null;
            if (text != null && !text.equals(selectedTopic.getTypeName())) {
                binding.etAiInput.setText(text);
                binding.etAiInput.setSelection(text.length());
                binding.tvGeneratedStart.setBackgroundResource(darkMode ? R.drawable.bg_generated_enable_dark :
                        TextUtils.isEmpty(text) ? R.drawable.bg_generated_disable : R.drawable.bg_generated_enable);
            } else {
                binding.tvGeneratedStart.setBackgroundResource(darkMode ? R.drawable.bg_generated_enable_dark : R.drawable.bg_generated_disable);
            }
        } else {
            binding.tvGeneratedStart.setBackgroundResource(darkMode ? R.drawable.bg_generated_enable_dark : R.drawable.bg_generated_disable);
        }
        // restoreInputText applies a stricter check on the same topic text, so the input may be
        // set a second time.
        restoreInputText();
    }

    /**
     * Restores only non-blank text that differs from the topic's type name; whitespace-only text,
     * which setupViews would accept, is skipped. The button background is not touched.
     */
    public final void restoreInputText() {
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null) return;
        Topic selectedTopic = document.getEditor().getCurrentTopic();
        boolean isTopicSelected = selectedTopic != null;
        String cachedInput = isTopicSelected ? selectedTopic.getTextHolder().getTextModel().concatText() : "";
        boolean shouldRestore = isTopicSelected &&
                !TextUtils.isEmpty(cachedInput.trim()) &&
                !selectedTopic.getTypeName().equals(cachedInput);
        if (shouldRestore) {
            binding.etAiInput.setText(cachedInput);
            binding.etAiInput.setSelection(cachedInput.length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GeneratedOneclickBinding.inflate(inflater, container, false);
        // setupViews reads binding, so it must run after inflation and before the root is
        // returned.
        setupViews();
        return binding.getRoot();
    }

    @SuppressLint("DefaultLocale")
    public final void submitGenerate() {
        // Same route as the delayed prompt in the balance observer: no generation, only the
        // recharge dialog with the bizType-derived code.
        if (!canGenerate) {
            FragmentManager fm = getChildFragmentManager();
            int ty;
            if (bizType == 2) {
                ty = 110;
            } else if (bizType == 1) {
                ty = 103;
            } else {
                ty = 1;
            }
            AiRouter.showRechargeDot(fm, ty);
            return;
        }

        String text = binding.etAiInput.getText().toString();
        // Every query value is URL-encoded as UTF-8; outline is sent empty and isPopupWindow is 1
        // on tablets, else 0. A bizType other than 1 or 2, for example 3, keeps the first string
        // with type 103.
        if (bizType > 0) {
            String json;
            try {
                json = String.format("/edrawAi/aiSpeech?type=%d&generatedText=%s&title=%s&outline=%s&isPopupWindow=%d&aIFeatureLimitType=%s",
                        103,
                        URLEncoder.encode(text, "UTF-8"),
                        URLEncoder.encode(getString(R.string.tip_generated_speech), "UTF-8"),
                        "",//大纲上传参数为空
                        DeviceState.getInstance().isTabletFlag() ? 1 : 0,
                        URLEncoder.encode("App-AI对话", "UTF-8")
                );
                if (bizType == 1) {
                    //对话生成发言稿
                    json = String.format("/edrawAi/aiSpeech?type=%d&generatedText=%s&title=%s&outline=%s&isPopupWindow=%d&aIFeatureLimitType=%s",
                            103,
                            URLEncoder.encode(text, "UTF-8"),
                            URLEncoder.encode(getString(R.string.tip_generated_speech), "UTF-8"),
                            "",//大纲上传参数为空
                            DeviceState.getInstance().isTabletFlag() ? 1 : 0,
                            URLEncoder.encode("App-AI对话", "UTF-8")
                    );
                } else if (bizType == 2) {
                    json = String.format("/edrawAi/aiSpeech?type=%d&generatedText=%s&title=%s&backResult=2&autoDealOutPut=1&createTitle=%s&isPopupWindow=%d&aIFeatureLimitType=%s",
                            110,
                            URLEncoder.encode(text, "UTF-8"),
                            URLEncoder.encode(getString(R.string.tip_ai_generated_one_key), "UTF-8"),
                            URLEncoder.encode(getString(R.string.tip_ai_insert), "UTF-8"),
                            DeviceState.getInstance().isTabletFlag() ? 1 : 0,
                            URLEncoder.encode("App-AI海报生成", "UTF-8")
                    );
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available on the Java platform, so this only converts the
                // checked exception to an unchecked one.
                throw new RuntimeException(e);
            }
            // Tablets open the route through AiRouter, while other devices open it through
            // FlutterHelper with the same string.
            if (DeviceState.getInstance().isTabletFlag()) {
                AiRouter.routeAiPath(getActivity(), json);
            } else {
                FlutterHelper.openRoute(requireActivity(), json);
            }
        } else if (PageManager.getCurrentPage() == null) {
            // With no page open, the generated type is posted on the bus channel before
            // generateEvent carries the prompt text.
            LiveDataBus.getInstance().getChannel("key_generated_text_options")
                    .post(generatedType);
            sharedViewModel.generateEvent.setValue(text);
        } else {
            // With a page open, the prompt goes straight to the chat controller; the text is
            // passed as both of the first two arguments.
            sharedViewModel.chatController.sendText(text, text,
                    generatedType,
                    null, true, false);
        }

        // Every branch that returns no error ends here: the button turns to the stop label, inputs
        // lock, loading is set and the menu resets.
        binding.tvGeneratedStart.setBackgroundResource(darkMode ? R.drawable.bg_generated_enable_dark : R.drawable.bg_generated_enable);
        binding.tvGeneratedStart.setText(getString(R.string.tip_generated_stop));
        setInputsEnabled(false);
        sharedViewModel.loading.setValue(true);
        generateViewModel.getOpacityLive().setValue(2);
        speechViewModel.resetMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to generatedType 1, the localized assistant title and
        // bizType 0.
        generatedType = getArguments() != null && getArguments().containsKey("generatedType") ? getArguments().getInt("generatedType") : 1;
        aiTitle = getArguments() != null && getArguments().containsKey("title") ? getArguments().getString("title") : AppController.getLocalizedString(R.string.tip_ai_smart_assistant);
        bizType = getArguments() != null && getArguments().containsKey("bizType") ? getArguments().getInt("bizType") : 0;
    }

    public final void showToast(String message) {
        binding.constraintTipGeneratedError.setVisibility(View.VISIBLE);
        binding.tvToastError.setText(message);
        // The error strip is hidden again 3000 ms later by hideErrorTip.
        binding.tvToastError.postDelayed(this::hideErrorTip, 3000);
    }

    private void hideErrorTip() {
        binding.constraintTipGeneratedError.setVisibility(View.GONE);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.ivClose.getId()) {
            // Closing ends the session with false, sets loading and resets the menu, the same
            // loading and menu steps a submit takes.
            sharedViewModel.chatController.closeSession(false);
            sharedViewModel.loading.setValue(true);
            speechViewModel.resetMenu();
        } else if (v.getId() == binding.tvGeneratedStart.getId()) {
            // The keyboard is hidden before the checks, so even a rejected tap closes it. Each
            // early return records the click itself, since the final tracking call is skipped.
            hideKeyboard(binding.etAiInput);
            if (!TokenUtils.isNetworkAvailable(requireContext())) {
                //网络无效，提示检查网络
                showToast(getString(R.string.tip_check_network));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Whitespace-only input is treated as blank and ignored.
            if (TextUtil.isBlank(binding.etAiInput.getText().toString())) {
                //输入内容为空，点击图标无反应
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (binding.etAiInput.getText().length() > ChatConfig.maxLength) {
                //输入内容超出长度限制，点击图标无反应
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            binding.etAiInput.clearFocus();
            submitGenerate();
        } else if (v.getId() == binding.ivAiHelp.getId()) {
            showSelectionPopup();
        } else if (v.getId() == binding.dotTipBinding.viewMask.getId()) {
            // A tap on the mask hides only viewMask.
            binding.dotTipBinding.viewMask.setVisibility(View.GONE);
        } else if (v.getId() == binding.tvMoreDot.getId() || v.getId() == binding.ivMoreDot.getId()) {
            // Opens the buy page, logs two analytics pairs, and sets loading.
            Router.handleAction(requireActivity(), ActionData.newBuilder()
                    .withUrl("myapp://mindmaster.app/buy_ai")
                    .build());
            Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Method", "More");
            Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Function", "OneClick");
            sharedViewModel.loading.setValue(true);
        }
        // Reached by every branch except the early returns of the start button, which track the
        // click themselves.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showSelectionPopup() {
        // The mask and cover are shown first; positions are computed in a posted runnable, after
        // layout, when measured sizes are known.
        binding.dotTipBinding.viewMask.setVisibility(View.VISIBLE);
        binding.dotTipBinding.viewBottomCover.setVisibility(View.VISIBLE);
        binding.dotTipBinding.viewBottomCover.post(new Runnable() {
            @Override
            public void run() {
                // right is the help icon's centre x in the content's parent. Example: content left
                // 20, icon left 100, width 24 gives 132. The arrow is then centred on it, and its
                // top sits the width_size_default_16 dimension above linearDot.
                int right = (int) (binding.constraintContent.getLeft() + binding.ivAiHelp.getLeft() + (binding.ivAiHelp.getMeasuredWidth() * 0.5f));
                int bottom = binding.rootLayout.getTop() + binding.linearDot.getTop();
                ConstraintLayout.LayoutParams linearParams = (ConstraintLayout.LayoutParams) binding.dotTipBinding.ivArrow.getLayoutParams();
                linearParams.leftMargin = (int) (right - (binding.dotTipBinding.ivArrow.getMeasuredWidth() * 0.5f));
                linearParams.topMargin = bottom - (int) AppController.getDimensionPx(R.dimen.width_size_default_16);

                // The tip is 82% of the root's width, capped by width_size_default_272. Example: a
                // 1000 px root gives 820, unless the dimension is smaller.
                int width = (int) Math.min(binding.rootLayout.getMeasuredWidth() * 0.82f, AppController.getDimensionPx(R.dimen.width_size_default_272));
                // The tip stays invisible while it is re-measured at the new width; the inner post
                // places it once its height is known.
                binding.dotTipBinding.slDotTip.setVisibility(View.INVISIBLE);
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.dotTipBinding.slDotTip.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                binding.dotTipBinding.slDotTip.setLayoutParams(layoutParams);
                binding.dotTipBinding.slDotTip.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.dotTipBinding.slDotTip.setVisibility(View.VISIBLE);
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.dotTipBinding.slDotTip.getLayoutParams();
                        // 60% of the tip's width lies left of the icon centre, clamped at 0.
                        // Example: right 132 with width 300 gives -48, so 0. The top is bottom
                        // minus the tip's height, so the tip ends where the arrow starts.
                        params.leftMargin = (int) Math.max(right - width * 0.6f, 0);
                        params.topMargin = bottom - binding.dotTipBinding.slDotTip.getMeasuredHeight();
                        binding.dotTipBinding.slDotTip.setLayoutParams(params);
                    }
                });
            }
        });
    }

    public void showKeyboard(View view) {
        if (view == null) return;
        Activity context = requireActivity();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Stores the three arguments that onCreate reads back, using the same keys.
     */
    public static AiGeneratedFragment newInstance(int type, String title, int bizType) {
        Bundle args = new Bundle();
        args.putInt("generatedType", type);
        args.putString("title", title);
        args.putInt("bizType", bizType);//bizType==1：对话生成
        AiGeneratedFragment fragment = new AiGeneratedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        sharedViewModel.showPointDialog();
        // Posted, so focus and the keyboard request run once the input is attached after resume.
        binding.etAiInput.post(new Runnable() {
            @Override
            public void run() {
                binding.etAiInput.setFocusable(true);
                binding.etAiInput.requestFocus();
                showKeyboard(binding.etAiInput);
            }
        });
    }

}
