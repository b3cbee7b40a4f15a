/*
 * Builds the document style panel with four rainbow options, two line-effect options and a
 * single-column theme colour list, and keeps these in step with the current page. Taps go to the
 * current page's editor, with the upgrade check gating every non-default option, and the panel
 * then updates its own selection. Changes from elsewhere arrive through two LiveDataBus channels
 * and through activity-scoped view models observed in initData. The observers and click handlers
 * share rainbowIndex, lineEffectIndex and darkMode, which decide both the selection and the
 * colours. initPresenter must run before onCreateView, because the adapter is built from
 * docViewModel.
 */
package app.ai.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;

import app.livedata.LiveDataBus;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.diagram.theme.Theme;
import app.diagram.theme.ThemeColor;
import app.ui.binding.PageEffectBinding;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;
import app.member.order.VipLimitChecker;
import app.util.PrefsUtils;

public class StylePanelFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Created in onCreateView, so every method that touches views assumes it has already been
     * inflated.
     */
    public PageEffectBinding binding;
    /**
     * Built in onCreateView. applyDarkTheme and the menu-width observer check it for null before
     * use.
     */
    public ThemeColorAdapter adapter;
    public StyleViewModel docViewModel;
    /**
     * Index of the selected rainbow option, 0 to 3. It is compared in onClick so that tapping the
     * selected option does nothing.
     */
    public int rainbowIndex;
    /**
     * Index of the selected line effect, 0 or 1. It is used in the same way as rainbowIndex.
     */
    public int lineEffectIndex;
    /**
     * Only set by the visibility observer in initData. It decides the colours in applyDarkTheme
     * and in both selection updaters.
     */
    public boolean darkMode;
    public ImageViewModel effectViewModel;

    /**
     * Handles values posted on the line-effect bus channel. The updater also stores the index, so
     * the field matches the value received.
     */
    private void onLineEffectChanged(Integer effect) {
        updateLineEffectSelection(effect);
        lineEffectIndex = effect;
    }

    private void onRainbowChanged(Integer rainbow) {
        updateRainbowSelection(rainbow);
        rainbowIndex = rainbow;
    }

    /**
     * Attaches an empty arguments Bundle, so the fragment reads no arguments.
     */
    public static StylePanelFragment newInstance() {
        Bundle args = new Bundle();
        StylePanelFragment fragment = new StylePanelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Checks the VIP limit for the feature and shows the upgrade prompt when it is not allowed
    public final boolean isPremiumAllowed(int type) {
        // Type 0 checks against limit 26 and any other type against 25. The rainbow options 2 to 4
        // pass 0, and the second line effect passes 1.
        int limit = 25;
        if (type == 0) {
            limit = 26;
        }

        // Returns the checker's verdict unchanged. The checker needs the activity's fragment
        // manager to show its prompt, so this requires an attached activity.
        if (!VipLimitChecker.checkAndShowUpgrade(limit, requireActivity().getSupportFragmentManager())) {
            return false;
        }
        return true;
    }

    /**
     * Sets the title, divider, background and image colours for the current darkMode value.
     */
    public void applyDarkTheme() {
        binding.titleHandwriteText.setTextColor(darkMode ? AppController.getColorCompat(R.color.fill_color_eef0f2) :
                AppController.getColorCompat(R.color.fill_color_333333));
        binding.titleRainbowText.setTextColor(darkMode ? AppController.getColorCompat(R.color.fill_color_eef0f2) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.titleThemeColorText.setTextColor(darkMode ? AppController.getColorCompat(R.color.fill_color_eef0f2) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.rainbow1Layout.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
        binding.rainbow2Layout.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
        binding.rainbow3Layout.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
        binding.rainbow4Layout.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
        binding.handwrite1Layout.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
        binding.handwrite2Layout.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
        binding.rainbow1Image.setImageResource(darkMode ? R.drawable.vector_rainbow1_dark : R.drawable.vector_rainbow1);
        binding.rainbow2Image.setImageResource(darkMode ? R.drawable.vector_rainbow2_dark : R.drawable.vector_rainbow2);
        binding.rainbow3Image.setImageResource(darkMode ? R.drawable.vector_rainbow3_dark : R.drawable.vector_rainbow3);
        binding.rainbow4Image.setImageResource(darkMode ? R.drawable.vector_rainbow4_dark : R.drawable.vector_rainbow4);
        binding.handwrite1Image.setColorFilter(darkMode ? AppController.getColorCompat(R.color.fill_color_f4f7fc) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.handwrite2Image.setColorFilter(darkMode ? AppController.getColorCompat(R.color.fill_color_f4f7fc) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.effectLineView.setBackgroundColor(darkMode ? AppController.getColorCompat(R.color.fill_color_14ffffff) : AppController.getColorCompat(R.color.fill_color_f0f0f0));
        binding.colorLineView.setBackgroundColor(!darkMode ? AppController.getColorCompat(R.color.fill_color_f0f0f0) : AppController.getColorCompat(R.color.fill_color_14ffffff));
        // Reapplies both selections last, because their text and icon colours also depend on
        // darkMode. Without this step, the option labels would keep the colours of the previous
        // mode.
        updateRainbowSelection(rainbowIndex);
        updateLineEffectSelection(lineEffectIndex);

        // The adapter gets the same mode so the colour list matches the rest of the panel.
        if (adapter != null) {
            adapter.setNightMode(darkMode);
        }
    }

    /**
     * Marks one of the two line-effect layouts as selected and stores the index. In light mode the
     * selected option's text and icon use the accent colour and the other option uses the dark
     * grey. In dark mode both are white, so only the layout's selected state shows which one is
     * chosen. An index other than 0 or 1 leaves both unselected.
     */
    public final void updateLineEffectSelection(int lineEffect) {
        lineEffectIndex = lineEffect;
        binding.handwrite1Layout.setSelected(lineEffect == 0);
        binding.handwrite2Layout.setSelected(lineEffect == 1);
        binding.handwrite1Text.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_ffffff :
                lineEffect == 0 ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.handwrite2Text.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_ffffff :
                lineEffect == 1 ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));

        binding.handwrite1Image.setColorFilter(getResources().getColor(darkMode ? R.color.fill_color_ffffff :
                lineEffect == 0 ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.handwrite2Image.setColorFilter(getResources().getColor(darkMode ? R.color.fill_color_ffffff :
                lineEffect == 1 ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));

    }

    /**
     * Works like updateLineEffectSelection for the four rainbow layouts. For example, index 2
     * selects the third layout and, in light mode, colours only its text with the accent.
     */
    public final void updateRainbowSelection(int rainbow) {
        rainbowIndex = rainbow;
        binding.rainbow1Layout.setSelected(rainbow == 0);
        binding.rainbow2Layout.setSelected(rainbow == 1);
        binding.rainbow3Layout.setSelected(rainbow == 2);
        binding.rainbow4Layout.setSelected(rainbow == 3);

        binding.rainbow1Text.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_ffffff :
                rainbow == 0 ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.rainbow2Text.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_ffffff :
                rainbow == 1 ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.rainbow3Text.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_ffffff :
                rainbow == 2 ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.rainbow4Text.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_ffffff :
                rainbow == 3 ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
    }

    /**
     * These static accessors take the fragment explicitly and are used by the anonymous observers
     * in initData to read and write its fields.
     */
    public static ThemeColorAdapter getAdapter(StylePanelFragment fragment) {
        return fragment.adapter;
    }

    public static void applyRainbowSelection(StylePanelFragment fragment, int index) {
        fragment.updateRainbowSelection(index);
    }

    public static int getLineEffectIndex(StylePanelFragment fragment) {
        return fragment.lineEffectIndex;
    }

    public static int setRainbowIndex(StylePanelFragment fragment, int index) {
        return fragment.rainbowIndex = index;
    }

    public static int getRainbowIndex(StylePanelFragment fragment) {
        return fragment.rainbowIndex;
    }

    public static int setLineEffectIndex(StylePanelFragment fragment, int index) {
        return fragment.lineEffectIndex = index;
    }

    public static void applyLineEffectSelection(StylePanelFragment fragment, int index) {
        fragment.updateLineEffectSelection(index);
    }


    @Override
    public void bindEvents() {
        // Both channels carry Integer values and are observed with the view lifecycle owner, so
        // the observers are dropped when the view is destroyed.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_line_effect_change",
                Integer.class).observe(getViewLifecycleOwner(), this::onLineEffectChanged);

        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_rainbow_change",
                Integer.class).observe(getViewLifecycleOwner(), this::onRainbowChanged);
    }

    @Override
    public void initData() {
        super.initData();

        // Dark mode follows this value only when ThemeColors reports that dark mode is enabled.
        // Otherwise the panel keeps its current colours.
        docViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>(){

            @Override
            public void onChanged(Boolean visible) {

                if (! ThemeColors.isDarkModeEnabled() ) return;

                darkMode = visible;
                applyDarkTheme();
            }
        });

        // A new style from the view model overwrites both indices, taking the rainbow from
        // getRainbow and the line effect from getMode, and then redraws both selections.
        docViewModel.getStyleLive().observe(getViewLifecycleOwner(), new Observer<Theme>() {

            @Override
            public void onChanged(Theme style) {
                setRainbowIndex(StylePanelFragment.this, style.getRainbow());
                setLineEffectIndex(StylePanelFragment.this, style.getMode());
                applyRainbowSelection(StylePanelFragment.this, getRainbowIndex(StylePanelFragment.this));
                applyLineEffectSelection(StylePanelFragment.this, getLineEffectIndex(StylePanelFragment.this));
            }
        });

        docViewModel.getBoundsLive().observe(getViewLifecycleOwner(), new Observer<ThemeColor>() {

            @Override
            public void onChanged(ThemeColor themeColor) {
                // Scheme ids are one-based and adapter positions zero-based, so scheme id 1
                // selects position 0. There is no null check on the adapter here.
                getAdapter(StylePanelFragment.this).setSelectedIndex(themeColor.getSchemeId()-1, true);
            }
        });

        effectViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {

            @Override
            public void onChanged(ImageViewModel.MenuEvent imageSelection) {
                // Only menu position 1 carries a width for the colour list. Events for other
                // positions are ignored.
                if (imageSelection.getMenuPosition() != 1) {
                    return;
                }

                if (getAdapter(StylePanelFragment.this) == null) {
                    return;
                }

                getAdapter(StylePanelFragment.this).setContainerWidth(imageSelection.getContentWidth());
            }
        });

    }

    @Override
    public void initPresenter() {
        // Both view models come from the activity's ViewModelProvider, so other fragments in the
        // same activity get the same instances.
        docViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        effectViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Each branch follows the same order. It returns early if the option is already selected
        // or no page is open, and it checks the upgrade limit for premium options. It then applies
        // the option to the page editor first and updates the panel only after that.
        if (v.getId() == binding.rainbow1Layout.getId()) {

            BackgroundController page = PageManager.getCurrentPage();
            if (rainbowIndex == 0 || page == null) {
                // Every early return records the click itself, because the shared tracking call at
                // the end is skipped.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The first rainbow option is never gated by the upgrade check.
            page.getEditor().setRainbowStyle(0, true);
            updateRainbowSelection(0);

        } else if (v.getId() == binding.rainbow2Layout.getId()) {

            BackgroundController page = PageManager.getCurrentPage();
            if (rainbowIndex == 1 || page == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // If the check fails, the page and the panel are left unchanged, and the checker shows
            // the upgrade prompt.
            if (!isPremiumAllowed(0)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            page.getEditor().setRainbowStyle(1, true);
            updateRainbowSelection(1);

        } else if (v.getId() == binding.rainbow3Layout.getId()) {

            BackgroundController page = PageManager.getCurrentPage();
            if (rainbowIndex == 2 || page == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (!isPremiumAllowed(0)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            page.getEditor().setRainbowStyle(2, true);
            updateRainbowSelection(2);

        } else if (v.getId() == binding.rainbow4Layout.getId()) {

            BackgroundController page = PageManager.getCurrentPage();
            if (rainbowIndex == 3 || page == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (!isPremiumAllowed(0)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            page.getEditor().setRainbowStyle(3, true);
            updateRainbowSelection(3);

        } else if (v.getId() == binding.handwrite1Layout.getId()) {

            BackgroundController page = PageManager.getCurrentPage();
            if (lineEffectIndex == 0 || page == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The first line effect applies without the upgrade check.
            page.getEditor().setLineEffect(0);
            updateLineEffectSelection(0);

        } else  if (v.getId() == binding.handwrite2Layout.getId()) {

            BackgroundController page = PageManager.getCurrentPage();
            if (lineEffectIndex == 1 || page == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Only the second line effect is gated, and it uses the other limit (type 1, limit
            // 25).
            if (!isPremiumAllowed(1)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            page.getEditor().setLineEffect(1);
            updateLineEffectSelection(1);
        }
        // Every path that reaches the end of the method records the click here exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = AppController.getLocalizedString(R.string.page_str);
        // Getting the view models here guarantees docViewModel exists before onCreateView passes
        // it to the adapter.
        initPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager adds
        // the returned root.
        binding = PageEffectBinding.inflate(inflater, container, false);
        binding.rainbow1Layout.setOnClickListener(this);
        binding.rainbow2Layout.setOnClickListener(this);
        binding.rainbow3Layout.setOnClickListener(this);
        binding.rainbow4Layout.setOnClickListener(this);
        binding.handwrite1Layout.setOnClickListener(this);
        binding.handwrite2Layout.setOnClickListener(this);

        // A span count of 1 lays the theme colours out in a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 1);
        binding.themeColorList.setLayoutManager(layoutManager);

        adapter = new ThemeColorAdapter(docViewModel);
        // The adapter's colours are loaded before it is attached to the list.
        adapter.refreshColors();
        binding.themeColorList.setAdapter(adapter);

        // Observers are registered only after the adapter exists, because the bounds observer uses
        // it without a null check.
        initData();

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // VIP badges are hidden for subscribed users
        int subscription = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        // The stored value is read again on every resume, so a change shows the next time the
        // panel resumes. A missing value falls back to 0, which keeps all four badges visible.
        binding.rainbow2VipImage.setVisibility(subscription > 0 ? View.GONE : View.VISIBLE);
        binding.rainbow3VipImage.setVisibility(subscription > 0 ? View.GONE : View.VISIBLE);
        binding.rainbow4VipImage.setVisibility(subscription > 0 ? View.GONE : View.VISIBLE);
        binding.handwrite2VipImage.setVisibility(subscription > 0 ? View.GONE : View.VISIBLE);
    }
}
