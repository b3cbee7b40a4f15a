/*
 * Lets the user pick one of four rainbow styles (0 to 3) and one of two line effects (0 and 1) for
 * the current page. The choices are held in rainbowIndex and lineEffectIndex. selectRainbow and
 * selectLineEffect store an index, mark the matching layout as selected, tint it with the accent
 * colour and give the others a neutral colour that depends on darkMode. Selections arrive from the
 * StyleViewModel style data, from two LiveDataBus channels and from clicks. A click first writes
 * to the current page's editor, after a VipLimitChecker check for the gated options.
 */
package app.color.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.diagram.theme.Theme;
import app.editor.fragment.StyleViewModel;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.theme.ThemeColors;
import app.ui.binding.PageStyleBinding;
import app.util.PrefsUtils;

public class PageStyleFragment extends BaseFragment2 implements View.OnClickListener {

    public PageStyleBinding binding;
    /**
     * Updated from the view model's Boolean only when app-wide dark mode is enabled. It chooses
     * the neutral colours and the selector drawables.
     */
    public boolean darkMode;

    /**
     * Line effect choice, 0 or 1.
     */
    public int lineEffectIndex;
    /**
     * Rainbow choice, 0 to 3.
     */
    public int rainbowIndex;
    public StyleViewModel viewModel;

    /**
     * Handles a line effect index posted on the bus. It updates the highlight and then records the
     * index.
     */
    private void onLineEffectChanged(Integer select) {
        selectLineEffect(select);
        lineEffectIndex = select;
    }

    private void onRainbowChanged(Integer select) {
        selectRainbow(select);
        rainbowIndex = select;
    }

