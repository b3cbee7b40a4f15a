package app.color.background;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import ai.chat.ui.AiChatViewModel;
import app.member.api.AiDotFetcher;
import app.theme.ThemeColors;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseFragment2, which supplies the title field, postTask and the initPresenter and
 * initData hooks overridden here.
 */
public class InsertCommonFragment extends BaseFragment2 {

    /**
     * Inflated root kept across onCreateView calls, so the view hierarchy is not inflated again
     * when the fragment's view is recreated; it is detached from any old parent before reuse.
     */
    public View rootView10;
    /**
     * darkMode selects icons and colors in both adapters; memberFlag is true when the AI balance
     * is at least 50; each pendingLimitTip flag is raised by clicking function type 10, 11 or 12
     * and is checked in onResume to rebind that row.
     */
    public boolean darkMode, memberFlag, pendingLimitTip10, pendingLimitTip11, pendingLimitTip12;
    public RecyclerView commonRecycler, functionRecycler;
    public CommonInsertAdapter commonAdapter;
    /**
     * Grid items keyed 0 to 7 by type; because the keys run without gaps from 0, valueAt(position)
     * in CommonInsertAdapter returns the item whose key equals the position, e.g. valueAt(3) is
     * the item keyed 3.
     */
    public final SparseArray<InsertItem> commonItems = new SparseArray<>();
    public FunctionInsertAdapter functionAdapter;
    /**
     * Rows of the function list, filled by itemDiffer.loadItems in populateItems;
     * FunctionInsertAdapter indexes it directly by adapter position.
     */
    public final List<InsertItem> functionItems = new ArrayList<>();
    /**
     * Fills functionItems and finds the row index used when the border value changes; a result of
     * -1 means no row is notified.
     */
    public final ThemeListLoader itemDiffer = new TipItemLoader();
    public int todoLimit, calendarLimit;
    public StyleViewModel styleViewModel;
    public AiChatViewModel aiChatViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets up the density and screen helpers with the attaching context before any view is
        // built.
        DensityUtils.init(context);
        ScreenUtils.init(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // title is inherited from BaseFragment2 and is set to the R.string.layout text.
        title = getString(R.string.layout);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An earlier root is reused; otherwise a new one is inflated without attaching, because
        // the framework attaches the view this method returns.
        View cachedView = rootView10;
        if (cachedView != null) {
            // Reuse the previously inflated view after detaching it from its old parent
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                // A view can have only one parent, so returning it while it is still attached
                // elsewhere would make the framework's addView throw.
                parent.removeView(rootView10);
            }
        } else {
            rootView10 = inflater.inflate(R.layout.fragment_insert_common, container, false);
        }

        // Rebuilds the item collections on every view creation, so the adapters created below
        // start from fresh InsertItem objects whose enabled and locked flags are false until
        // updateItemStates runs.
        populateItems();

