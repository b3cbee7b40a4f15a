/*
 * Shows a grid of layout icons for the selected topic, or for the map's main idea, and applies the
 * icon the user taps as that topic's layout. refreshLayouts is the single rebuild path. It fills
 * layoutModes, derives layoutPositions (one drawable id per mode that has an icon), sets
 * selectedIndex to the current layout and refreshes the adapter. It runs from the theme and
 * visibility observers, from the shape type bus channel and after a layout change emits its shape.
 * A separate menu event observer recomputes itemSize from the content width, and the adapter uses
 * it for each cell's size. modeForIcon maps a tapped grid position back to its mode because the
 * two lists may differ in length.
 */
package app.ai.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.icons.ThemeManager;
import androidx.lifecycle.Observer;
import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MapLayout;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import io.reactivex.rxjava3.disposables.Disposable;
import app.theme.ThemeColors;
import app.ui.binding.PageLayoutFragmentBinding;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LayoutPickerFragment extends ThemeAwareFragment implements View.OnClickListener {

    /**
     * Index into layoutPositions of the current layout, with -1 meaning no icon matches.
     */
    public int selectedIndex = -1;
    /**
     * pageWidth and pageHeight hold the last content size seen; itemSize is the cell width derived
     * from them.
     */
    public int pageWidth, pageHeight, itemSize;
    public GridLayoutManager layoutManager;
    /**
     * Columns of the grid; also the divisor in the itemSize formula and the count of cells treated
     * as the first row.
     */
    public int spanCount = 4;


    public static LayoutPickerFragment newInstance() {

        Bundle args = new Bundle();

        LayoutPickerFragment fragment = new LayoutPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * layoutModes holds every mode offered for the topic. layoutPositions holds drawable ids only
     * for those modes with an icon, so its indices can lag behind layoutModes.
     */
    public final Vector<LayoutMode> layoutModes = new Vector<>();
    public final List<Integer> layoutPositions = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = AppController.getLocalizedString(R.string.layout);
    }

    public PageLayoutFragmentBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is created here, and refreshLayouts creates it again if it is still null.
        binding = PageLayoutFragmentBinding.inflate(inflater, container, false);
        binding.ivBack.setOnClickListener(this);
        adapter = new LayoutAdapter();
        binding.recyclerviewLayout.setAdapter(adapter);
        layoutManager = new GridLayoutManager(requireContext(), spanCount);
        binding.recyclerviewLayout.setLayoutManager(layoutManager);
        return binding.getRoot();
    }

    public final void refreshLayouts(DiagramShape currentShape) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) {
            return;
        }
        DiagramPage slotPage = currentPage.getEditor().getActiveMap();
        Topic rootIdea = null;
        // With no shape, or a shape whose asListener gives null, the map's main idea is used as
        // the topic.
        if (currentShape == null || currentShape.asListener() == null) {
            rootIdea = slotPage.findMainIdea();
        } else {
            rootIdea = currentShape.asListener();
        }
        layoutModes.clear();
        // With no topic at all, every supported layout is offered and nothing can be selected.
        if (rootIdea != null) {
            rootIdea.collectLayoutModes(layoutModes);
        } else {
            layoutModes.addAll(MapLayout.supportedLayouts);
        }
        layoutPositions.clear();
        int tempSlot = -1;
        // Modes whose icon lookup gives -1 are skipped. When several modes equal the topic's
        // layout, the last one with an icon becomes the selection.
        for (int i = 0; i < layoutModes.size(); i++) {
            int layoutResId = ThemeManager.getVectorIcon(layoutModes.get(i));
            if (layoutResId != -1) {
                layoutPositions.add(layoutResId);
                if (rootIdea != null && layoutModes.get(i) == rootIdea.getLayout()) {
                    tempSlot = layoutPositions.size() - 1;
                }
            }
        }
        if (adapter == null) {
            adapter = new LayoutAdapter();
            binding.recyclerviewLayout.setAdapter(adapter);
        }
        selectedIndex = tempSlot;
        adapter.notifyDataSetChanged();

        // An unmatched selection falls back to the first icon. Example: three icons with
        // selectedIndex -1 give index 0, so the first icon's id is passed on; an empty list passes
        // nothing.
        int adjustedIndex = selectedIndex <= -1 ? 0 : selectedIndex;
        if (layoutPositions.size() > adjustedIndex) {
            canvasViewModel.setMenuWidth(layoutPositions.get(selectedIndex > -1 ? selectedIndex : 0));
        }
    }

    @Override
    public void onDarkModeChanged() {

    }

    @Override
    public void initData() {
        super.initData();
        // Theme changes deliver the shape to rebuild for, which may be null; refreshLayouts then
        // falls back to the main idea.
        menuViewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape docLayoutType) {
                refreshLayouts(docLayoutType);
            }
        });

        menuViewModel.getZoomLevelLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

            }
        });
        canvasViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                int menuTag = menuEvent.getMenuPosition();
                // For menu positions 1 and 6 the title row is shown only when the event's shape
                // type is not negative.
                if (menuTag == 1 || menuTag == 6) {
                    binding.constraintTitle.setVisibility(menuEvent.getShapeType() > -1 ? View.VISIBLE : View.GONE);
                }
            }
        });
        menuViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean darkMode) {
                // The delivered boolean picks light or dark colors for the back icon, title and
                // divider.
                binding.ivBack.setColorFilter(AppController
                        .getColorCompat(darkMode ?
                                R.color.fill_color_f4f7fc :
                                R.color.fill_color_333333));
                binding.tvTitle.setTextColor(AppController
                        .getColorCompat(darkMode ?
                                R.color.fill_color_eef0f2 :
                                R.color.fill_color_000000));

                binding.viewLine.setBackgroundColor(AppController
                        .getColorCompat(darkMode ? R.color.fill_color_14ffffff :
                                R.color.fill_color_f0f0f0));

                // After recoloring, the grid is rebuilt for the editor's selected shape, but only
                // when a page with an active map exists.
                if(PageManager.getCurrentPage() == null){
                    return;
                }
                BackgroundController currentPage = PageManager.getCurrentPage();
                if (currentPage == null || currentPage.getEditor().getActiveMap() == null) {
                    return;
                }
                DiagramShape currentShape = PageManager.getCurrentPage().getEditor().getSelectedShape();
                refreshLayouts(currentShape);
            }
        });
        canvasViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                int menuTag = menuEvent.getMenuPosition();
                if (menuTag == 1) {
                    // The cells are resized only when the content size for menu position 1
                    // changes.
                    if (pageWidth != menuEvent.getContentWidth() || pageHeight != menuEvent.getContentHeight()) {
                        if (adapter == null) {
                            // Returning before the fields are set leaves the old size stored, so a
                            // later event with the same size is not ignored.
                            return;
                        }
                        pageWidth = menuEvent.getContentWidth();
                        pageHeight = menuEvent.getContentHeight();
                        // Each cell is a quarter of the width left after the side padding, minus
                        // one margin. Example: if the dimensions resolve to 34 and 7 pixels, a
                        // width of 1000 gives (1000 - 34) / 4 - 7 = 234.5, stored as 234.
                        itemSize = (int) ((pageWidth - getResources().getDimension(R.dimen.width_size_default_34))
                                / spanCount -
                                getResources().getDimension(R.dimen.width_size_default_7));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Bus-driven refreshes go through runOnUiThread instead of running inline.
     */
    private void updateLayout(DiagramShape currentShape) {
        // The rebuild for bus events is posted to the UI thread instead of running on the caller's
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayouts(currentShape);
            }
        });
    }


    /**
     * Returns the layout mode shown by the icon at the given grid position, or null if none.
     */
    private LayoutMode modeForIcon(int iconPosition) {
        // Counts only modes that have an icon, as refreshLayouts does. Example: for modes [A
        // without icon, B, C], position 1 skips A, counts B as 0 and returns C at 1.
        int count = -1;
        for (LayoutMode mode : layoutModes) {
            if (ThemeManager.getVectorIcon(mode) != -1 && ++count == iconPosition) {
                return mode;
            }
        }
        return null;
    }

    @Override
    public void bindEvents() {

        // Shape type changes from the bus rebuild the grid through updateLayout, tied to the view
        // lifecycle.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_shape_type_change", DiagramShape.class)
                .observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
                    @Override
                    public void onChanged(DiagramShape documentLayoutType) {
                        updateLayout(documentLayoutType);
                    }
                });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_layout_change", Integer.class)
                .observe(getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer layoutType) {
                        // Layout changes from the bus are only forwarded into menuViewModel here.
                        menuViewModel.getStructureLive().setValue(layoutType);
                    }
                });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.ivBack.getId()) {
            canvasViewModel.goBack();
        }
        // The analytics click hook runs for every click, not only the back button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.LayoutViewHolder> {

        @NonNull
        @Override
        public LayoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LayoutViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LayoutViewHolder holder, int position) {
            // Uses the holder's layout position, not the bound position argument, for the icon and
            // the selection test.
            holder.icon.setImageResource(layoutPositions.get(holder.getLayoutPosition()));
            if (selectedIndex == holder.getLayoutPosition()) {
                // The selected cell reports its icon id to canvasViewModel only while the fragment
                // is resumed.
                if (isResumed()) {
                    canvasViewModel.setMenuWidth(layoutPositions.get(holder.getLayoutPosition()));
                }
            }
            holder.background.setBackgroundResource(ThemeColors.isDarkModeActive()
                    ? R.drawable.selector_page_layout_dark : R.drawable.selector_page_layout);
            holder.background.setSelected(selectedIndex == holder.getLayoutPosition());
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();


            // The first row gets a larger top margin
            if (holder.getLayoutPosition() < layoutManager.getSpanCount()) {
                lp.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_7);
                lp.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_20);
                lp.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_7);
                lp.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_7);
            } else {
                lp.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_7);
                lp.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_7);
                lp.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_7);

                lp.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_7);
            }

            lp.width = itemSize;
            // Height keeps a fixed ratio to the width. Example: an itemSize of 234 gives a height
            // of (int) 149.175 = 149.
            lp.height = (int) (lp.width * 0.6375f);
        }

        @Override
        public void onBindViewHolder(@NonNull LayoutViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Without payloads the full bind runs. A payload whose first element is a boolean
            // changes only the selected state and, when selected and resumed, reports the icon id.
            if (payloads.size() <= 0) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                boolean selected = (boolean) payloads.get(0);
                holder.background.setSelected(selected);
                if (selected) {
                    if (isResumed()) {
                        canvasViewModel.setMenuWidth(layoutPositions.get(holder.getLayoutPosition()));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return layoutPositions.size();
        }

        public class LayoutViewHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView icon;
            public View background;

            public LayoutViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_icon);
                background = itemView.findViewById(R.id.iv_bg);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        int heldPosition = getLayoutPosition();
                        BackgroundController mindDocument = PageManager.getCurrentPage();
                        // A tap does nothing on the current selection, without a page or active
                        // map, or when isFastClick reports a repeat.
                        if (heldPosition != selectedIndex && mindDocument != null && mindDocument.getEditor().getActiveMap() != null && !TimeUtils.isFastClick()) {
                            mindDocument.getEditor()
                                    .changeLayout(modeForIcon(heldPosition), AppController.getLocalizedString(R.string.map_layout))
                                    .subscribe(new io.reactivex.rxjava3.core.Observer() {
                                        @Override
                                        public void onNext(Object o) {
                                            // Each emitted item is cast to DiagramShape and the
                                            // grid is rebuilt for it, which moves the selection to
                                            // the new layout.
                                            DiagramShape modifiedShape = (DiagramShape) o;
                                            refreshLayouts(modifiedShape);
                                        }

                                        @Override
                                        public void onSubscribe(Disposable rxDisposable) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onError(Throwable throwable) {

                                        }
                                    });

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }
}