    public static PageStyleFragment newInstance() {
        Bundle args = new Bundle();
        PageStyleFragment f = new PageStyleFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Passes 26 when select is 0 and 25 for any other value. onClick uses 0 for rainbow options
     * and 1 for the second line effect, and it abandons the change when this returns false.
     */
    public final boolean checkFeatureUnlocked(int select) {
        return VipLimitChecker.checkAndShowUpgrade(
                select == 0 ? 26 : 25,
                requireActivity().getSupportFragmentManager());
    }

    /**
     * Reapplies the backgrounds and the neutral text colours for the current darkMode. These calls
     * also overwrite the selected item's accent colour, so the selection is reapplied at the end.
     */
    public void refreshTheme(){
        binding.rainbowLayout1.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);
        binding.rainbowLayout2.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);
        binding.rainbowLayout3.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);
        binding.rainbowLayout4.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);

        binding.handwriteLayout1.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);
        binding.handwriteLayout2.setBackgroundResource(darkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);

        binding.rainbowText1.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.rainbowText2.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.rainbowText3.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.rainbowText4.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));

        binding.handwriteText1.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.handwriteText2.setTextColor(getResources().getColor(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));

        binding.lineEffectView.setBackgroundColor(getResources().getColor(darkMode ? R.color.fill_color_2b2b2b : R.color.fill_color_f0f0f0));

        // Must stay after the colour resets above, or the selected option would lose its accent
        // tint.
        selectRainbow(rainbowIndex);
        selectLineEffect(lineEffectIndex);
    }

    /**
     * Index 0 or 1 highlights one option. Any other value leaves both options unselected and
     * neutral.
     */
    public final void selectLineEffect(int select) {

        lineEffectIndex = select;
        binding.handwriteLayout1.setSelected(select == 0);
        binding.handwriteLayout2.setSelected(select == 1);

        // Example: select 1 in dark mode gives text 1 fill_color_c2c2c2 and text 2 the accent
        // fill_color_00C4A1. The icons below get the same colours as tints.
        binding.handwriteText1.setTextColor(getResources().getColor(select == 0 ? R.color.fill_color_00C4A1 : (darkMode ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333)));
        binding.handwriteText2.setTextColor(getResources().getColor(select == 1 ? R.color.fill_color_00C4A1 : (darkMode ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333)));

        binding.handwriteImage1.setColorFilter(getResources().getColor(select==0 ? R.color.fill_color_00C4A1 : (darkMode ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333)));
        binding.handwriteImage2.setColorFilter(getResources().getColor(select==1 ? R.color.fill_color_00C4A1 : (darkMode ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333)));

    }

    /**
     * Exactly one of the four layouts is selected for 0 to 3. For example, select 2 selects only
     * rainbowLayout3. Values outside that range leave all four unselected and neutral.
     */
    public final void selectRainbow(int select) {

        rainbowIndex = select;
        binding.rainbowLayout1.setSelected(select == 0);
        binding.rainbowLayout2.setSelected(select == 1);
        binding.rainbowLayout3.setSelected(select == 2);
        binding.rainbowLayout4.setSelected(select == 3);

        binding.rainbowText1.setTextColor(getResources().getColor(select == 0 ? R.color.fill_color_00C4A1 : (darkMode ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333)));
        binding.rainbowText2.setTextColor(getResources().getColor(select == 1 ? R.color.fill_color_00C4A1 : (darkMode ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333)));
        binding.rainbowText3.setTextColor(getResources().getColor(select == 2 ? R.color.fill_color_00C4A1 : (darkMode ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333)));
        binding.rainbowText4.setTextColor(getResources().getColor(select == 3 ? R.color.fill_color_00C4A1 : (darkMode ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333)));
    }

    @Override
    public void bindEvents() {
        // Both bus channels are found by string key and observed with the view lifecycle, so posts
        // from elsewhere update this tab only while its view exists.
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_doc_line_effect_change", Integer.class)
                .observe(getViewLifecycleOwner(), select -> onLineEffectChanged(select));

        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_doc_rainbow_change", Integer.class)
                .observe(getViewLifecycleOwner(), select -> onRainbowChanged(select));
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>(){
            @Override
            public void onChanged(Boolean darkMode) {
                if(!ThemeColors.isDarkModeEnabled()) return;
                // Stores the flag before refreshTheme runs, because refreshTheme reads the field
                // rather than the argument.
                PageStyleFragment.this.darkMode = darkMode;
                refreshTheme();
            }
        });
        viewModel.getStyleLive().observe(getViewLifecycleOwner(), new Observer<Theme>(){
            @Override
            public void onChanged(Theme theme) {
                // Copies the theme's rainbow and effect values and then reapplies both highlights,
                // so a new style from the view model replaces any earlier selection.
                rainbowIndex = theme.getRainbow();
                lineEffectIndex = theme.effect;
                selectRainbow(rainbowIndex);
                selectLineEffect(lineEffectIndex);
            }
        });
    }

    @Override
    public void initPresenter() {
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling initPresenter here sets viewModel before onCreateView calls initData, which uses
        // it at once.
        fragmentName = getString(R.string.page_str);
        initPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new binding is inflated on every view creation, and the click listeners are attached
        // to that binding.
        binding = PageStyleBinding.inflate(inflater, container, false);
        binding.rainbowLayout1.setOnClickListener(this);
        binding.rainbowLayout2.setOnClickListener(this);
        binding.rainbowLayout3.setOnClickListener(this);
        binding.rainbowLayout4.setOnClickListener(this);
        binding.handwriteLayout1.setOnClickListener(this);
        binding.handwriteLayout2.setOnClickListener(this);
        // Registers the observers during view creation, so the current theme and style are applied
        // as soon as the LiveData delivers.
        initData();
        return binding.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the stored subscription value, which defaults to 0. A positive value hides the
        // lock icons on rainbow options 2 to 4 and on line effect 2, the same options that onClick
        // checks.
        int isVip = (int)PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        binding.rainbowVipImage2.setVisibility(isVip > 0 ? View.GONE : View.VISIBLE);
        binding.rainbowVipImage3.setVisibility(isVip > 0 ? View.GONE : View.VISIBLE);
        binding.rainbowVipImage4.setVisibility(isVip > 0 ? View.GONE : View.VISIBLE);

        binding.handwriteVipImage2.setVisibility(isVip > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The current page is fetched on each click. When it is null, every branch returns without
        // changing the selection.
        BackgroundController pageController = PageManager.getCurrentPage();
        if(v.getId() == binding.rainbowLayout1.getId()){
            // Clicking the option that is already selected returns early, so the editor is not
            // asked to apply the same style again. Rainbow option 1 has no unlock check.
            if(rainbowIndex == 0 || pageController == null) return;
            pageController.getEditor().setRainbowStyle(0, true);
            selectRainbow(0);
        }
        else if(v.getId() == binding.rainbowLayout2.getId()){
            if(rainbowIndex == 1 || pageController == null) return;
            // The unlock check runs after the null check. When it refuses, neither the editor nor
            // the highlight changes.
            if(!checkFeatureUnlocked(0)) return;
            pageController.getEditor().setRainbowStyle(1, true);
            selectRainbow(1);
        }
        else if(v.getId() == binding.rainbowLayout3.getId()){
            if(rainbowIndex == 2 || pageController == null) return;
            if(!checkFeatureUnlocked(0)) return;
            pageController.getEditor().setRainbowStyle(2, true);
            selectRainbow(2);
        }
        else if(v.getId() == binding.rainbowLayout4.getId()){
            if(rainbowIndex == 3 || pageController == null) return;
            if(!checkFeatureUnlocked(0)) return;
            pageController.getEditor().setRainbowStyle(3, true);
            selectRainbow(3);
        }
        else if(v.getId() == binding.handwriteLayout1.getId()){
            // Line effect option 1 has no unlock check. Option 2 is checked with argument 1.
            if(lineEffectIndex == 0 || pageController == null) return;
            pageController.getEditor().setLineEffect(0);
            selectLineEffect(0);
        }
        else if(v.getId() == binding.handwriteLayout2.getId()){
            if(lineEffectIndex == 1 || pageController == null) return;
            if(!checkFeatureUnlocked(1)) return;
            pageController.getEditor().setLineEffect(1);
            selectLineEffect(1);
        }
    }
}
