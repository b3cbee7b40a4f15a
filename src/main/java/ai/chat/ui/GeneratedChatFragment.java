/*
 * Runs an AI chat screen: sendMessage adds the user's prompt and a pending answer row to
 * ChatAdapter and passes the text to the chat controller. Streamed results return through LiveData
 * observers registered in initPresenter and reach handleChatResult, which updates the last row and
 * re-enables input. The conversation list and the context toggle live in static fields, so they
 * outlive one fragment instance until resetState clears them; they are also written to and read
 * back from the saved-instance Bundle. The flags isGenerating, isFollowingOutput and
 * needsScrollFix coordinate back-press confirmation and auto-scrolling while an answer streams.
 * Other observers track the point balance, theme changes and menu events, while onInputChanged
 * re-lays out the input box as text changes.
 */
package ai.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.custom_view.blurview.ShapeBlurView;
import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedChatData;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedTextActivity;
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
import app.keyboard.popup.KeyboardHeightPopup;
import app.livedata.LiveDataBus;
import app.mindmap.layout.PageManager;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.router.Router;
import app.theme.ThemeColors;
import app.ui.binding.GeneratedChatFragmentBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TokenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 生成对话页面
 */
public class GeneratedChatFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * View binding inflated in onCreateView. Every method below that touches views assumes it is
     * already set.
     */
    public GeneratedChatFragmentBinding binding;
    /**
     * The three view models are fetched with requireActivity() as owner in initPresenter, so they
     * are shared with the host activity and any other fragment of it.
     */
    public StyleViewModel memberViewModel;
    public ImageViewModel pointViewModel;
    public boolean isDarkTheme;

    /**
     * Owns chatController (send, stream, close, release), feedbackHelper (balance results),
     * showPointDialog and the loading LiveData used by resetConversation.
     */
    public AiChatViewModel chatViewModel;
    public ChatAdapter chatAdapter;
    /**
     * Static, so it survives fragment recreation and is shared by every instance. onCreateView
     * only replaces it when it is null, and resetState nulls it.
     */
    public static ArrayList<GeneratedChatData> chatHistory;
    /**
     * Last balance from the feedback observer. A send needs more than 5 unless free quota and a
     * subscription both apply.
     */
    public int dotBalance;
    /**
     * Mirrors the input box text through onInputChanged. It is saved in onSaveInstanceState and
     * put back into the box by setupViews.
     */
    public String inputText;
    /**
     * Set by sendMessage and cleared only in the non-streaming branch of handleChatResult. While
     * true, back press asks for confirmation and upward scrolls stop auto-follow.
     */
    public boolean isGenerating;
    /**
     * Reset to true on each send. It becomes false when the user scrolls up during generation, and
     * streamed chunks then stop pulling the list down.
     */
    public boolean isFollowingOutput;
    /**
     * Set when scrollToBottom falls back to smoothScrollToPosition. The scroll listener consumes
     * it once the list goes idle and adds one extra scroll of the last item's height.
     */
    public boolean needsScrollFix;
    public KeyboardHeightPopup keyboardWatcher;
    /**
     * Screen height from setupViews. scrollToBottom compares the last item's window y against it.
     */
    public int screenBottom;
    /**
     * Static like chatHistory. It is sent with every request as the last sendText argument and
     * restored from the Bundle when present.
     */
    public static boolean isContextChat;

    /**
     * Must run before streaming starts, since every result of the chat controller, the balance
     * fetch, menu and theme changes reaches this fragment only through the observers registered
     * here, all tied to this fragment's lifecycle.
     */
    @Override
    public void initPresenter() {
        memberViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        pointViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        chatViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);

        // 聊天接口流式回调
        chatViewModel.chatController.messages.observe(this, new Observer<ChatController.ChatMessage>() {
                    @Override
                    public void onChanged(ChatController.ChatMessage chatMessage) {
                        // Results arriving after the session was closed (by stop, back press or an
                        // earlier final result) are dropped here.
                        if (chatViewModel.chatController.session == null) return;
                        // Type 3 shows its tip and re-enables input before the flag check. It then
                        // still reaches handleChatResult, where as a non-1, non-2 type it closes
                        // the session and clears the last row's text.
                        if (chatMessage.getType() == 3) {
                            showTip(getString(R.string.tip_generated_empty_content));
                            setInputEnabled(true);
                        }
                        // Flagged messages and ids below -1 skip both the tips and
                        // handleChatResult. For example, id -2 is dropped while id -1 goes on.
                        if (chatMessage.isFlagged() || (chatMessage.getMessageId() < -1)) return;

                        // These cases only pick a tip or open the recharge sheet. Every type,
                        // listed or not, continues to handleChatResult below.
                        switch (chatMessage.getType()) {
                            case -4:
                                showTip(getString(R.string.tip_generated_off));
                                break;
                            case -1:
                                showTip(getString(R.string.tip_generated_error));
                                break;
                            case -3:
                                AiRouter.showRechargeDot(getChildFragmentManager(), 5);
                                break;
                            case 0:
                                showTip(getString(R.string.tip_generated_timeout));
                                break;
                            case -2:
                                showTip(getString(R.string.tip_generated_illegal));
                                break;
                        }

                        handleChatResult(chatMessage);
                    }
                }

        );
        // 流式状态监听
        getPresenter().streamStateLive.observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean audioChatInStreamState) {
                        handleGenerationInterrupted(audioChatInStreamState);
                    }
                }

        );
        // AI 额度剩余变更监听
        chatViewModel.feedbackHelper.result.observe(this, new Observer<AiDotFetcher.AiDotResult>() {
                    @Override
                    public void onChanged(AiDotFetcher.AiDotResult aiDotResult) {
                        // Skipping while not resumed leaves dotBalance and the label at their
                        // previous values until the next fetch, which onResume triggers.
                        if (!isResumed()) {
                            return;
                        }
                        dotBalance = aiDotResult.getBalance();

                        // Integer division: 9999 shows "9999", 25000 gives 25000/10000 = 2 and
                        // shows "2w+".
                        String dotCount = (dotBalance < 10000) ? String.valueOf(dotBalance) : (dotBalance / 10000) + "w+";
                        binding.dotCountText.setText(dotCount);
                        // The tip appears only when the balance is 0 or less, unless free quota
                        // plus a subscription applies. A balance of 3 shows no tip here, yet
                        // onClick still routes a send to the purchase page because it needs more
                        // than 5.
                        boolean keepShowing = AiConfigHelper.hasFreeQuota() ? (VipLimitChecker.hasSubscription() || dotBalance > 0) : dotBalance > 0;
                        if (!keepShowing && TokenUtils.isNetworkAvailable(getContext())) {
                            showTip(getString(R.string.tip_dot_not_enough_to_recharge));
                        }
                    }
                }

        );
        // 上层菜单页面监听
        pointViewModel.getMenuEvent().observe(this, new Observer<ImageViewModel.MenuEvent>() {
                    @Override
                    public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                        // Every menu event except position 17 clears the typed text. The
                        // TextWatcher then resets inputText through onInputChanged.
                        if (menuEvent.getMenuPosition() == 17) return;
                        binding.etAiInput.setText("");
                    }
                }

        );
        // 深色主题变更监听
        memberViewModel.getVisibleLive().observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isDark) {
                        // The flag is stored first because onInputChanged and the dialog in
                        // onBackPressed read it later.
                        isDarkTheme = isDark;
                        // 更新涉及 UI
                        applyTheme(isDark);
                        if (chatAdapter != null) {
                            // 更新消息 UI
                            chatAdapter.setDarkMode(isDark);
                        }
                    }
                }

        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is registered only when the host implements BackPressHost, with this
        // fragment as the lifecycle owner argument. Otherwise back presses never reach
        // onBackPressed.
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressedDispatcher().addCallback(this, new BackPressedCallback() {
                        @Override
                        public boolean handleBackPressed() {
                            return onBackPressed();
                        }
                    }

            );
        }
    }

    /**
     * While generating, this shows a confirm dialog and returns false; confirming calls
     * resetConversation. When idle, it resets at once and returns true. The back icon in onClick
     * calls this too and ignores the result.
     */
    public final boolean onBackPressed() {
        if (isGenerating) {
            PasswordDialog dialog = PasswordDialog.newInstance(2);
            dialog.setTitleText(getString(R.string.tip_generated_exit_context));
            dialog.setConfirmText(getString(R.string.tip_generated_exit));
            dialog.setCancelText(getString(R.string.cancel));
            // The dialog's dark styling follows the current theme flag through setEncryptEnabled.
            dialog.setEncryptEnabled(isDarkTheme);
            dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            resetConversation();
                        }
                    }

            );
            dialog.show(getChildFragmentManager(), "tipDetermineFragment");
            return false;
        } else {
            resetConversation();
            return true;
        }
    }

    /**
     * Every clickable control registered in setupViews routes here. The analytics call at the end
     * runs for each click, whatever branch was taken.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.backIcon.getId()) {
            // 返回按钮点击逻辑
            onBackPressed();
        } else if (v.getId() == binding.generatedSendCard.getId()) {
            // 发送按钮点击逻辑
            boolean isDotEnough = (AiConfigHelper.hasFreeQuota()) ? (VipLimitChecker.hasSubscription() || (dotBalance > 5)) : dotBalance > 5;
            if (isDotEnough) {
                // The text is read from the box at click time, so sendMessage validates it again
                // for blank and length.
                sendMessage(binding.etAiInput.getText().toString(), false);
            } else {
                openPurchasePage();
            }
        } else if (v.getId() == binding.generatedContextIcon.getId()) {
            //显示关联消息
            showContextPopup();
        } else if (v.getId() == binding.dotTipBinding.viewMask.getId()) {
            binding.dotTipBinding.viewMask.setVisibility(View.GONE);
        } else if (v.getId() == binding.dotCountCard.getId()) {
            openPurchasePage();
        } else if (v.getId() == binding.generatedContextCard.getId()) {
            //是否添加上下文
            isContextChat = !isContextChat;
            binding.dotCountIcon.setImageResource(isContextChat ? R.drawable.vector_chat_context_open : R.drawable.vector_chat_context_close);
            binding.generatedContextCard.setCardBackgroundColor(AppController.getColorCompat(isContextChat ? R.color.fill_color_0d00c4a1 : R.color.fill_color_0d7e7e7e));
            //添加上下文开关提示消息
            GeneratedChatData statusAnswerDataBean = new GeneratedChatData();
            // A status row goes into the chat list so the user sees the mode change inline. It is
            // not sent to the controller.
            statusAnswerDataBean.status = GeneratedChatData.TYPE_IMAGE;

            int promptId;
            // Turning context on picks one of two prompts by free-quota mode; turning it off
            // always uses the close prompt.
            if (isContextChat) {
                //上下文模式提示
                if (AiConfigHelper.hasFreeQuota()) {
                    promptId = R.string.tip_generated_open_context2;
                } else {
                    promptId = R.string.tip_generated_open_context;
                }
            } else {
                promptId = R.string.tip_generated_close_context;
            }
            statusAnswerDataBean.content = AppController.getLocalizedString(promptId);
            chatAdapter.addItem(statusAnswerDataBean);
            scrollToBottom();
            // Needed because this row may be the first item, which switches from the empty view to
            // the list.
            updateListVisibility();
        } else if (v.getId() == binding.clearInputIcon.getId()) {
            //删除输入文本
            binding.etAiInput.setText("");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called from the send button when the balance is short and from the balance card. Both log
     * the same two analytics pairs after routing.
     */
    public final void openPurchasePage() {
        //跳转到付费页面
        Router.handleAction(requireActivity(), ActionData.newBuilder()
                        .withUrl("myapp://mindmaster.app/buy_ai")
                        .build()

        );
        Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Method", "More");
        Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Function", "Chat");
    }

    /**
     * Restores chatHistory from the Bundle only when the static list is null. A live static list
     * from an earlier instance wins over saved state, while inputText and isContextChat prefer the
     * Bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GeneratedChatFragmentBinding.inflate(inflater, container, false);
        //数据初始化
        if (chatHistory == null) {
            chatHistory = (savedInstanceState != null && savedInstanceState.containsKey("chatList"))
                    ? savedInstanceState.getParcelableArrayList("chatList")
                    : new ArrayList<>();
        }
        inputText = (savedInstanceState != null && savedInstanceState.containsKey("inputText")) ? savedInstanceState.getString("inputText") : "";
        // With no saved key, the current static value is kept rather than reset to false.
        isContextChat = (savedInstanceState != null && savedInstanceState.containsKey("isContextChat")) ? savedInstanceState.getBoolean("isContextChat") : isContextChat;

        //页面及事件初始化
        setupViews();     //页面控件初始化
        setupChatList(chatHistory);    //页面聊天列表初始化
        setupKeyboardWatcher();   //键盘弹出事件监听初始化

        return binding.getRoot();
    }

    /**
     * Releases the controller held by the activity-scoped view model and tears down the keyboard
     * popup created in setupKeyboardWatcher.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatViewModel != null) {
            chatViewModel.chatController.release();
        }
        keyboardWatcher.onShown();
        keyboardWatcher.dismissAndUnregister();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's item list is saved under the same key onCreateView reads.
        outState.putParcelableArrayList("chatList", chatAdapter.getItems());
        // Stored with putSerializable and read back with getString. That works because the stored
        // object is a String.
        outState.putSerializable("inputText", inputText);
        outState.putBoolean("isContextChat", isContextChat);
    }

    /**
     * Each resume refreshes the balance through showPointDialog and rebinds all rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        //拉取算点接口
        chatViewModel.showPointDialog();
        //页面恢复显示时恢复输入框焦点
        if (!DeviceState.getInstance().isTabletFlag()) {
            // Posted so focus and the soft keyboard are requested after the view is attached.
            // Tablets skip the automatic keyboard.
            binding.etAiInput.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.etAiInput.setFocusable(true);
                            binding.etAiInput.requestFocus();
                            showKeyboard(binding.etAiInput);
                        }
                    }

            );
        }
        //刷新数据
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs once per onCreateView. It sets screenBottom and isDarkTheme before other methods read
     * them and wires all click targets to onClick.
     */
    public final void setupViews() {
        screenBottom = ScreenUtils.getScreenHeight(getContext());
        //文本关联按钮
        binding.dotCountIcon.setImageResource(isContextChat ? R.drawable.vector_chat_context_open : R.drawable.vector_chat_context_close);
        binding.generatedContextCard.setCardBackgroundColor(AppController.getColorCompat(isContextChat ? R.color.fill_color_0d00c4a1 : R.color.fill_color_0d7e7e7e));

        //关闭按钮
        binding.backIcon.setOnClickListener(this);
        //关联开关
        binding.generatedContextCard.setOnClickListener(this);
        //发送按钮
        binding.generatedSendCard.setOnClickListener(this);
        //关联图标
        binding.generatedContextIcon.setOnClickListener(this);
        //算点
        binding.dotCountCard.setOnClickListener(this);
        //清除输入
        binding.clearInputIcon.setOnClickListener(this);
        //关联提示框BG
        binding.dotTipBinding.viewMask.setOnClickListener(this);
        //关联提示文本
        binding.dotTipBinding.tvTipDesc.setText(AppController.getLocalizedString(R.string.tip_ai_intro_ai_assistant_desc2));
        //输入文本
        binding.etAiInput.setText(inputText);
        // The leading space is added to the localized hint.
        binding.etAiInput.setHint(" " + AppController.getLocalizedString(R.string.tip_generated_hint_inout_global));
        //关联图标默认颜色
        binding.generatedContextIcon.setColorFilter(AppController.getColorCompat(R.color.fill_color_000000));
        //输入监听
        binding.etAiInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    // Character styles are stripped before onInputChanged, so pasted rich text
                    // becomes plain and the measured line widths reflect plain text.
                    @Override
                    public void afterTextChanged(Editable s) {
                        //清除输入文本中的样式span
                        CharacterStyle[] spans = s.getSpans(0, s.length(), CharacterStyle.class);
                        for (int i = 0; i < spans.length; i++) {
                            s.removeSpan(spans[i]);
                        }

                        onInputChanged(s);
                    }
                }

        );
        //列表滑动监听
        binding.chatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // needsScrollFix is set only when scrollToBottom used
                        // smoothScrollToPosition. Once that scroll settles, the list scrolls
                        // further by the child's height. If findViewByPosition returns null, nothing more
                        // happens.
                        if (needsScrollFix && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            needsScrollFix = false;
                            View itemView = binding.chatRecycler.getLayoutManager().findViewByPosition(chatAdapter.getItemCount() - 1);
                            if (itemView != null) {
                                binding.chatRecycler.smoothScrollBy(0, itemView.getMeasuredHeight());
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx,
                                           int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        //向上滑动取消列表自动跟随
                        if (isGenerating && dy < 0) {
                            isFollowingOutput = false;
                        }
                    }
                }

        );
        //主题切换
        isDarkTheme = (PageManager.getCurrentPage() != null && ThemeColors.isDarkModeActive()) ? true : false;
        applyTheme(isDarkTheme);
    }

    /**
     * Recomputes the counter, clear icon, background and bottom padding on each edit. It reads the
     * input's current line layout, so results depend on the layout from the last pass.
     */
    public final void onInputChanged(Editable s) {
        inputText = s.toString();
        //控制字数检测样式
        String limitText = inputText.length() + File.separator + ChatConfig.maxLength;
        binding.textCountLimit.setText(limitText);

        int inputLength = inputText.length();
        int lineCount = binding.etAiInput.getLineCount();
        Layout layout = binding.etAiInput.getLayout();
        // Width of the last text line, used to decide whether the clear icon and counter still fit
        // beside it. It is 0 when the layout is not ready yet.
        float lineWidth = (layout != null) ? layout.getLineWidth(lineCount - 1) : 0;
        // Space reserved at the end of the last line: the clear icon's width when there is text,
        // plus the 16 dimension, plus the counter's width once it is visible.
        int textLeaveEndWidth = ((inputLength > 0) ? binding.clearInputIcon.getWidth() : 0) + (int) AppController.getDimensionPx(R.dimen.width_size_default_16);
        //字数限制文本占用宽度
        int visibility = binding.textCountLimit.getVisibility();
        // Over the limit always shows the counter. Under the limit on one line hides it. Exactly
        // at the limit, or on several lines, keeps whatever visibility it already had.
        if (inputLength > ChatConfig.maxLength) {
            visibility = View.VISIBLE;
        } else if (inputLength < ChatConfig.maxLength && lineCount <= 1) {
            visibility = View.GONE;
        }
        binding.textCountLimit.setVisibility(visibility);
        textLeaveEndWidth += (visibility == View.VISIBLE) ? binding.textCountLimit.getWidth() : 0;
        //清除输入icon
        binding.clearInputIcon.setVisibility((inputLength > 0) ? View.VISIBLE : View.GONE);
        //输入框背景
        if (isDarkTheme) {
            binding.aiInputLayout.setBackgroundResource((inputLength > ChatConfig.maxLength) ? R.drawable.bg_dialog_box_dark_error : R.drawable.bg_dialog_box_dark);
        } else {
            binding.aiInputLayout.setBackgroundResource((inputLength > ChatConfig.maxLength) ? R.drawable.bg_dialog_box_error : R.drawable.bg_dialog_box);
        }
        //字数检测文本样式
        binding.textCountLimit.setTextColor(AppController.getColorCompat(inputLength > ChatConfig.maxLength ? R.color.fill_color_F85A51 : isDarkTheme ? R.color.fill_color_656565 : R.color.fill_color_cccccc));

        //清除icon的约束
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.clearInputIcon.getLayoutParams();
        // Cleared on each pass so the icon is top-aligned only when the single-line case below
        // sets it again.
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        //输入框与布局上下间距
        int inputPadding = (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
        int paddingBottom = inputPadding;
        //最后一行仍有空间放置清除icon
        if (lineWidth <= Math.max(binding.etAiInput.getWidth() - textLeaveEndWidth, 0)) {
            if (lineCount <= 1) {
                params.topToTop = binding.aiInputLayout.getId();
            }
        } else {
            paddingBottom = (int) AppController.getDimensionPx(R.dimen.width_size_default_22);
        }
        binding.etAiInput.setPadding(inputPadding, inputPadding, inputPadding, paddingBottom);
        binding.clearInputIcon.setLayoutParams(params);
    }

    /**
     * Sets the theme colors of the header, input, tip bubble and blur overlay. The input
     * background here is always the non-error one, so a later edit lets onInputChanged restore the
     * error background if the text is too long.
     */
    public final void applyTheme(boolean isDark) {
        binding.backIcon.setColorFilter(AppController.getColorCompat(isDark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        binding.generatedContextIcon.setColorFilter(AppController.getColorCompat(isDark ? R.color.white_alpha7f : R.color.fill_color_cccccc));

        binding.aiTitle.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.dotCountText.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.etAiInput.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.etAiInput.setHintTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.aiInputLayout.setBackgroundResource(isDark ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);
        binding.textCountLimit.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));

        //设置气泡提示的主题
        binding.dotTipBinding.slDotTip.setBgColor(AppController.getColorCompat(isDark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.dotTipBinding.ivArrow.setColorFilter(AppController.getColorCompat(isDark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.dotTipBinding.tvTipTitle.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.dotTipBinding.tvTipContent.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.dotTipBinding.tvTipDesc.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_ffffff : R.color.fill_color_000000));

        // Empty state icon
        binding.emptyChatIcon.setColorFilter(AppController.getColorCompat(R.color.fill_color_00C4A1));

        // Set background blur for input layout
        ShapeBlurView blurView = binding.blurView;
        // A new builder is made each call and passed to refreshView with the overlay color for the
        // current theme.
        ShapeBlurView.Builder builder = ShapeBlurView.build(getContext());
        builder.setOverlayColor((isDark) ? AppController.getColorCompat(R.color.fill_color_b2333333) : AppController.getColorCompat(R.color.fill_color_b2ffffff));
        blurView.refreshView(builder);
    }

    /**
     * Any earlier watcher is dismissed before being replaced, so a repeated onCreateView on the
     * same instance does not leave two popups registered.
     */
    public final void setupKeyboardWatcher() {
        if (keyboardWatcher != null) {
            keyboardWatcher.dismissAndUnregister();
        }
        keyboardWatcher = new KeyboardHeightPopup(binding.getRoot(), getActivity());
        keyboardWatcher.setListener(new KeyboardHeightPopup.HeightListener() {
                    @Override
                    public void onHeightChanged(int height) {
                        //键盘弹出时去最底部
                        if (height > 0 && chatAdapter.getItemCount() > 0) {
                            binding.inputConstraint.post(() -> scrollToBottomCallback());
                        }
                    }

                    private void scrollToBottomCallback() {
                        scrollToBottom();
                    }
                }

        );
        keyboardWatcher.show();
    }

    /**
     * Builds the adapter around the given list, installs the layout manager and connects row
     * callbacks back into this fragment. It is called once from onCreateView with the static
     * chatHistory.
     */
    public final void setupChatList(ArrayList<GeneratedChatData> chatList) {
        //列表数据初始化
        chatAdapter = new ChatAdapter(requireActivity(), chatList);
        chatAdapter.setDarkMode(isDarkTheme);
        //列表控件初始化
        binding.chatRecycler.setLayoutManager(new MyLinearLayoutManager(getContext()));
        binding.chatRecycler.setAdapter(chatAdapter);
        //列表消息回调
        chatAdapter.setListener(new ChatAdapter.ChatListener() {
                    @Override
                    public void onRetry(GeneratedChatData data) {
                        // With no current page, the content is posted as a new file (title plus
                        // content) on key_create_file_content; otherwise the whole row goes to
                        // bus_key_insert_generated. A GeneratedTextActivity host is then finished.
                        if (PageManager.getCurrentPage() == null) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("title", AppController.getLocalizedString(R.string.main_idea));
                            params.put("content", data.getContent());
                            LiveDataBus.getInstance().getChannel("key_create_file_content").post(params);
                        } else {
                            LiveDataBus.getInstance().getChannel("bus_key_insert_generated").post(data);
                        }
                        if (getActivity() instanceof GeneratedTextActivity) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onRegenerate(String message) {
                        //重新生成回答
                        sendMessage(message, false);
                    }

                    @Override
                    public void stop() {
                        //停止输出并关闭当前流式对话
                        setInputEnabled(true);
                        chatViewModel.chatController.closeSession(false);
                        chatViewModel.showPointDialog();
                        chatAdapter.completeLastItem();
                    }
                }

        );
        //控制列表显示
        updateListVisibility();
    }

    /**
     * Shows the empty view for no adapter or no items. The list is switched on only when it is not
     * already visible, which avoids repeated visibility calls on each send.
     */
    public final void updateListVisibility() {
        if (chatAdapter == null || chatAdapter.getItemCount() == 0) {
            //隐藏列表
            binding.chatRecycler.setVisibility(View.GONE);
            //显示空数据视图
            binding.emptyConstraint.setVisibility(View.VISIBLE);
        } else if (binding.chatRecycler.getVisibility() != View.VISIBLE) {
            //隐藏空数据视图
            binding.emptyConstraint.setVisibility(View.GONE);
            //更新列表可见
            binding.chatRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a false stream state acts: it shows the network tip, marks the last row interrupted,
     * closes the session and re-enables input. True values are ignored.
     */
    public final void handleGenerationInterrupted(boolean audioChatInStreamState) {
        if (audioChatInStreamState) return;
        //流式输出中断
        showTip(getString(R.string.tip_check_network));
        if (chatAdapter != null) {
            chatAdapter.finishLastItem(getString(R.string.tip_generated_interrupt_output));
        }

        chatViewModel.chatController.closeSession(false);
        setInputEnabled(true);
    }

    /**
     * Type 1 is a streaming chunk; any other type ends the exchange, re-enables input, closes the
     * session, refreshes the balance and clears isGenerating. Type 2 applies the final message and
     * shows a quota or cost tip, -6 marks the row interrupted, -5 shows the forbidden hint, and
     * every other type clears the last row's text.
     */
    public final void handleChatResult(ChatController.ChatMessage message) {
        if (message.getType() != 1) {
            //显示控件可使用
            setInputEnabled(true);
            //关闭当前流式对话
            chatViewModel.chatController.closeSession(false);
            chatViewModel.showPointDialog();
            if (message.getType() == 2) {
                //流式生成的对话结果更新
                chatAdapter.applyMessage(message, false);

                // In free-quota mode, subscribers get the fixed free toast and others get the VIP
                // toast with the count filled in. Outside that mode, the cost tip appears only for
                // a count above 0.
                if (AiConfigHelper.hasFreeQuota()) {
                    if (VipLimitChecker.hasSubscription()) {
                        showTip(AiConfigHelper.getFreeToast());
                    } else {
                        showTip(String.format(AiConfigHelper.getVipToast(), String.valueOf(message.getCount())));
                    }
                } else if (message.getCount() > 0) {
                    showTip(AppController.getLocalizedString(R.string.tip_generated_consume_point, message.getCount()));
                }
            } else {
                if (message.getType() == -6) {
                    //输出被中断
                    chatAdapter.finishLastItem(getString(R.string.tip_generated_interrupt_output));
                } else {
                    String errorText = "";
                    //敏感文本错误
                    if (message.getType() == -5) {
                        errorText = AppController.getLocalizedString(R.string.tip_generated_forbidden_hint);
                    }

                    // An empty string is passed for every final type other than 2, -6 and -5.
                    chatAdapter.updateLastItem(errorText);
                }
            }
            isGenerating = false;
            scrollToBottom();
        } else {
            // The controller's streaming flag is passed to applyMessage. While it is false, input
            // is re-enabled, the balance refreshed and the tip area hidden after 3 seconds.
            boolean isGenerationComplete = chatViewModel.chatController.isStreaming();
            if (!isGenerationComplete) {
                binding.containerLayout.postDelayed(() -> hideTipCallback(), 3000);
                //恢复输入
                setInputEnabled(true);
                //拉取算点接口
                chatViewModel.showPointDialog();
            }
            //流式生成的对话结果更新
            chatAdapter.applyMessage(message, isGenerationComplete);
            //列表自动滚动到底部
            if (isFollowingOutput) {
                scrollToBottom();
            }
        }
    }

    /**
     * Disables or enables all six input controls together. sendMessage disables them, and every
     * ending path (final result, stop, interruption, type 3) enables them.
     */
    public final void setInputEnabled(boolean enabled) {
        binding.etAiInput.setEnabled(enabled);
        binding.generatedContextIcon.setEnabled(enabled);
        binding.dotCountCard.setEnabled(enabled);
        binding.generatedSendCard.setEnabled(enabled);
        binding.generatedContextCard.setEnabled(enabled);
        binding.clearInputIcon.setEnabled(enabled);
    }

    /**
     * When the last row is laid out and its top is above screenBottom, the list scrolls by that
     * row's height. Otherwise it falls back to smoothScrollToPosition and flags needsScrollFix.
     * For example, with a screen height of 2400, a top at y=2100 scrolls by the height, while
     * y=2500 uses the fallback.
     */
    public final void scrollToBottom() {
        if (binding.chatRecycler.getLayoutManager() == null) return;
        View lastView = binding.chatRecycler.getLayoutManager().findViewByPosition(chatAdapter.getItemCount() - 1);
        if (lastView == null) {
            // An empty list has nothing to scroll to; this also avoids passing -1 as a position.
            if (chatAdapter.getItemCount() == 0) return;
            binding.chatRecycler.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            needsScrollFix = true;
            return;
        }
        int[] viewLocation = new int[2];
        lastView.getLocationInWindow(viewLocation);
        if (viewLocation[1] < screenBottom) {
            binding.chatRecycler.smoothScrollBy(0, lastView.getMeasuredHeight());
        } else {
            binding.chatRecycler.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            needsScrollFix = true;
        }
    }

    /**
     * The keyboard is hidden before any check, so it closes even when the send is rejected. With
     * no network a tip appears; blank or too-long text returns silently with input left enabled.
     */
    public final void sendMessage(String message, boolean isRetry) {
        hideKeyboard(binding.etAiInput);
        if (!TokenUtils.isNetworkAvailable(requireContext())) {
            showTip(getString(R.string.tip_check_network));
            return;
        }

        //检查输入
        if (TextUtil.isBlank(message) || message.length() > ChatConfig.maxLength) {
            return;
        }

        //更新 UI，添加用户消息
        if (!isRetry) {
            GeneratedChatData historyUpdateAnswerDataBean = new GeneratedChatData();
            historyUpdateAnswerDataBean.status = GeneratedChatData.TYPE_NONE;
            historyUpdateAnswerDataBean.content = message;
            chatAdapter.addItem(historyUpdateAnswerDataBean);
        }

        chatAdapter.refreshAll(false);
        // The pending answer row (TYPE_TEXT with count TYPE_UNSPECIFIED) is added 100 ms later,
        // after sendText has already been called. resetConversation removes that exact row if it
        // is still last.
        binding.generatedSendCard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GeneratedChatData statusAnswerDataBean = new GeneratedChatData();
                        statusAnswerDataBean.status = GeneratedChatData.TYPE_TEXT;
                        statusAnswerDataBean.count = GeneratedChatData.TYPE_UNSPECIFIED;
                        chatAdapter.addItem(statusAnswerDataBean);
                        scrollToBottom();
                    }
                }, 100

        );

        //更新生成状态
        isGenerating = true;
        isFollowingOutput = true;
        binding.etAiInput.clearFocus();
        // Clearing the box fires the TextWatcher, which resets inputText to "" through
        // onInputChanged.
        binding.etAiInput.setText("");

        //发送消息并设置状态
        chatViewModel.chatController.sendText(message, message, 12, null, false, isContextChat);
        setInputEnabled(false);
        scrollToBottom();
        updateListVisibility();
    }

    /**
     * Shows the mask and cover first, then positions the bubble in a posted runnable so the icon
     * and arrow have measured sizes.
     */
    public final void showContextPopup() {
        binding.dotTipBinding.viewMask.setVisibility(View.VISIBLE);
        binding.dotTipBinding.viewBottomCover.setVisibility(View.VISIBLE);
        //计算气泡样式
        binding.dotTipBinding.viewBottomCover.post(new Runnable() {
                    @Override
                    public void run() {
                        int centerX = (int) (binding.generatedContextIcon.getLeft() + binding.generatedContextIcon.getMeasuredWidth() * 0.5f);
                        int bottomY = binding.generatedContextIcon.getBottom();

                        // 设置气泡箭头
                        ConstraintLayout.LayoutParams imgParams = (ConstraintLayout.LayoutParams) binding.dotTipBinding.ivArrow.getLayoutParams();
                        // Centers the arrow horizontally under the context icon and places its top
                        // at the icon's bottom edge.
                        imgParams.leftMargin = (int) (centerX - binding.dotTipBinding.ivArrow.getMeasuredWidth() * 0.5f);
                        imgParams.topMargin = bottomY;

                        // 设置气泡内容位置
                        float maxWidth = binding.inputConstraint.getMeasuredWidth() * 0.761f;
                        // Card width is the smaller of 76.1% of the input area and the 272
                        // dimension. With an input area of 1000 px and the dimension at 816 px,
                        // the width is 761.
                        int cardWidth = (int) Math.min(maxWidth, AppController.getDimensionPx(R.dimen.width_size_default_272));
                        ConstraintLayout.LayoutParams cardParams = (ConstraintLayout.LayoutParams) binding.dotTipBinding.slDotTip.getLayoutParams();

                        // The card starts 55% of its width left of the icon center, clamped at 0.
                        // With centerX 100 and width 761, 100 - 418 is negative, so the margin
                        // becomes 0.
                        cardParams.leftMargin = (int) Math.max(centerX - cardWidth * 0.55f, 0);
                        // The card overlaps the arrow's lower part by the 18 dimension.
                        cardParams.topMargin = bottomY + binding.dotTipBinding.ivArrow.getMeasuredHeight() - (int) AppController.getDimensionPx(R.dimen.width_size_default_18);
                        cardParams.width = cardWidth;
                        cardParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                        binding.dotTipBinding.slDotTip.setLayoutParams(cardParams);
                    }
                }

        );
    }

    private void hideTipCallback() {
        binding.containerLayout.setVisibility(View.GONE);
    }

    /**
     * Closes the session, sets the loading flag and resets the menu. It then tidies the last
     * stored row so a half-finished answer does not persist in the static history: a pending
     * placeholder is removed, and a MODE_MULTI answer is switched to MODE_SINGLE.
     */
    public final void resetConversation() {
        hideKeyboard();
        chatViewModel.chatController.closeSession(false);
        chatViewModel.loading.setValue(Boolean.TRUE);
        pointViewModel.resetMenu();

        //清除未完成的生成占位记录
        if (chatHistory != null && chatHistory.size() > 0) {
            GeneratedChatData itemValue = chatHistory.get(chatHistory.size() - 1);
            if (itemValue.status == GeneratedChatData.TYPE_TEXT) {
                //最后一条为回答
                if (itemValue.count == GeneratedChatData.TYPE_UNSPECIFIED) {
                    // 移除正在生成的占位条目
                    chatHistory.remove(chatHistory.size() - 1);
                } else if (itemValue.count == GeneratedChatData.MODE_MULTI) {
                    // 结束生成状态
                    itemValue.count = GeneratedChatData.MODE_SINGLE;
                }
            }
        }
    }

    /**
     * Each call posts its own hide after 3 seconds, so the tip area closes 3 seconds after the
     * call that scheduled it.
     */
    public final void showTip(String text) {
        binding.containerLayout.setVisibility(View.VISIBLE);
        binding.toastError.setText(text);
        binding.toastError.postDelayed(() -> hideTip(), 3000);
    }

    private void hideTip() {
        binding.containerLayout.setVisibility(View.GONE);
    }

    // 隐藏键盘
    public void hideKeyboard(View view) {
        // Without a window token there is nothing to hide from, so the call returns early.
        if (view == null || view.getWindowToken() == null) return;
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 展示键盘
    public void showKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService("input_method");
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /** Forgets the chat kept (in the static fields) for the document that was open, so the next document starts a new chat. */
    public static void resetState() {
        // After this, the next onCreateView builds chatHistory from the saved Bundle if one holds
        // it, or from a new empty list.
        chatHistory = null;
        isContextChat = false;
    }
}
