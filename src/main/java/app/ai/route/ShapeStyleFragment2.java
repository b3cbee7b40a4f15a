/*
 * Drives a style panel for the selected shape on the current page. It copies the shape's preview
 * image, fill and line colors, image position tab and width into views, and writes position and
 * width edits back to the shape. Two activity-scoped view models carry the data, and the observers
 * registered in bindEvents react by calling updateTopic or the width and color helpers. Each width
 * change from the seek bar, the +/- buttons or typed input runs inside an ActionManager session
 * that is opened before the change and released after it. A position tab click sets the shape's
 * handle index and then relays out the document.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.edit.command.ActionManager;
import app.editor.control.MenuFilters;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import j.h.c.h.svg.TextRenderer;
import app.theme.ThemeColors;
import app.ui.binding.FragmentTopicStyleBinding;
import app.util.ImageLoader;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks itself through onClick; every clickable view is registered either in onCreateView
 * or in setupWidthControls.
 */
public class ShapeStyleFragment2 extends BaseFragment2 implements View.OnClickListener {

    /**
     * Assigned in onCreateView; each method here reads it, so none of them may run before the view
     * is inflated.
     */
    public FragmentTopicStyleBinding binding;
    /**
     * Both view models are assigned in initPresenter; bindEvents and initData dereference them.
     */
    public StyleViewModel presenter;
    public ImageViewModel styleViewModel;
    /**
     * Stays false until the visibility observer in initData stores a value, and only while the
     * app's dark mode is enabled.
     */
    public boolean darkMode;
    /**
     * Built in setupWidthControls and attached to the seek bar later through a posted call.
     */
    public SeekBar.OnSeekBarChangeListener progressListener;
    /**
     * Upper bound of the width seek bar, applied in setupWidthControls.
     */
    public int maxProgress = TextRenderer.maxWidth;