        commonRecycler = (RecyclerView) rootView10.findViewById(R.id.recyclerview_insert_common);
        commonAdapter = new CommonInsertAdapter();
        commonRecycler.setAdapter(commonAdapter);
        // Four columns, so the eight grid items fill two rows.
        commonRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 4));

        functionRecycler = (RecyclerView) rootView10.findViewById(R.id.recyclerview_insert_common_function);
        functionAdapter = new FunctionInsertAdapter();
        functionRecycler.setAdapter(functionAdapter);
        functionRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));

        return rootView10;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one pending flag is handled per resume, checked in the order 10, 11, 12; type 10
        // rebinds whatever the subscription, while 11 and 12 rebind only when the stored
        // subscription value is 0 or less.
        if (pendingLimitTip10) {
            FunctionInsertAdapter adapter = functionAdapter;
            if (adapter != null) {
                // refreshType notifies every row of that type without a payload, so bindBadge
                // reruns with the current subscription and limit values.
                adapter.refreshType(10);
            }
        } else if (pendingLimitTip11) {
            if (((Integer) PrefsUtils.getDefaultValue(getContext(), "subscription", 0)).intValue() <= 0) {
                FunctionInsertAdapter adapter = functionAdapter;
                if (adapter != null) {
                    adapter.refreshType(11);
                }
            }
        } else if (pendingLimitTip12 && ((Integer) PrefsUtils.getDefaultValue(getContext(), "subscription", 0)).intValue() <= 0) {
            FunctionInsertAdapter adapter = functionAdapter;
            if (adapter != null) {
                adapter.refreshType(12);
            }
        }
        aiChatViewModel.refresh();
    }

    @Override
    public void initPresenter() {
        // Both view models are scoped to the activity, so these are the same instances that other
        // fragments of that activity get from ViewModelProvider.
        styleViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        aiChatViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
    }

    @Override
    public void initData() {
        styleViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean triggered) {
                // The visibility value becomes darkMode only while ThemeColors.isDarkModeEnabled()
                // is true; otherwise the change is ignored and darkMode keeps its last value.
                if (!ThemeColors.isDarkModeEnabled()) return;
                final boolean newMode = triggered;
                darkMode = newMode;
                if (commonAdapter != null)
                    commonAdapter.notifyItemRangeChanged(0, commonAdapter.getItemCount(), 1);
                if (functionAdapter != null)
                    functionAdapter.notifyItemRangeChanged(0, functionAdapter.getItemCount(), 1);
                // The function list's background follows darkMode here, while grid rows switch
                // their own icon backgrounds inside the adapter.
                functionRecycler.setBackgroundResource(darkMode ? R.drawable.bg_insert_function_dark : R.drawable.bg_insert_function);
            }
        });

        styleViewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape mindmap1) {
                // A null shape means nothing is selected, which disables every grid item.
                updateItemStates(mindmap1);
            }
        });

        styleViewModel.getBorderLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean boundary) {
                // true is notified as an inserted row and false as a removed row at the found
                // index; -1 from findIndex skips notification.
                final int index = itemDiffer.findIndex(functionItems, boundary);
                if (index == -1) return;
                final boolean isBound = boundary;
                if (isBound) functionAdapter.notifyItemInserted(index);
                else functionAdapter.notifyItemRemoved(index);
            }
        });

        // Registered with the fragment itself rather than the view lifecycle owner; a balance of
        // 50 or more sets memberFlag, e.g. 49 gives false and 50 gives true.
        aiChatViewModel.feedbackHelper.result.observe(this, new Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult result) {
                memberFlag = result.getBalance() >= 50;
            }
        });

        // Any subscription change rebinds both lists in full, so vip badges and filters are
        // recomputed from the stored subscription value.
        app.livedata.LiveDataBus.getInstance().getChannel("bus_key_subscription_change").observe(getViewLifecycleOwner(), payload -> refreshAdapters(payload));

        app.livedata.LiveDataBus.getInstance().getOrCreateChannel("bus_key_layout_change", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer layout) {
                // The update goes through postTask and reads the current page only when it runs;
                // with no current page nothing changes.
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundController document = PageManager.getCurrentPage();
                        if (document == null) {
                            return;
                        }
                        // The selected shape may be null, which takes the blank-selection branch
                        // of updateItemStates.
                        updateItemStates(document.getPage().getSelectedShape());
                    }
                });
            }
        });
    }

    /**
     * The payload is not read; every row of both adapters gets a full bind.
     */
    private void refreshAdapters(Object payload) {
        commonAdapter.notifyDataSetChanged();
        functionAdapter.notifyDataSetChanged();
    }

    /**
     * Maps an item type to an ADD analytics event; types without a case, such as 10, 11, 12, 15 or
     * 20, record nothing.
     */
    public final void reportInsertClick(final int id) {
        switch (id) {
            case 0:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_SUMMARY);
                break;
            case 1:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_RELATIONSHIP);
                break;
            case 2:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_CALLOUT);
                break;
            case 3:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_BOUNDARY);
                break;
            case 4:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_NOTE);
                break;
            case 5:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_COMMENT);
                break;
            case 6:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_ATTACHMENT);
                break;
            case 7:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_HYPERLINK);
                break;
            case 13:
                if (todoLimit <= 0) return;
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_TODO);
                break;
            case 14:
                if (calendarLimit <= 0) return;
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_REMIND);
                break;
            case 19:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_GENERATED_TEXT);
                // Type 19 is the only type that also sends a second event with its own name and
                // property.
                Analytics.trackEventPairNoContext("S_Add_GPT", "S_GPT_Method", "Add");
                break;
        }
    }

    /**
     * Sets enabled and locked on the eight grid items and the two limits from the selected shape,
     * then partially rebinds both lists; populateItems must have filled keys 0 to 7 first, since
     * SparseArray.get returns null for a missing key.
     */
    public final void updateItemStates(@Nullable DiagramShape shape) {
        if (shape != null) { // Node selection
            // Every grid item starts enabled for a selected shape; the topic checks below then
            // disable some of them.
            commonItems.get(0).setEnabled(true);
            commonItems.get(1).setEnabled(true);
            commonItems.get(2).setEnabled(true);
            commonItems.get(3).setEnabled(true);
            commonItems.get(4).setEnabled(true);
            commonItems.get(5).setEnabled(true);
            commonItems.get(6).setEnabled(true);
            // Item 6 is locked in both branches, so its vip badge depends only on the stored
            // subscription value.
            commonItems.get(6).setLocked(true);
            commonItems.get(7).setEnabled(true);

            // Both limits start at 1 and are lowered by the topic checks below.
            todoLimit = 1;
            calendarLimit = 1;

            // When asListener returns null the grid items stay enabled but both limits drop to 0.
            final Topic current = shape.asListener();
            if (current != null) {
                if (!current.canFloat()) {
                    commonItems.get(2).setEnabled(false);
                }

                // Items 3 and 0 need isFreeLayoutRoot() to be true; e.g. a topic where it is false
                // and canFloat() is true leaves items 1, 2, 4, 5, 6 and 7 enabled.
                if (!current.isFreeLayoutRoot()) {
                    commonItems.get(3).setEnabled(false);
                    commonItems.get(0).setEnabled(false);
                }

                if (current.childIds() != null) {
                    todoLimit = 0;
                    calendarLimit = 0;
                } else if (current.ensureTextHolder().blocksReminder()) {
                    calendarLimit = 0;
                }
            } else {
                todoLimit = 0;
                calendarLimit = 0;
            }
        } else { // Blank selection
            // With nothing selected every grid item is disabled and both limits are 0, so types 13
            // and 14 show their filter overlay.
            commonItems.get(0).setEnabled(false);
            commonItems.get(1).setEnabled(false);
            commonItems.get(2).setEnabled(false);
            commonItems.get(3).setEnabled(false);
            commonItems.get(4).setEnabled(false);
            commonItems.get(5).setEnabled(false);
            commonItems.get(6).setEnabled(false);
            commonItems.get(6).setLocked(true);
            commonItems.get(7).setEnabled(false);

            todoLimit = 0;
            calendarLimit = 0;
        }

        if (commonAdapter != null)
            commonAdapter.notifyItemRangeChanged(0, commonAdapter.getItemCount(), Boolean.TRUE);

        if (functionAdapter != null)
            functionAdapter.notifyItemRangeChanged(0, functionAdapter.getItemCount(), Boolean.TRUE);
    }

    /**
     * Clears and refills the grid map with eight items whose key and type are the same number,
     * then has itemDiffer fill the function list; runs from onCreateView on each view creation.
     */
    public final void populateItems() {
        commonItems.clear();
        commonItems.put(0, new InsertItem(
                R.drawable.vector_common_summary, R.drawable.vector_common_summary_dark,
                getString(R.string.tip_summary),
                0
        ));
        commonItems.put(1, new InsertItem(
                R.drawable.vector_common_relationship, R.drawable.vector_common_relationship_dark,
                getString(R.string.tip_relation),
                1
        ));
        commonItems.put(2, new InsertItem(
                R.drawable.vector_common_callout, R.drawable.vector_common_callout_dark,
                getString(R.string.callout),
                2
        ));
        commonItems.put(3, new InsertItem(
                R.drawable.vector_common_boundary, R.drawable.vector_common_boundary_dark,
                getString(R.string.tip_boundary),
                3
        ));
        commonItems.put(4, new InsertItem(
                R.drawable.vector_common_note, R.drawable.vector_common_note_dark,
                getString(R.string.tip_note),
                4
        ));
        commonItems.put(5, new InsertItem(
                R.drawable.vector_common_comment, R.drawable.vector_common_comment_dark,
                getString(R.string.tip_comment),
                5
        ));
        commonItems.put(6, new InsertItem(
                R.drawable.vector_common_attachment, R.drawable.vector_common_attachment_dark,
                getString(R.string.tip_attachment),
                6
        ));
        commonItems.put(7, new InsertItem(
                R.drawable.vector_common_hyperlink, R.drawable.vector_common_hyperlink_dark,
                getString(R.string.tip_hyperlink),
                7
        ));

        // requireContext() throws when the fragment is not attached, so this must run while
        // attached, as it does from onCreateView.
        itemDiffer.loadItems(functionItems, requireContext());
    }

    /**
     * One insert action: light and dark icon resources, label, the type number passed to
     * reportInsertClick and the insert bus, and the enabled and locked flags read by
     * CommonHolder.bindState.
     */
    public static class InsertItem {
        public boolean enabled = false;
        public boolean locked = false;
        public int icon;
        public int darkIcon;
        public String text;
        public int type;

        public InsertItem(int icon, int darkIcon, String text, int type) {
            this.icon = icon;
            this.darkIcon = darkIcon;
            this.text = text;
            this.type = type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }
    }

    /**
     * Binds functionItems rows; the full bind sets icon, text and divider, while the payload bind
     * only reapplies colors and the badge.
     */
    public class FunctionInsertAdapter extends RecyclerView.Adapter<FunctionInsertAdapter.FunctionHolder> {
        @Override
        public int getItemCount() {
            return functionItems.size();
        }

        /**
         * Linear scan that notifies each row of the given type without a payload, so matching rows
         * take the full bind.
         */
        public void refreshType(int type) {
            for (int index = 0; index < functionItems.size(); index++) {
                if (functionItems.get(index).type == type) {
                    notifyItemChanged(index);
                }
            }
        }

        @Override
        public void onBindViewHolder(FunctionHolder holder, int position) {
            InsertItem item = functionItems.get(position);
            // Function rows always load the light icon; darkMode changes only the tint.
            ImageLoader.load(holder.itemView.getContext(), item.icon, holder.icon);
            holder.title.setText(item.text);
            // The divider is hidden on the last row, e.g. with 5 rows only position 4 has none.
            holder.line.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            holder.bindBadge(item.type);
            int type = functionItems.get(position).type;
            // Types 19 and 20 get color 0 instead of the grey theme tint, so their icons keep
            // their own colors.
            if (type != 19 && functionItems.get(position).type != 20) {
                holder.icon.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
            } else {
                holder.icon.setColorFilter(0);
            }
            holder.title.setTextColor(AppController.getColorCompat(!darkMode ? R.color.fill_color_333333 : R.color.fill_color_bdbdbd));
            holder.line.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_2e2e2e : R.color.fill_color_eceded));
            // The filter overlay color follows darkMode here; its visibility is set in bindBadge.
            holder.filter.setBackgroundColor(Color.parseColor(darkMode ? "#B2282828" : "#b2f9f9f9"));
        }

        @Override
        public void onBindViewHolder(FunctionHolder holder, int position, List<Object> payloads) {
            // An empty payload list reaches the two-argument method through the base class, giving
            // a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            // Repeats the color steps of the full bind and then bindBadge, without reloading the
            // icon or the text.
            int type = functionItems.get(position).type;
            if (type != 19 && functionItems.get(position).type != 20) {
                holder.icon.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
            } else {
                holder.icon.setColorFilter(0);
            }
            holder.title.setTextColor(AppController.getColorCompat(!darkMode ? R.color.fill_color_333333 : R.color.fill_color_bdbdbd));
            holder.line.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_2e2e2e : R.color.fill_color_eceded));
            holder.filter.setBackgroundColor(Color.parseColor(darkMode ? "#B2282828" : "#b2f9f9f9"));
            holder.bindBadge(functionItems.get(position).type);
        }

        @Override
        public FunctionHolder onCreateViewHolder(ViewGroup group, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches holder views itself.
            View view = LayoutInflater.from(group.getContext())
                    .inflate(R.layout.item_insert_common_function, group, false);
            return new FunctionHolder(view);
        }

        public class FunctionHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView icon;
            public TextView title;
            public AppCompatImageView badge;
            public View line;
            public View filter;

            public FunctionHolder(View view) {
                super(view);
                icon = (AppCompatImageView) view.findViewById(R.id.iv_insert_common_function);
                title = (TextView) view.findViewById(R.id.tv_insert_common_function);
                badge = (AppCompatImageView) view.findViewById(R.id.iv_subscript);
                line = view.findViewById(R.id.view_common_line);
                filter = view.findViewById(R.id.view_filter);
                // The listener is set once per holder and looks the row up at click time, since a
                // recycled holder is rebound to other positions.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // When isFastClick() returns true the click is only passed to the tracking
                        // helper; every exit path calls trackViewOnClick.
                        if (TimeUtils.isFastClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Uses the adapter position, so the type matches the row in functionItems.
                        int position = FunctionHolder.this.getAdapterPosition();
                        // NO_POSITION means the holder has no current row in the adapter, so the
                        // click is dropped.
                        if (position == RecyclerView.NO_POSITION) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        int type = functionItems.get(position).type;
                        reportInsertClick(type);
                        // Types 10, 11 and 12 raise their pending flag so onResume rebinds that
                        // row when the fragment resumes.
                        if (type == 10) {
                            pendingLimitTip10 = true;
                        } else if (type == 11) {
                            pendingLimitTip11 = true;
                        } else if (type == 12) {
                            pendingLimitTip12 = true;
                        }
                        // Posts on the same channel the grid uses, so a listener tells the two
                        // lists apart only by the type number.
                        app.livedata.LiveDataBus.getInstance().getChannel("bus_key_insert_other").setValue(type);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            /**
             * Types 19 and 20 always show a fixed badge and return early, before the subscription
             * and limit lookup. The filter is hidden first and shown only for types 13 and 14.
             */
            public void bindBadge(int type) {
                // defaultLimit is the fallback when the limit key has no stored value; it stays 0
                // unless type 13, 14 or 15 sets it.
                int defaultLimit = 0;
                filter.setVisibility(View.GONE);
                if (type == 19) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setImageResource(R.drawable.icon_subscript_hot);
                    return;
                }
                if (type == 20) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setImageResource(R.drawable.vector_subscript_new);
                    return;
                }
                int subscription = (Integer) PrefsUtils.getDefaultValue(itemView.getContext(), "subscription", 0);
                // For any type other than 19 and 20, a positive subscription hides the badge here
                // and no later step shows it again; the image is still chosen below.
                badge.setVisibility(subscription > 0 ? View.GONE : View.VISIBLE);
                String limitKey;
                switch (type) {
                    case 10:
                        if (subscription > 0) {
                            badge.setVisibility(View.GONE);
                        } else {
                            badge.setImageResource(R.drawable.vector_subscript_vip);
                            badge.setVisibility(View.VISIBLE);
                        }
                        filter.setVisibility(View.GONE);
                        // Types 10, 11, 12 and any type without a case share the "default_limit"
                        // key with a fallback of 0.
                        limitKey = "default_limit";
                        break;
                    case 11:
                    case 12:
                        badge.setVisibility(subscription > 0 ? View.GONE : View.VISIBLE);
                        filter.setVisibility(View.GONE);
                        limitKey = "default_limit";
                        break;
                    case 13:
                        filter.setVisibility(todoLimit == 1 ? View.GONE : View.VISIBLE);
                        limitKey = "todo_set_limit";
                        defaultLimit = 3;
                        break;
                    case 14:
                        filter.setVisibility(calendarLimit == 1 ? View.GONE : View.VISIBLE);
                        limitKey = "calendar_remind_limit";
                        defaultLimit = 3;
                        break;
                    case 15:
                        defaultLimit = 10;
                        limitKey = "stylus_recog_limit";
                        break;
                    default:
                        limitKey = "default_limit";
                        break;
                }
                int remaining = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), limitKey, defaultLimit);
                // With simple badges only two images are used: a count above 0 shows the new
                // badge, and 0 or less the vip badge.
                if (DeviceState.getInstance().useSimpleBadges()) {
                    if (remaining > 0) {
                        badge.setImageResource(R.drawable.vector_subscript_new);
                    } else {
                        badge.setImageResource(R.drawable.vector_subscript_vip);
                    }
                } else {
                    // Types 11 and 12 use only the limit-free or vip image and return before the
                    // count ladder.
                    if (type == 12 || type == 11) {
                        badge.setImageResource(remaining > 0 ? R.drawable.vector_subscript_limit_free : R.drawable.vector_subscript_vip);
                        return;
                    }
                    // Count ladder: 6 or more gives the ten image, 4 or 5 the five image, 3, 2 and
                    // 1 their own images, 0 or less the vip image; e.g. type 15 with no stored
                    // "stylus_recog_limit" gives 10 and the ten image.
                    if (remaining > 5) {
                        badge.setImageResource(R.drawable.vector_subscript_ten_limit);
                    } else if (remaining > 3) {
                        badge.setImageResource(R.drawable.vector_subscript_five_limit);
                    } else if (remaining == 1) {
                        badge.setImageResource(R.drawable.vector_subscript_one_left);
                    } else if (remaining == 2) {
                        badge.setImageResource(R.drawable.vector_subscript_two_left);
                    } else if (remaining == 3) {
                        badge.setImageResource(R.drawable.vector_subscript_three_limit);
                    } else {
                        badge.setImageResource(R.drawable.vector_subscript_vip);
                    }
                }
            }
        }
    }

    /**
     * Binds the eight grid items by position through valueAt; the payload bind reloads only the
     * themed icon and its background, and both paths end in bindState.
     */
    public class CommonInsertAdapter extends RecyclerView.Adapter<CommonInsertAdapter.CommonHolder> {
        @Override
        public int getItemCount() {
            return commonItems.size();
        }

        @Override
        public void onBindViewHolder(CommonHolder holder, int position) {
            InsertItem item = commonItems.valueAt(position);
            // Grid icons switch between the light and dark drawable with darkMode, unlike function
            // rows, which tint one drawable.
            ImageLoader.load(holder.itemView.getContext(), darkMode ? item.darkIcon : item.icon, holder.icon);
            holder.title.setText(item.text);
            holder.icon.setBackgroundResource(darkMode ? R.drawable.bg_insert_common_dark : R.drawable.bg_insert_common);
            holder.bindState(item);
        }

        @Override
        public void onBindViewHolder(CommonHolder holder, int position, List<Object> payloads) {
            InsertItem item = commonItems.valueAt(position);
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                ImageLoader.load(holder.itemView.getContext(), darkMode ? item.darkIcon : item.icon, holder.icon);
                holder.icon.setBackgroundResource(darkMode ? R.drawable.bg_insert_common_dark
                        : R.drawable.bg_insert_common);
            }
            // bindState runs after either path, so the enabled, disabled and lock styling is
            // reapplied on every rebind.
            holder.bindState(item);
        }

        @Override
        public CommonHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_insert_other, group, false);
            return new CommonHolder(view);
        }

        public class CommonHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView icon;
            public TextView title;
            public AppCompatImageView vipBadge;

            public CommonHolder(View view) {
                super(view);
                icon = (AppCompatImageView) view.findViewById(R.id.iv_insert_other);
                title = (TextView) view.findViewById(R.id.tv_insert_other);
                vipBadge = (AppCompatImageView) view.findViewById(R.id.iv_insert_vip);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (TimeUtils.isFastClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Looks the item up by layout position and reports its type, which equals
                        // its key 0 to 7.
                        InsertItem item = commonItems.valueAt(CommonHolder.this.getLayoutPosition());
                        reportInsertClick(item.type);
                        app.livedata.LiveDataBus.getInstance().getChannel("bus_key_insert_other").setValue(item.type);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            /**
             * Enabled items get the normal text color and no icon filter; disabled ones get muted
             * text, a translucent icon filter and a disabled item view, so their clicks do not
             * reach onClick.
             */
            public void bindState(InsertItem item) {
                if (item.isEnabled()) {
                    title.setTextColor(AppController.getColorCompat(!darkMode ? R.color.fill_color_333333 : R.color.white_alpha_70));
                    icon.setColorFilter(null);
                    itemView.setEnabled(true);
                } else {
                    title.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_656565 : R.color.fill_color_c1c1c1));
                    icon.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_222222_alpha_69 : R.color.white_alpha_70));
                    itemView.setEnabled(false);
                }
                // Only locked items read the subscription value, and a value above 0 hides the vip
                // badge; item 6 is one, since updateItemStates locks it in both branches.
                if (item.locked) {
                    int subscription = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
                    vipBadge.setVisibility(subscription > 0 ? View.GONE : View.VISIBLE);
                } else {
                    vipBadge.setVisibility(View.GONE);
                }
            }
        }
    }
}
