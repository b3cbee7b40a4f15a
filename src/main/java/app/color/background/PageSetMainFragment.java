/*
 * Builds the five-tab page settings container: theme, layout, background, theme colour and style.
 * initFragments rebuilds the page list, reusing any page fragment that the child fragment manager
 * still holds, matched by its title string, and creating and tagging new ones otherwise.
 * initTitles supplies title resources in the same order. onTabSelected sends two analytics events
 * for each tab index.
 */
package app.color.background;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ai.route.LayoutPickerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Page settings container with theme, layout, background, theme color and style tabs.
 */

public class PageSetMainFragment extends BasePageSetFragment {

    /**
     * Factory that attaches an empty arguments Bundle.
     */
    public static PageSetMainFragment newInstance() {
        Bundle args = new Bundle();
        PageSetMainFragment f = new PageSetMainFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
        // Positions 0 to 4 follow the order of the pages added in initFragments. Any other index
        // sends no event.
        switch (position){
            case 0:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Theme");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.THEME);
                break;
            case 1:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Layout");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.TOPIC);
                break;
            case 2:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Background");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.BACKGROUND);
                break;
            case 3:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Theme_Color");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.THEME_COLOR);
                break;
            case 4:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Style");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.STYLE);
                break;
        }
    }

    @Override
    public void initFragments() {
        // Clearing the existing list, rather than appending to it, leaves exactly five entries
        // however many times this runs.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        PageSetThemeFragment page1Fragment = null;
        LayoutPickerFragment page2Fragment = null;
        BackgroundPageFragment page3Fragment = null;
        ThemeColorFragment page4Fragment = null;
        PageStyleFragment page5Fragment = null;

        // After the state is restored, the child manager may already hold page fragments that were
        // re-created for this container. Collecting them here lets those instances be reused
        // instead of added twice.
        List<Fragment> list = getChildFragmentManager().getFragments();

        String title;

        for (Object f : list) {
            // Only BaseFragment2 instances carry a title, so other fragments and untitled ones are
            // skipped.
            if (!(f instanceof BaseFragment2)) {
                continue;
            }
            title = ((BaseFragment2) f).getTitle();
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            // The title strings act as keys and must match the setTitle values below. If two
            // fragments share a title, the later one in the list wins.
            switch (title) {
                case "pageSet_themeFragment":
                    page1Fragment = (PageSetThemeFragment) f;
                    break;
                case "pageSet_layoutFragment":
                    page2Fragment = (LayoutPickerFragment) f;
                    break;
                case "pageSet_backgroundFragment":
                    page3Fragment = (BackgroundPageFragment) f;
                    break;
                case "pageSet_themeColorFragment":
                    page4Fragment = (ThemeColorFragment) f;
                    break;
                case "pageSet_pageStyleFragment":
                    page5Fragment = (PageStyleFragment)f;
                    break;
            }
        }

        // A found fragment is kept only while it is still added. Otherwise a new one is created
        // and tagged so that a later rebuild can find it.
        if (page1Fragment == null || !page1Fragment.isAdded()) {
            page1Fragment = PageSetThemeFragment.newInstance();
            page1Fragment.setTitle("pageSet_themeFragment");
        }

        if (page2Fragment == null || !page2Fragment.isAdded()) {
            page2Fragment = LayoutPickerFragment.newInstance();
            page2Fragment.setTitle("pageSet_layoutFragment");
        }

        if (page3Fragment == null || !page3Fragment.isAdded()) {
            page3Fragment = BackgroundPageFragment.newInstance();
            page3Fragment.setTitle("pageSet_backgroundFragment");
        }

        if (page4Fragment == null || !page4Fragment.isAdded()){
            page4Fragment = ThemeColorFragment.newInstance();
            page4Fragment.setTitle("pageSet_themeColorFragment");
        }

        if(page5Fragment == null || !page5Fragment.isAdded()){
            page5Fragment = PageStyleFragment.newInstance();
            page5Fragment.setTitle("pageSet_pageStyleFragment");
        }

        // This order fixes tab positions 0 to 4, which titleResIds and the onTabSelected cases
        // both assume.
        fragments.add(page1Fragment);
        fragments.add(page2Fragment);
        fragments.add(page3Fragment);
        fragments.add(page4Fragment);
        fragments.add(page5Fragment);
    }

    @Override
    public void initTitles() {
        // Five titles, in the same order as the pages.
        titleResIds = new int[]{R.string.theme,R.string.layout, R.string.background, R.string.theme_color, R.string.style};
    }
}