    /**
     * The arguments bundle is empty; the fragment reads all of its state from the view models and
     * PageManager.
     */
    public static ShapeStyleFragment2 newInstance() {
        Bundle args = new Bundle();
        ShapeStyleFragment2 fragment = new ShapeStyleFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindEvents() {
        // Any shape published here, by this panel or by others sharing the view model, redraws the
        // whole panel.
        presenter.getThemeLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape topic) {
                updateTopic(topic);
            }
        });

        // The value is an asset path built in updateShapeImages, for example
        // "shape/topic/topic3.png", and it is loaded into the shape preview.
        styleViewModel.getThemeName().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String path) {
                ImageLoader.loadAsset(requireContext(), path, binding.ivShape);
            }
        });
        styleViewModel.getLayoutName().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String main) {
                // An empty or fully transparent string falls back to opaque white.
                int color = ColorUtils.parseColorString(main);
                if (TextUtils.isEmpty(main) || Color.alpha(color) <= 0) {
                    color = Color.WHITE;
                }
                setFillColorCard(color);
            }
        });
        styleViewModel.getBackgroundName().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String vice) {
                // The -1 fallback is the ARGB int 0xFFFFFFFF, the same opaque white as the branch
                // above.
                int color = ColorUtils.parseColorString(vice);
                if (TextUtils.isEmpty(vice) || Color.alpha(color) <= 0) {
                    color = -1;
                }
                setLineColorCard(color);
            }
        });
        // Used as a refresh signal: the value itself is ignored, and the selected shape is re-read
        // from the current page (pasteStyle publishes the active map index here).
        presenter.getFontSizeLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                BackgroundController currentPage = PageManager.getCurrentPage();
                // Skipped when there is no page or the page list is empty, so no editor is touched
                // without content.
                if (currentPage != null && !currentPage.getPages().isEmpty()) {
                    DiagramShape sh = PageManager.getCurrentPage().getEditor().getSelectedShape();
                    if (sh == null) {
                        return;
                    }
                    updateTopic(sh);
                }
            }
        });
        // Receives a width entered in the separate input screen that the width text opens in
        // onClick.
        styleViewModel.menuHeightEvent.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                BackgroundController currentPage = PageManager.getCurrentPage();
                if (currentPage == null || currentPage.getEditor().getActiveMap() == null) {
                    return;
                }
                // Opens an undo session around the change in the same order the seek bar uses:
                // start, notify progress, notify shape, change, release.
                ActionManager.startActionSession(currentPage.getEditor().getActiveMap(), 6);
                ActionManager.notifyProgress(2, 8192);
                ActionManager.notifyShapeChanged(currentPage.getEditor().getCurrentTopic(), 2);

                // Passing true relays out the map, because this is a final value rather than a
                // drag step.
                applyLineWidth(integer, true);
                ActionManager.release();

                // A programmatic setProgress reaches onProgressChanged with fromUser false, so it
                // does not apply the width a second time.
                binding.seekbarTopicWidth.setProgress(integer);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        // The observed flag is stored only when ThemeColors reports dark mode enabled; otherwise
        // the panel keeps its light styling.
        presenter.getVisibleLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean dark) {
                if (!ThemeColors.isDarkModeEnabled()) {
                    return;
                }
                darkMode = dark;
                refreshTheme();
            }
        });
    }

    @Override
    public void initPresenter() {
        // Both view models are scoped to the activity, so other fragments of that activity get the
        // same instances and share their live data.
        presenter = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        styleViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    /**
     * Each view is switched between a dark and a light color or drawable according to darkMode.
     */
    public void refreshTheme() {
        binding.tvTitleShape.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.tvTitleFill.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.tvTitleStroke.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.tvTitlePic.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.llShape.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
        binding.ivShape.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        binding.ivEnterShape.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.ivImgBottom.setBackgroundResource(darkMode ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);
        binding.ivImgRight.setBackgroundResource(darkMode ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);
        binding.ivImgTop.setBackgroundResource(darkMode ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);
        binding.ivImgLeft.setBackgroundResource(darkMode ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);
        binding.ivImgSink.setBackgroundResource(darkMode ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);
        binding.ivImgBottom.setImageResource(darkMode ? R.drawable.vector_topic_img_bottom_dark : R.drawable.vector_topic_img_bottom);
        binding.ivImgRight.setImageResource(darkMode ? R.drawable.vector_topic_img_right_dark : R.drawable.vector_topic_img_right);
        binding.ivImgTop.setImageResource(darkMode ? R.drawable.vector_topic_img_top_dark : R.drawable.vector_topic_img_top);
        binding.ivImgLeft.setImageResource(darkMode ? R.drawable.vector_topic_img_left_dark : R.drawable.vector_topic_img_left);
        binding.ivImgSink.setImageResource(darkMode ? R.drawable.vector_topic_img_sink_dark : R.drawable.vector_topic_img_sink);
        binding.tvImgBottom.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.tvImgRight.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.tvImgTop.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.tvImgLeft.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.tvImgSink.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.tvResetFormat.setBackgroundResource(darkMode ? R.drawable.bg_round_36_505256 : R.drawable.bg_round_36_f8f8f8);
        // The ternary is written in the opposite order to its neighbours but picks the same pair
        // of colors.
        binding.tvResetFormat.setTextColor(!darkMode ? AppController.getColorCompat(R.color.fill_color_333333) : AppController.getColorCompat(R.color.fill_color_eef0f2));
        binding.viewLine1.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        binding.viewLine2.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        binding.viewLine3.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        // Re-publishing the selected shape makes the theme observer call updateTopic, so the
        // colors and images shown match the new styling; a null shape is ignored there.
        if (PageManager.getCurrentPage() != null) {
            presenter.getThemeLive().setValue(PageManager.getCurrentPage().getEditor().getSelectedShape());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding is not attached to the container here; the returned root view is attached by
        // the fragment framework.
        binding = FragmentTopicStyleBinding.inflate(inflater, container, false);

        binding.constraintShape.setOnClickListener(this);
        binding.constraintFill.setOnClickListener(this);
        binding.constraintStroke.setOnClickListener(this);
        binding.linearImgSink.setOnClickListener(this);
        binding.linearImgLeft.setOnClickListener(this);
        binding.linearImgTop.setOnClickListener(this);
        binding.linearImgRight.setOnClickListener(this);
        binding.linearImgBottom.setOnClickListener(this);
        binding.tvResetFormat.setOnClickListener(this);

        // Registers the width controls and sets the seek bar's range and first value before the
        // view is returned.
        setupWidthControls();

        return binding.getRoot();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Views are matched by id rather than by reference; an id with no matching branch falls
        // through to the tracking call alone.
        if (v.getId() == binding.constraintShape.getId()) {
            // pushMenu and navigateWithHistory take fixed codes, which choose the sub-menu or
            // screen the view model opens.
            styleViewModel.pushMenu(2, 0);
        } else if (v.getId() == binding.constraintFill.getId()) {
            styleViewModel.pushMenu(7, 5);
        } else if (v.getId() == binding.constraintStroke.getId()) {
            styleViewModel.pushMenu(7, 6);
        }  else if (v.getId() == binding.linearImgSink.getId()) {
            // Tab indices: 0 top, 1 left, 2 bottom, 3 right, 4 sink, matching setSelectedTab.
            setShapeType(4);
        } else if (v.getId() == binding.linearImgLeft.getId()) {
            setShapeType(1);
        } else if (v.getId() == binding.linearImgRight.getId()) {
            setShapeType(3);
        } else if (v.getId() == binding.linearImgTop.getId()) {
            setShapeType(0);
        } else if (v.getId() == binding.linearImgBottom.getId()) {
            setShapeType(2);
        } else if (v.getId() == binding.tvResetFormat.getId()) {
            // The reset-format button runs pasteStyle.
            pasteStyle();
        } else if (v.getId() == binding.ivAddTopicWidth.getId()) {
            adjustLineWidth(1, true);
        } else if (v.getId() == binding.ivSubTopicWidth.getId()) {
            adjustLineWidth(-1, true);
        }  else if (v.getId() == binding.tvInputTopicWidth.getId()) {
            // Sends the current width text to the input screen; a typed result comes back through
            // menuHeightEvent.
            styleViewModel.menuWidthEvent.setValue(TextUtil.parseIntSafe(binding.tvInputTopicWidth.getText().toString()));
            styleViewModel.navigateWithHistory(23, true);
        }
        // Runs after every branch, so each click is recorded by the tracking helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void setupWidthControls() {
        binding.ivAddTopicWidth.setOnClickListener(this);
        binding.ivSubTopicWidth.setOnClickListener(this);
        binding.tvInputTopicWidth.setOnClickListener(this);

        // SeekBar.setMin exists only from API 26, so on older devices the minimum stays 0.
        if (Build.VERSION.SDK_INT >= 26) {
            binding.seekbarTopicWidth.setMin(12);
        }
        binding.seekbarTopicWidth.setMax(maxProgress);
        // With null, the width shown is that of the editor's current topic, or 0 when there is
        // none.
        updateLineWidthView(null);

        progressListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls are ignored here; only drags change the topic.
                if (!fromUser) {
                    return;
                }
                // During a drag the width is applied without relayout; the full relayout happens
                // once in onStopTrackingTouch.
                applyLineWidth(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The session opened here stays open for the whole drag and is closed in
                // onStopTrackingTouch.
                BackgroundController currentPage = PageManager.getCurrentPage();
                if (currentPage == null) {
                    return;
                }
                ActionManager.startActionSession(currentPage.getEditor().getActiveMap(), 6);
                ActionManager.notifyProgress(2, 8192);
                ActionManager.notifyShapeChanged(currentPage.getEditor().getCurrentTopic(), 2);
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // If the topic ends at a different width than requested, for example progress 150
                // but width 149, the bar and text are moved to 149. A return of -1 means there was
                // no page or topic and leaves both as they are.
                int width = applyLineWidth(seekBar.getProgress(), true);
                if (width > 0 && width != seekBar.getProgress()) {
                    binding.seekbarTopicWidth.setProgress(width);
                    binding.tvInputTopicWidth.setText(TextUtil.formatInt(width));
                }
                ActionManager.release();
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        };
        // Attaching through post delays the listener until the view's queued work runs, after the
        // initial progress has been set.
        binding.seekbarTopicWidth.post(() -> bindSeekBarListener());
    }

    private void bindSeekBarListener() {
        binding.seekbarTopicWidth.setOnSeekBarChangeListener(progressListener);
    }

    /**
     * Runs from the reset-format button. It does nothing unless MenuFilters.isAllowed accepts the
     * active shape. Afterwards it resets the position to tab 1 and re-publishes the shape and page
     * state so observers refresh.
     */
    public final void pasteStyle() {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) {
            return;
        }
        // The selected shape must pass MenuFilters.isAllowed before any change is made.
        DiagramShape sourceShape = currentPage.getEditor().getSelectedShape();
        if (!MenuFilters.isAllowed(sourceShape, true)) {
            return;
        }
        MenuFilters.prepare();
        // Selects tab 1 and writes handle index 1 to the shape, then relays out its document.
        setShapeType(1);
        // Both setValue calls trigger the observers in bindEvents, which redraw the panel from the
        // shape.
        presenter.getThemeLive().setValue(sourceShape);
        presenter.getFontSizeLive().setValue(PageManager.getCurrentPage().getEditor().getActiveMapIndex());
    }

    /**
     * Exactly one tab is selected for an index from 0 to 4; any other index clears all five.
     */
    public final void setSelectedTab(int index) {
        binding.ivImgBottom.setSelected(index == 2);
        binding.ivImgRight.setSelected(index == 3);
        binding.ivImgTop.setSelected(index == 0);
        binding.ivImgLeft.setSelected(index == 1);
        binding.ivImgSink.setSelected(index == 4);
    }

    /**
     * Returns early when the topic, the page or the active map is missing, so every line after
     * this can rely on all three.
     */
    public final void updateTopic(DiagramShape topic) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (topic == null || currentPage == null || currentPage.getEditor().getActiveMap() == null) {
            return;
        }

        updateShapeImages(topic);

        // The first fill color is painted onto the cardviewShapeFill cards through
        // setLineColorCard, and the first line color onto the stroke cards through
        // setFillColorCard; white is used when either color is missing.
        EDColor sc = topic.getFillStyle().getFirstColor();
        setLineColorCard((sc != null) ? sc.getArgb() : Color.WHITE);

        EDColor tc = topic.getLineStyle().getFill().getFirstColor();
        setFillColorCard((tc != null) ? tc.getArgb() : Color.WHITE);

        // The image position section and its divider are shown only when the shape converts to a
        // Topic, and the reset button's top margin grows from the 10 to the 20 dimension to make
        // room.
        Topic node = topic.asTopic();
        if (node != null) {
            // Visibility is checked first, so setVisibility is only called when the state actually
            // changes.
            if (binding.constraintImgPosition.getVisibility() != View.VISIBLE) {
                binding.constraintImgPosition.setVisibility(View.VISIBLE);
            }
            if (binding.viewLine4.getVisibility() != View.VISIBLE) {
                binding.viewLine4.setVisibility(View.VISIBLE);
            }
            // The node's status is used directly as the tab index.
            setSelectedTab(node.getStatus());
            ((LinearLayout.LayoutParams) binding.tvResetFormat.getLayoutParams()).topMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_20);
        } else {
            if (binding.constraintImgPosition.getVisibility() != View.GONE) {
                binding.constraintImgPosition.setVisibility(View.GONE);
            }
            if (binding.viewLine4.getVisibility() != View.GONE) {
                binding.viewLine4.setVisibility(View.GONE);
            }
            ((LinearLayout.LayoutParams) binding.tvResetFormat.getLayoutParams()).topMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_10);
        }

        // The fill section is hidden for summaries and for shapes with a data link, and shown
        // otherwise.
        if (topic.isSummary()) {
            if (binding.constraintFill.getVisibility() != View.GONE) {
                binding.constraintFill.setVisibility(View.GONE);
            }
        } else {
            boolean _hasLink = topic.hasDataLink();
            if (_hasLink) {
                if (binding.constraintFill.getVisibility() != View.GONE) {
                    binding.constraintFill.setVisibility(View.GONE);
                }
            } else {
                if (binding.constraintFill.getVisibility() != View.VISIBLE) {
                    binding.constraintFill.setVisibility(View.VISIBLE);
                }
            }
        }

        updateLineWidthView(topic);
    }

    /**
     * Builds the list of preview asset paths for the shape type and publishes the entry chosen by
     * the edge's sort key. Callouts have 15 assets, boundaries 10, summaries 10 and relationships
     * 3. Other types get 10 fish assets when the map is in fish mode and the shape is the main
     * idea, and 30 topic assets otherwise.
     */
    public final void updateShapeImages(DiagramShape topic) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null) {
            return;
        }

        List<String> paths = new ArrayList<>();
        // getActiveMap is dereferenced in the default case without a null check, so callers need
        // an active map.
        switch (topic.getShapeType()) {
            case ID4_Callout:
                for (int i = 1; i <= 15; i++) {
                    paths.add("shape/callout/callout" + i + ".png");
                }
                break;
            case ID4_Boundary:
                for (int i = 1; i <= 10; i++) {
                    paths.add("shape/boundary/boundary" + i + ".png");
                }
                break;
            case ID4_Summary:
                for (int i = 1; i <= 10; i++) {
                    paths.add("shape/summary/summary" + i + ".png");
                }
                break;
            case ID4_RelatConnector:
                for (int i = 1; i <= 3; i++) {
                    paths.add("shape/relationship/relationship" + i + ".png");
                }
                break;
            default:
                if (LayoutConstants.isFishMode(currentPage.getEditor().getActiveMap().getLayoutMode()) && topic.isMainIdea()) {
                    for (int i = 1; i <= 10; i++) {
                        paths.add("shape/fish/fish" + i + ".png");
                    }
                }
                // The list is empty here only when the fish branch was not taken.
                if (paths.size() == 0) {
                    for (int i = 1; i <= 30; i++) {
                        paths.add("shape/topic/topic" + i + ".png");
                    }
                }
                break;
        }

        // Shapes that do not convert to an edge publish no path, and the preview image stays as it
        // was.
        if (topic.asEdge() == null) {
            return;
        }
        // Sort keys are 1-based: a key of 3 gives index 2, which is "shape/topic/topic3.png" in
        // the default list. A key of 0 or less, or one past the list's end, publishes nothing.
        int key = topic.asEdge().getSortKey() - 1;
        if (key > -1) {
            if (paths.size() > 0 && key < paths.size()) {
                styleViewModel.getThemeName().setValue(paths.get(key));
            }
        }
    }

    /**
     * The card behind the fill card gets an HSV-darkened version of the same color.
     */
    public final void setLineColorCard(int color) {
        binding.cardviewShapeFill.setCardBackgroundColor(color);
        binding.cardviewShapeFillBg.setCardBackgroundColor(ColorUtils.darkenHsv(color));
    }

    /**
     * Same pattern as setLineColorCard, applied to the stroke cards.
     */
    public final void setFillColorCard(int color) {
        binding.cardviewShapeStroke.setCardBackgroundColor(color);
        binding.cardviewShapeStrokeBg.setCardBackgroundColor(ColorUtils.darkenHsv(color));
    }

    /**
     * The tab is highlighted before the shape is changed, and nothing happens if there is no page
     * or no selected shape.
     */
    public final void setShapeType(int index) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        DiagramShape shape = currentPage.getEditor().getSelectedShape();
        if (shape == null) {
            return;
        }

        setSelectedTab(index);

        // An image hands the index to its parent shape, unless that parent is the document itself.
        if (shape.isImage()) {
            Shape parent = shape.getParent();
            if (parent != shape.getDocument()) {
                shape = parent.asDiagramShape();
            }
        }
        shape.setHandleIndex(index);
        // The document is laid out again so the new handle position takes effect.
        MapLayoutHelper.relayoutMap(shape.getDocument());
    }

    /**
     * Steps the current topic's width by delta, the +1 and -1 used by the plus and minus buttons,
     * inside its own undo session.
     */
    public void adjustLineWidth(int delta, boolean relayout) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        Topic sh = currentPage.getEditor().getCurrentTopic();
        if (sh == null) {
            return;
        }
        ActionManager.startActionSession(currentPage.getEditor().getActiveMap(), 6);
        ActionManager.notifyProgress(2, 8192);
        ActionManager.notifyShapeChanged(currentPage.getEditor().getCurrentTopic(), 2);

        sh.resizeWidth(delta);

        // With relayout false only the document is refreshed; the map layout and the view stay as
        // they were.
        if (relayout) {
            MapLayoutHelper.relayoutMap(currentPage.getEditor().getActiveMap());
            currentPage.getEditor().refreshView();
        }
        // The session is released before refreshDocument, and the bar and text are then set from
        // the topic's resulting width rather than from the requested one.
        ActionManager.release();
        currentPage.getEditor().refreshDocument();
        binding.seekbarTopicWidth.setProgress((int) sh.getWidth());
        // The float width is shown without decimals, while the bar takes it cast to int.
        binding.tvInputTopicWidth.setText(TextUtil.formatFloatNoDecimals(sh.getWidth()));
    }

    /**
     * Shows a width as both the bar position and the text: the given shape's width, or the current
     * topic's width when sh is null, or 0 when neither exists. Fractions are dropped, so 120.9
     * shows as 120.
     */
    public final void updateLineWidthView(DiagramShape sh) {
        int width = 0;
        if (sh == null) {
            if (PageManager.getCurrentPage() != null) {
                ShapeNode node = PageManager.getCurrentPage().getEditor().getCurrentTopic();
                width = (node != null) ? (int)node.getWidth() : 0;
            }
        } else {
            width = (int) sh.getWidth();
        }
        binding.seekbarTopicWidth.setProgress(width);
        binding.tvInputTopicWidth.setText(TextUtil.formatInt(width));
    }

    /**
     * Resizes the current topic to the progress value and returns the resulting width, or -1 when
     * there is no page or no topic. It opens no undo session, so callers wrap it between
     * startActionSession and release.
     */
    public int applyLineWidth(int progress, boolean relayout) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null) {
            return -1;
        }
        Topic sh = currentPage.getEditor().getCurrentTopic();
        if (sh != null) {
            // The delta is truncated to int: a width of 120.4 and progress 150 give (int) 29.6 =
            // 29.
            sh.resizeWidth((int) (progress - sh.getWidth()));
        }

        // The layout and document refresh still run when there is no topic.
        if (relayout) {
            MapLayoutHelper.relayoutMap(currentPage.getEditor().getActiveMap());
            currentPage.getEditor().refreshView();
        }
        currentPage.getEditor().refreshDocument();

        // The text shows the requested progress; onStopTrackingTouch corrects it when the actual
        // width differs.
        binding.tvInputTopicWidth.setText(TextUtil.formatInt(progress));

        return (sh != null) ? (int) sh.getWidth() : -1;
    }

}
