/*
 * Shows an AI-generated note for the selected topic of the current mind map page and lets the user
 * edit it before it goes back into that topic's note. initViews copies the topic's note into
 * noteData and sets up the editor. initData then waits 100 ms and sends the root topic's text, or
 * the selected topic's text, through the activity-scoped AiChatViewModel's chat controller. Text
 * messages are copied into the editor, and the other message types end generation in
 * onGenerateFinished. The generating flag is shared by the message handler, the back and finish
 * handling and onGenerateFinished. onDestroy commits the note only when the editor reports a
 * change.
 */
package ai.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ai.recognition.AiConfigHelper;
import app.ai.route.AiRouter;
import app.ai.route.ImageViewModel;
import app.analytics.Analytics;
import app.analytics3.BaseFragment2;
import app.analytics3.AppResources;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.common.ToastUtils;
import app.editor.fragment.StyleViewModel;
import app.file2.util.MapFileUtils;
import app.flutter.bridge.FlutterHelper;
import app.hyperlink.NoteItem;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import app.router.Router;
import app.theme.ThemeColors;
import app.ui.binding.GeneratedAiNoteBinding;
import app.util.TextUtil;
import app.util.DeviceState;
import app.view.ViewUtils;

public class AiNoteFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Inflated in onCreateView; nearly every method here reads it, so none of them may run before
     * inflation.
     */
    public GeneratedAiNoteBinding binding;

    /**
     * Working note built in initViews from the selected topic's note; stays null when no topic was
     * selected, and onDestroy checks for that before saving.
     */
    public NoteItem noteData;
    /**
     * Media directory of the current page's cloud file, given to the editor and reused by
     * saveNote.
     */
    public String mediaPath;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Font size offset given to the editor through setCurrenAddFontSize; saveNote passes it
     * negated.
     */
    public int fontSize = 6;

    public StyleViewModel sharedViewModel;
    /**
     * Fetched from the activity's store, so AiPanelDialogFragment sees the same instance and
     * dismisses itself when exitEditor sets loading to true.
     */
    public AiChatViewModel noteViewModel;
    public ImageViewModel taskViewModel;

    /**
     * True from generateNote until a non-text message ends generation or onBackPressed stops it;
     * it decides whether back stops generation or leaves the editor.
     */
    public boolean generating = false;

    /**
     * The prompt text last sent by generateNote; it is reported together with the edited text.
     */
    public String generatedText = "";

    @Override
    public void initPresenter() {
        super.initPresenter();
        // Scoped to the activity rather than this fragment, so state is shared with other screens
        // of the same activity; initData registers observers on all three.
        noteViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
        sharedViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        taskViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Override
    public void initData() {
        super.initData();
        // The Boolean delivered here is treated as the dark-mode flag and re-applies the colours.
        sharedViewModel.getVisibleLive().observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean dark) {
                updateTheme(dark);
            }
        });
        androidx.lifecycle.Observer<ChatController.ChatMessage> resultObserver = new androidx.lifecycle.Observer<ChatController.ChatMessage>() {
            @Override
            public void onChanged(ChatController.ChatMessage message) {
                // Type 3 shows the empty-result toast and re-enables input but does not return.
                // Unless the checks below drop the message, it then hits the default branch and
                // onGenerateFinished.
                if (message.getType() == 3) {
                    ToastUtils.show(getString(R.string.tip_generated_empty_content));
                    setInputEnabled(true);
                }
                // Flagged messages and ids below -1 are ignored entirely, so they neither change
                // the editor nor end generation.
                if (message.isFlagged()) {
                    return;
                }
                if (message.getMessageId() < -1) {
                    return;
                }
                switch (message.getType()) {
                    case 2: {
                        ToastUtils.show(getString(R.string.tip_ai_finish_output));
                    }
                    break;
                    // Type 1 carries text: the first one swaps the loading view for the output
                    // area, and each one replaces the whole editor text with message.getText().
                    case 1: {
                        if (binding.loadingView.getVisibility() == View.VISIBLE) {
                            binding.loadingView.setVisibility(View.GONE);
                        }
                        if (binding.scrollOutput.getVisibility() != View.VISIBLE) {
                            binding.scrollOutput.setVisibility(View.VISIBLE);
                            if (!DeviceState.getInstance().isMindMasterGFlag()) {
                                binding.reportContentText.setVisibility(View.VISIBLE);
                            }
                        }
                        binding.inputEdit.setText(message.getText());
                    }
                    break;
                    case 0: {
                        ToastUtils.show(getString(R.string.tip_generated_timeout));
                    }
                    break;
                    case -1: {
                        ToastUtils.show(getString(R.string.tip_generated_error));
                    }
                    break;
                    // A -3 result opens the recharge dialog instead of showing a toast.
                    case -3: {
                        AiRouter.showRechargeDot(getChildFragmentManager(), 2);
                    }
                    break;
                    case -2: {
                        ToastUtils.show(getString(R.string.tip_generated_illegal));
                    }
                    break;
                    case -4: {
                        ToastUtils.show(getString(R.string.tip_generated_off));
                    }
                    break;
                    case -5: {
                        ToastUtils.show(getString(R.string.tip_generated_forbidden_hint));
                    }
                    break;
                    default:
                        break;
                }
                // Reached for every message that was not dropped. onGenerateFinished ignores type
                // 1, so only the other types end generation.
                onGenerateFinished(message);
            }
        };
        noteViewModel.chatController.messages.observe(this, resultObserver);

        noteViewModel.feedbackHelper.result.observe(this, new androidx.lifecycle.Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult aiDotResult) {
                // Results that arrive while the fragment is not resumed are dropped: the label is
                // not updated and no recharge dialog opens.
                if (!isResumed()) {
                    return;
                }
                if (aiDotResult.isSuccess()) {
                    binding.dotText.setText(getString(R.string.tip_remaining_dot) + aiDotResult.getBalance());
                    boolean needRecharge = false;
                    // With free quota configured, a subscriber is never prompted and anyone else
                    // is prompted at a balance of 0 or below; without it, any balance of 0 or
                    // below prompts. Example: balance 0, free quota on, subscribed, so no prompt;
                    // balance -1, free quota off, so prompt.
                    if (AiConfigHelper.hasFreeQuota()) {
                        needRecharge = !VipLimitChecker.hasSubscription() && aiDotResult.getBalance() <= 0;
                    } else {
                        needRecharge = aiDotResult.getBalance() <= 0;
                    }
                    if (needRecharge) {
                        // The recharge dialog opens 500 ms later, posted on the dot label, rather
                        // than at once.
                        binding.dotText.postDelayed(() -> {
                            showRecharge();
                        }, 500L);
                    }
                }
            }

            private void showRecharge() {
                AiRouter.showRechargeDot(getChildFragmentManager(), 2);
            }
        });

        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            Topic topic = document.getEditor().getCurrentTopic();
            String text = null;
            if (topic != null) {
                text = topic.getTextHolder().getTextModel().concatText();
            }
            // Generation starts only when the topic has text that differs from its type name. text
            // is null whenever topic is null, so topic is non-null inside this branch.
            if (text != null && !text.equals(topic.getTypeName())) {
                binding.scrollOutput.setVisibility(View.INVISIBLE);
                binding.reportContentText.setVisibility(View.INVISIBLE);
                binding.loadingView.setVisibility(View.VISIBLE);
                String pending = text;
                // Runs 100 ms after the output is hidden and the loading view shown; pending is a
                // final copy so the lambda can capture it.
                binding.loadingView.postDelayed(() -> {
                    generateNote(topic, pending);
                }, 100L);
            }
        } else {
            // With no current page nothing is generated, and the button shows the finish label
            // from the start.
            binding.finishText.setText(getString(R.string.finish));
        }
    }

    private void generateNote(Topic topic, String fallback) {
        generating = true;
        setInputEnabled(false);
        addScrollListener();
        // The prompt is the root topic's text, and the selected topic's text is used only when
        // that is blank. The selected topic's text is passed as sendText's second argument either
        // way.
        String content = topic.getDocument().getRootTopic().getTextHolder().getTextModel().concatText();
        if (TextUtil.isBlank(content)) {
            content = fallback;
        }
        noteViewModel.chatController.sendText(content, fallback, 2, null, false, false);
        generatedText = content;
        // finishText now acts as a stop button; its click goes through onBackPressed, which stops
        // generation while generating is true.
        binding.finishText.setText(getString(R.string.tip_generated_stop));
    }

    public final void addScrollListener() {
        // Each layout pass of the output scroll view posts a scroll to its bottom, keeping new
        // editor text in view during generation. Posting runs the scroll after the current layout.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.scrollOutput.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }

                    private void scrollToBottom() {
                        binding.scrollOutput.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        };
        // Kept in layoutListener so removeScrollListener can unregister this same instance.
        binding.scrollOutput.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public final void removeScrollListener() {
        binding.scrollOutput.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
    }

    public void onGenerateFinished(ChatController.ChatMessage message) {
        // Type 1 is a text update: generation continues and the autoscroll stays registered.
        if (message.getType() == 1) {
            return;
        }
        removeScrollListener();
        if (binding.loadingView.getVisibility() == View.VISIBLE) {
            binding.loadingView.setVisibility(View.GONE);
        }
        if (binding.scrollOutput.getVisibility() != View.VISIBLE) {
            binding.scrollOutput.setVisibility(View.VISIBLE);
            if (!DeviceState.getInstance().isMindMasterGFlag()) {
                binding.reportContentText.setVisibility(View.VISIBLE);
            }
        }
        noteViewModel.showPointDialog();
        // Input is re-enabled only if generation was still running; a stop through onBackPressed
        // has already enabled it.
        if (generating) {
            setInputEnabled(true);
        }
        generating = false;
        binding.finishText.setText(getString(R.string.finish));
    }

    public void initViews() {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            Topic topic = document.getEditor().getCurrentTopic();
            if (topic != null) {
                // The editor works on a new NoteItem filled by copyFrom from the topic's note. The
                // topic receives the result only through commitNote in onDestroy.
                NoteItem item = new NoteItem(topic.getContext());
                item.copyFrom(topic.getNote());
                String mediaPath = MapFileUtils.getMediaDir(PageManager.getCurrentPage().getCloudFile());
                setNoteData(item);
                setMediaPath(mediaPath);
            }
        }
        binding.backIcon.setOnClickListener(this);
        binding.finishText.setOnClickListener(this);
        binding.scrollOutput.setOnClickListener(this);
        binding.moreDotText.setOnClickListener(this);
        binding.moreDotIcon.setOnClickListener(this);
        // The report link only gets a click listener when the DeviceState flag checked here is not
        // set, the same condition under which it is made visible.
        if (!DeviceState.getInstance().isMindMasterGFlag()) {
            binding.reportContentText.setOnClickListener(this);
        }
        binding.titleText.setText(getString(R.string.tip_note));
        binding.inputEdit.setHint("  " + AppResources.getString(R.string.tip_start_to_edit_note));

        binding.inputEdit.setEDNote(noteData);
        binding.inputEdit.setMediaPath(mediaPath);
        binding.inputEdit.setCurrenAddFontSize(fontSize);

        binding.inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                binding.inputEdit.setFocusable(true);
                binding.inputEdit.requestFocus();
                binding.inputEdit.setCursorVisible(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        updateTheme(ThemeColors.isDarkModeActive());
        // Input starts disabled. Only an empty-result message, a finished or stopped generation
        // re-enables it.
        setInputEnabled(false);
    }

    public final void updateTheme(boolean dark) {
        binding.titleText.setTextColor(AppResources.getColor(dark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.titleBarRoot.setBackgroundColor(AppResources.getColor(dark ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.inputEdit.setTextColor(AppResources.getColor(dark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.inputEdit.setHintTextColor(AppResources.getColor(dark ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.scrollOutput.setBackgroundResource(dark ? R.drawable.bg_dialog_box_dark : R.drawable.bg_dialog_box);
        binding.dotText.setTextColor(AppResources.getColor(!dark ? R.color.fill_color_333333 : R.color.fill_color_ffffff));
        //loading
        binding.loadingView.setBackgroundResource(dark ? R.drawable.bg_dialog_box_left_dark : R.drawable.bg_dialog_box_left);
    }

    /**
     * The editor, the output area and both buy controls are switched together; enabling also moves
     * the cursor to the end of the text.
     */
    public void setInputEnabled(boolean enabled) {
        binding.inputEdit.setEnabled(enabled);
        binding.scrollOutput.setEnabled(enabled);
        if (enabled) {
            binding.inputEdit.setSelection(binding.inputEdit.getText().length());
        }
        binding.moreDotText.setEnabled(enabled);
        binding.moreDotIcon.setEnabled(enabled);
    }

    public final boolean onBackPressed() {
        // While generating, back and the finish/stop button only stop: the session is closed,
        // input unlocked, the label reset and false returned without leaving. Otherwise exitEditor
        // runs and true is returned.
        if (generating) {
            generating = false;
            setInputEnabled(true);
            binding.finishText.setText(getString(R.string.finish));
            noteViewModel.chatController.closeSession(false);
            return false;
        }
        exitEditor();
        return true;
    }


    public final void exitEditor() {
        noteViewModel.chatController.closeSession(false);
        // AiPanelDialogFragment observes this value and dismisses itself when it turns true.
        noteViewModel.loading.setValue(true);
        taskViewModel.resetMenu();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {

        if (view.getId() == (binding.backIcon.getId())) {
            // 返回
            exitEditor();
        } else if (view.getId() == (binding.finishText.getId())) {
            // Routed through onBackPressed, so the same button stops a running generation or, when
            // idle, exits.
            onBackPressed();
        } else if (view.getId() == (binding.moreDotText.getId()) || view.getId() == (binding.moreDotIcon.getId())) {
            Router.handleAction(requireActivity(), ActionData.newBuilder()
                    .withUrl("myapp://mindmaster.app/buy_ai")
                    .build());
            Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Method", "More");
            Analytics.trackEventPair(getContext(), "S_AI_Buy", "S_Buy_Function", "Note");
        } else if (view.getId() == (binding.scrollOutput.getId())) {
            // Tapping the output area focuses the editor with the cursor at the end.
            binding.inputEdit.requestFocus();
            binding.inputEdit.setSelection(binding.inputEdit.getText().length());
        } else if (view.getId() == (binding.reportContentText.getId())) {
            String canPutStr = binding.inputEdit.getText().toString();
            // With an empty editor nothing is reported; the click is still tracked before
            // returning, as each path here tracks it once.
            if (TextUtils.isEmpty(canPutStr)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Sends the prompt text and the current editor text together, with type 2.
            FlutterHelper.reportAi(requireActivity(), 2, generatedText, canPutStr);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public boolean isModified() {
        return binding.inputEdit.isModified();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GeneratedAiNoteBinding.inflate(inflater, container, false);
        // initViews runs right after inflation because it reads binding.
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Back handling is registered only when the host implements BackPressHost, with this
        // fragment passed as the callback's owner.
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressDispatcher().addCallback(this,
                    new BackPressedCallback() {
                        @Override
                        public boolean handleBackPressed() {
                            return AiNoteFragment.this.onBackPressed();
                        }
                    });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving happens only for a modified editor. With no current page, or no note copied
        // because no topic was selected, the edit is not committed.
        boolean modify = isModified();
        if (modify) {
            BackgroundController document = PageManager.getCurrentPage();
            if (document == null || noteData == null) {
                return;
            }
            // saveNote writes the editor text into noteData before the topic receives it.
            document.getEditor().commitNote(saveNote(PageManager.getCurrentPage()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment pauses.
        ViewUtils.hideSoftInput(binding.inputEdit);
    }

    @Override
    public void onResume() {
        super.onResume();
        noteViewModel.showPointDialog();
    }

    public NoteItem saveNote(BackgroundController document) {
        // Plain editor text is loaded back with the media path and -fontSize, -6 with the default
        // offset.
        noteData.getTextBlock().loadPlainText(new SpannableString(binding.inputEdit.getText()), mediaPath, -fontSize, document, null);
        noteData.release();
        noteData.updateHtml(document);
        // Resets the editor's modified flag after the note is written.
        binding.inputEdit.setModified(false);
        return noteData;
    }

    public void setNoteData(NoteItem note) {
        this.noteData = note;
    }

    public void setMediaPath(String path) {
        this.mediaPath = path;
    }
}
