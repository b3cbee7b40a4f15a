/*
 * Lists AI tool entries that depend on the selected topic of the current page and runs the chosen
 * tool. The adapter keeps a fixed catalog and rebuilds a filtered visible list when the view is
 * created, on menu event 17 and on theme changes. A tap logs an analytics event, checks the
 * network, and then either sends the topic's text through the shared chat controller or opens a
 * screen, dialog or tablet pane. Several tools are gated by isMember, computed from the stored
 * balance at view creation and later from fetched balance results. All three view models are
 * activity-scoped and shared with other panes.
 */
package ai.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.binding.FragmentGeneratedOptionsBinding;
import app.ui.binding.ItemGeneratedOptionsBinding;
import app.member.order.VipLimitChecker;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ai.recognition.AiConfigHelper;
import app.editor.fragment.StyleViewModel;
import app.ai.route.AiRouter;
import app.ai.route.ImageViewModel;
import app.member.api.AiDotFetcher;
import app.theme.ThemeColors;
import app.analytics.Analytics;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.format.types.ElementId;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.util.TokenUtils;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiToolFragment extends BaseFragment2 {
    public FragmentGeneratedOptionsBinding binding;
    /**
     * Created in initView; refreshTools notifies through this field, so it must be assigned before
     * the first refresh.
     */
    public ToolAdapter adapter;
    /**
     * Gate for tool types 0, 1, 3, 8 and 12; while false, those taps open the recharge prompt
     * instead.
     */
    public boolean isMember;
    /**
     * These three are fetched from the activity's store in initPresenter; initData and handleTool
     * read them.
     */
    public AiChatViewModel sessionViewModel;
    public StyleViewModel viewModel;
    public ImageViewModel sharedViewModel;

    /**
     * Back icon handler: resets the shared menu state, then reports the click to the tracking
     * helper.
     */
    @SensorsDataInstrumented
    private void onUpgradeClick(View view) {
        sharedViewModel.resetMenu();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void initView() {
        // The field is assigned before refreshTools runs, because refreshTools notifies through
        // this field and would otherwise find it null.
        adapter = new ToolAdapter();
        adapter.refreshTools();
        binding.optionsList.setAdapter(adapter);
        binding.optionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The title row is only shown on tablets.
        binding.titleLayout.setVisibility(DeviceState.getInstance().isTabletFlag() ? View.VISIBLE : View.GONE);
        binding.backIcon.setOnClickListener(this::onUpgradeClick);
        // Stored balance, 0 when nothing has been saved.
        int dot = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_dot_count_balance", 0);
        // With free quota enabled an active subscription also counts; otherwise only a positive
        // balance does. Example: no subscription and balance 0 give false either way, so gated
        // tools show the recharge prompt.
        if (AiConfigHelper.hasFreeQuota()) {
            isMember = VipLimitChecker.hasSubscription() || dot > 0;
        } else {
            isMember = dot > 0;
        }
    }

    @Override
    public void initData() {
        sharedViewModel.getMenuEvent().observe(this, new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                // Only menu position 17 triggers a rebuild, and the adapter may not exist yet when
                // an event arrives.
                if (menuEvent.getMenuPosition() != 17) {
                    return;
                }
                if (adapter == null)
                    return;
                adapter.refreshTools();
            }
        });
        viewModel.getThemeLive().observe(this, new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape theme) {
                // Rebuilding rebinds every row, and binding reads dark mode, so text and divider
                // colors follow the theme.
                adapter.refreshTools();
            }
        });
        sessionViewModel.feedbackHelper.result.observe(this, new Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult dotResult) {
                // Same rule as in initView, now based on the fetched balance instead of the stored
                // one.
                if (AiConfigHelper.hasFreeQuota()) {
                    isMember = VipLimitChecker.hasSubscription() || dotResult.getBalance() > 0;
                } else {
                    isMember = dotResult.getBalance() > 0;
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // Activity scope: AiToolDialog obtains the same AiChatViewModel and StyleViewModel, so
        // both see one shared state.
        sessionViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentGeneratedOptionsBinding.inflate(inflater, container, false);
        initView();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this pane asks again.
        sessionViewModel.showPointDialog();
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept so onBindViewHolder can reach the row's views without lookups.
         */
        public ItemGeneratedOptionsBinding binding;

        public ToolViewHolder(@NonNull ItemGeneratedOptionsBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }
    }

    /**
     * tools is the full catalog built once in the constructor; visibleTools is the filtered list
     * the RecyclerView shows.
     */
    public class ToolAdapter extends RecyclerView.Adapter<ToolViewHolder> {
        public List<ChatConfig> tools;
        public List<ChatConfig> visibleTools = new ArrayList<>();

        public ToolAdapter() {
            initTools();
        }

        @NonNull
        @Override
        public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ToolViewHolder(ItemGeneratedOptionsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        public void refreshTools() {
            // Cleared first so each refresh starts from an empty list; with no current page the
            // list stays empty and the view is still notified.
            visibleTools.clear();
            BackgroundController page = PageManager.getCurrentPage();
            if (page == null) {
                notifyDataSetChanged();
                return;
            }
            Topic topic = page.getEditor().getCurrentTopic();
            boolean hasSelectedTopic = topic != null;
            String topicTitle = hasSelectedTopic ? topic.getTextHolder().getTextModel().concatText() : "";
            // A topic counts as having content only if its trimmed text is non-empty and differs
            // from its type name.
            boolean hasContent = hasSelectedTopic && !TextUtils.isEmpty(topicTitle.trim()) && !topic.getTypeName().equals(topicTitle);

            // Rows appear in this order: 12, 1, 13, then 2 when the topic has content and an empty
            // note, 3 and 8 when it has content, and 4 last. Example: with no topic selected the
            // list is 12, 1, 13, 4; a titled topic with an empty note yields seven rows.
            addToolOfType(visibleTools, 12);
            addToolOfType(visibleTools, 1);
            addToolOfType(visibleTools, 13);
            if (hasSelectedTopic && hasContent && topic.getNote().isTextEmpty() && !TextUtil.isBlank(topicTitle))
                addToolOfType(visibleTools, 2);
            if (hasSelectedTopic && hasContent) {
                addToolOfType(visibleTools, 3);
                addToolOfType(visibleTools, 8);

            }
            addToolOfType(visibleTools, 4);
            // Notifies through the outer adapter field, which is this same instance once initView
            // has assigned it.
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return visibleTools.size();
        }

        /**
         * Linear scan of the catalog that adds only the first entry of the requested type and
         * returns it, or adds nothing and returns null when none matches; entries with negative
         * types never match.
         */
        public final ChatConfig addToolOfType(List<ChatConfig> outputTools, int category) {
            for (ChatConfig tool : tools) {
                if (tool.type > -1 && tool.type == category) {
                    outputTools.add(tool);
                    return tool;
                }
            }
            return null;
        }

        public final void initTools() {
            tools = new ArrayList<>();
            // Only the tip_ai_paint entry passes a drawable as its middle argument; every other
            // entry passes 0.
            tools.add(new ChatConfig(R.string.tip_generated_intelligent_lenovo, 0, 0));
            tools.add(new ChatConfig(R.string.tip_generated_one_click, 0, 1));
            tools.add(new ChatConfig(R.string.tip_generated_note, 0, 2));
            tools.add(new ChatConfig(R.string.tip_generated_polish, 0, 3));
            tools.add(new ChatConfig(R.string.tip_generated_translate, 0, 4));
            tools.add(new ChatConfig(R.string.tip_generated_brainstorm, 0, 6));
            tools.add(new ChatConfig(R.string.tip_generated_swot, 0, 7));
            tools.add(new ChatConfig(R.string.tip_generated_streamline, 0, 8));
            tools.add(new ChatConfig(R.string.tip_ai_intelligent_assistant, 0, 12));
            tools.add(new ChatConfig(R.string.tip_ai_paint, R.drawable.vector_subscript_new, 13));
        }

        @Override
        public void onBindViewHolder(@NonNull ToolViewHolder holder, int i) {
            // Uses the holder's layout position rather than the passed index for both the lookup
            // and the last-row check.
            int position = holder.getLayoutPosition();
            ChatConfig config = visibleTools.get(position);
            holder.binding.optionsNameText.setText(holder.itemView.getContext().getString(config.titleRes));
            // The last row hides its divider so the list has no trailing line.
            holder.binding.dividerLine.setVisibility(position == (visibleTools.size() - 1) ? View.GONE : View.VISIBLE);
            holder.binding.markIcon.setVisibility(config.iconRes != 0 ? View.VISIBLE : View.GONE);
            holder.binding.optionsNameText.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_333333));
            holder.binding.dividerLine.setBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_5b5b5b : R.color.fill_color_e6e6e6));
            // The listener captures this row's config, so rebinding the holder replaces it with
            // the current entry.
            holder.itemView.setOnClickListener(v -> {
                handleTool(config);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            if (config.iconRes != 0) {
                holder.binding.markIcon.setImageResource(config.iconRes);
            }
        }
    }

    /**
     * The event is logged before the network check, so offline taps are still counted. Returning
     * early for no network, no page or a non-member leaves stopEnabled unchanged; every other
     * path, including types with no branch, sets it to true at the end.
     */
    public final void handleTool(ChatConfig config) {
        int i = config.type;
        trackToolSelected(i);
        if (!TokenUtils.isNetworkAvailable(getContext())) {
            showToastMessage(getString(R.string.tip_check_network));
            return;
        }
        sharedViewModel.resetMenu();
        BackgroundController page = PageManager.getCurrentPage();
        if (page == null) {
            return;
        }
        Topic topic = page.getEditor().getCurrentTopic();
        boolean hasSelectedTopic = topic != null;
        String topicText = hasSelectedTopic ? topic.getTextHolder().getTextModel().concatText() : "";
        // Same content rule as refreshTools, evaluated again at tap time because the selection may
        // have changed.
        boolean hasTopicText = hasSelectedTopic && !TextUtils.isEmpty(topicText.trim()) && !topic.getTypeName().equals(topicText);
        // Types 0 and 1 share one path: gated first, then with topic text the request is sent at
        // once with 21 for type 0 and 20 for type 1; without text type 0 opens a screen or tablet
        // pane 18, and type 1 opens a dialog.
        if (i == 0 || i == 1) {
            if (!isMember) {
                AiRouter.showRechargeDot(getChildFragmentManager(), config.type);
                return;
            }
            if (hasTopicText) {
                viewModel.applyLayoutState(2);
                // The ancestor path becomes the focus text when it is not blank; otherwise the
                // topic's own text is used.
                String topicParents = buildTopicPath(topic);
                String focusText = TextUtil.isBlank(topicParents) ? topicText : topicParents;
                sessionViewModel.chatController.sendText(focusText, topicText, i == 0 ? 21 : 20, null, true, false);
            } else {
                if (i == 0) {
                    if (DeviceState.getInstance().isTabletFlag()) {
                        sharedViewModel.navigateTo(18);
                    } else {
                        AiRouter.openGeneratedText0((EDBaseActivity) getActivity());
                    }
                } else {
                    AiRouter.showGeneratedTextDialog(getChildFragmentManager(), config.type);
                }
            }
        } else if (i == 2) {
            // Types 2, 4, 5 and 13 are not gated by isMember.
            AiRouter.openGeneratedText2((EDBaseActivity) getActivity());
        } else if (i == 5) {
            AiRouter.openGeneratedText5((EDBaseActivity) getActivity());
        } else if (i == 3) {
            if (!isMember) {
                AiRouter.showRechargeDot(getChildFragmentManager(), config.type);
                return;
            }
            viewModel.applyLayoutState(2);
            sessionViewModel.sendTypeThree();
        } else if (i == 8) {
            if (!isMember) {
                AiRouter.showRechargeDot(getChildFragmentManager(), config.type);
                return;
            }
            viewModel.applyLayoutState(2);
            sessionViewModel.sendTypeEight();
        } else if (i == 4) {
            // Tablets navigate within the shared view model; phones open a separate screen.
            if (DeviceState.getInstance().isTabletFlag()) {
                sharedViewModel.navigateTo(19);
            } else {
                AiRouter.openGeneratedText4((EDBaseActivity) getActivity());
            }
        } else if (i == 12) {
            if (!isMember) {
                AiRouter.showRechargeDot(getChildFragmentManager(), config.type);
                return;
            }
            // Type 12 sends like type 0 when the topic has text, otherwise it opens its own
            // screen.
            if (hasTopicText) {
                viewModel.applyLayoutState(2);
                String topicParents = buildTopicPath(topic);
                String focusText = TextUtil.isBlank(topicParents) ? topicText : topicParents;
                sessionViewModel.chatController.sendText(focusText, topicText, 21, null, true, false);
            } else {
                AiRouter.openGeneratedText12(getActivity());
            }
        } else if (i == 13) {
            if (DeviceState.getInstance().isTabletFlag()) {
                Map<String, String> map = new HashMap<>();
                map.put("route", "/aiDraw/home");
                sharedViewModel.navigateWithExtras(22, map);
            } else {
                AiRouter.openAiDraw(getActivity(), "/aiDraw/home");
            }
        }
        sessionViewModel.stopEnabled.setValue(true);
    }

    public final void trackToolSelected(int type) {
        // Logs one event labelled by type; types without a branch, such as 6 and 7, log nothing.
        if (type == 0) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "GPT");
        } else if (type == 1) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "OneClick");
        } else if (type == 2) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "Note");
        } else if (type == 3) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "Polish");
        } else if (type == 8) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "Concise");
        } else if (type == 4) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "Translate");
        } else if (type == 5) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "Tarot");
        } else if (type == 12) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "Chat");
        } else if (type == 13) {
            Analytics.trackEventPair(getContext(), "S_Add_GPT", "S_GPT_Type", "Aidraw");
        }
    }

    /**
     * Joins the collected texts, ordered root first and the topic last. With more than two entries
     * all but the last are joined with "、"; otherwise the topic's own text is returned. Example:
     * [Plan, Q1, Budget] gives "Plan、Q1", while [Plan, Budget] gives "Budget".
     */
    public final String buildTopicPath(Topic topic) {
        String topicPathText = topic.getTextHolder().getTextModel().concatText();
        List<String> arr = new ArrayList<>();
        collectAncestors(arr, topic);
        if (arr.size() > 2) {
            topicPathText = "";
            // j stops before the last entry, and no separator follows the second-to-last one.
            for (int j = 0; j < arr.size() - 1; j++) {
                topicPathText += arr.get(j);
                if (j != arr.size() - 2) {
                    topicPathText += "、";
                }
            }
        }
        return topicPathText;
    }

    /**
     * Walks upward and inserts each text at index 0, so the list ends root first; shapes whose
     * text equals their type name are skipped, and recursion stops at a null shape.
     */
    public final void collectAncestors(List<String> result, MindShape shape) {
        if (shape == null) {
            return;
        }
        if (!shape.getTypeName().equals(shape.getTextHolder().getTextModel().concatText())) {
            result.add(0, shape.getTextHolder().getTextModel().concatText());
        }
        // Floating, callout and summary shapes continue from the document's root topic instead of
        // a parent; all other shapes continue from their super topic.
        collectAncestors(result, shape.getShapeType() == ElementId.ID4_Floating || shape.getShapeType() == ElementId.ID4_Callout || shape.getShapeType() == ElementId.ID4_SummaryTopic ? shape.getDocument().getRootTopic() : shape.getSuperTopic());
    }
}
