/*
 * Hosts the editor's menu panels as 23 pages of a ViewPager2 that users cannot swipe, and switches
 * between them when the activity-scoped ImageViewModel posts menu events. onCreateView first
 * rebuilds the pages list through setupPages, which removes matching child fragments left from an
 * earlier view, then installs a PageAdapter that serves the stored instances by index. initData
 * maps each menu position to a page index and resizes the panel background. It also positions the
 * arrow images and, at the AI draw slot, swaps the initial empty page for a Flutter host fragment
 * at runtime. The PAGE_ values are indices into pages and must match the order in which setupPages
 * adds entries.
 */
package app.editor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.mindmap.layout.PageManager;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramShape;
import app.ui.binding.MenuContainerBinding;
import app.editor.fragment.StyleViewModel;
import app.editor.fragment.PageManagerFragment;
import app.ai.route.ImageViewModel;
import app.ai.route.PageSetFragment;
import app.ai.route.ShapeStyleTabFragment;
import app.ai.route.ShapePickerFragment;
import app.ai.route.ShapeColorFragment;
import app.ai.route.ShapeNumberFragment;
import app.ai.route.ConnectorStyleFragment;
import app.ai.route.LineStyleFragment;
import app.ai.route.InsertFragment;
import app.ai.route.InsertMarkFragment;
import app.ai.route.InsertPictureFragment;
import app.ai.route.ThemeColorFragment;
import app.ai.route.BackgroundToolbarFragment;
import app.stylus.StylusToolFragment;
import ai.chat.ui.AiToolFragment;
import ai.chat.ui.AiTranslateFragment;
import ai.chat.ui.GeneratedChatFragment;
import ai.chat.ui.AiGenerateFragment;
import app.clipart.group.ClipartGroupDetailFragment;
import app.clipart.group.ClipartDetailFragment;
import app.color.background.LayoutFragment;
import app.flutter.bridge.FlutterHostFragment;
import app.flutter.bridge.FlutterHelper;
import app.util.TextUtil;
import app.util.AppLogger;
import app.analytics.Analytics;
import app.analytics3.BaseFragment2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EditorMainFragment extends BaseFragment2 {
    public ImageViewModel canvasViewModel;
    public StyleViewModel menuViewModel;
    /**
     * Inflated in onCreateView; the observers in initData use it without null checks.
     */
    public MenuContainerBinding binding;
    public EditorMainFragment.PageAdapter pagerAdapter;
    /**
     * Holds the page instances. PageAdapter.createFragment hands these exact objects to ViewPager2
     * rather than making new ones, so replacing a page means changing both this list and the
     * adapter's record of the old fragment.
     */
    public List<Fragment> pages;

    /**
     * Page indices into pages. setupPages adds in ascending order, so each add(index, ...) lands
     * at the current size and appends. If a value were renumbered out of order, add would shift
     * entries or throw IndexOutOfBoundsException, e.g. adding at 5 to a list of size 3.
     */
    public static int PAGE_START = 0;
    public static int PAGE_FIRST = 1;
    public static int PAGE_SECOND = 2;
    public static int PAGE_THIRD = 3;

    public static int PAGE_FOURTH = 4;
    public static int PAGE_FIFTH = 5;
    public static int PAGE_SIXTH = 6;
    public static int PAGE_SEVENTH = 7;

    public static int PAGE_EIGHTH = 8;
    public static int PAGE_NINTH = 9;
    public static int PAGE_TENTH = 10;
    public static int PAGE_ELEVENTH = 11;

    public static int PAGE_TWELFTH = 12;
    public static int PAGE_THIRTEENTH = 13;
    public static int PAGE_FOURTEENTH = 14;
    public static int PAGE_FIFTEENTH = 15;

    public static int PAGE_SIXTEENTH = 16;
    public static int PAGE_SEVENTEENTH = 17;
    public static int PAGE_EIGHTEENTH = 18;
    /**
     * This slot starts as an empty plain Fragment and is replaced by a FlutterHostFragment the
     * first time menu position 22 arrives.
     */
    public static int PAGE_AI_DRAW = 19;

    public static int PAGE_TWENTIETH = 20;
    public static int PAGE_TWENTY_FIRST = 21;
    public static int PAGE_TWENTY_SECOND = 22;


    /**
     * Rebuilds pages for a new view. It removes from the child fragment manager one existing
     * instance of each listed type, then creates a fresh instance for every slot. Only types with
     * a branch in the chain below are looked for, so a new page type needs a branch there to be
     * removed on rebuild.
     */
    public final void setupPages() {
        if (pages == null) {
            pages = new ArrayList<>();
        } else {
            pages.clear();
        }

        //first removing existing fragments
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        PageMenuFragment pageMenuFragment = null;
        PageSetFragment pageSetFragment = null;

        ShapeStyleTabFragment shapeStyleTabFragment = null;
        ShapePickerFragment shapePickerFragment = null;
        ShapeColorFragment shapeColorFragment = null;
        ShapeNumberFragment shapeNumberFragment = null;

        ConnectorStyleFragment connectorStyleFragment = null;
        LineStyleFragment lineStyleFragment = null;
        LayoutFragment layoutFragment = null;

        InsertFragment insertFragment = null;
        InsertPictureFragment insertPictureFragment = null;
        InsertMarkFragment insertMarkFragment = null;

        ThemeColorFragment themeColorFragment = null;
        StylusToolFragment stylusToolFragment = null;

        AiToolFragment aiToolFragment = null;
        AiGenerateFragment aiGenerateFragment = null;
        AiTranslateFragment aiTranslateFragment = null;
        GeneratedChatFragment generatedChatFragment = null;

        ClipartGroupDetailFragment clipartGroupDetailFragment = null;
        ClipartDetailFragment clipartDetailFragment = null;

        // Each variable ends up holding the last fragment of its type in the list, so at most one
        // instance per type is removed.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof PageMenuFragment) {
                pageMenuFragment = (PageMenuFragment) fragment;
            } else if (fragment instanceof PageSetFragment) {
                pageSetFragment = (PageSetFragment) fragment;

            } else if (fragment instanceof ShapeStyleTabFragment) {
                shapeStyleTabFragment = (ShapeStyleTabFragment) fragment;
            } else if (fragment instanceof ShapePickerFragment) {
                shapePickerFragment = (ShapePickerFragment) fragment;
            } else if (fragment instanceof ShapeColorFragment) {
                shapeColorFragment = (ShapeColorFragment) fragment;
            } else if (fragment instanceof ShapeNumberFragment) {
                shapeNumberFragment = (ShapeNumberFragment) fragment;
            } else if (fragment instanceof ConnectorStyleFragment) {
                connectorStyleFragment = (ConnectorStyleFragment) fragment;
            } else if (fragment instanceof LineStyleFragment) {
                lineStyleFragment = (LineStyleFragment) fragment;
            } else if (fragment instanceof LayoutFragment) {
                layoutFragment = (LayoutFragment) fragment;
            } else if (fragment instanceof InsertFragment) {
                insertFragment = (InsertFragment) fragment;
            } else if (fragment instanceof InsertPictureFragment) {
                insertPictureFragment = (InsertPictureFragment) fragment;
            } else if (fragment instanceof InsertMarkFragment) {
                insertMarkFragment = (InsertMarkFragment) fragment;
            } else if (fragment instanceof ThemeColorFragment) {
                themeColorFragment = (ThemeColorFragment) fragment;
            } else if (fragment instanceof StylusToolFragment) {
                stylusToolFragment = (StylusToolFragment) fragment;
            } else if (fragment instanceof AiGenerateFragment) {
                aiGenerateFragment = (AiGenerateFragment) fragment;
            } else if (fragment instanceof AiToolFragment) {
                aiToolFragment = (AiToolFragment) fragment;
            } else if (fragment instanceof AiTranslateFragment) {
                aiTranslateFragment = (AiTranslateFragment) fragment;
            } else if (fragment instanceof GeneratedChatFragment) {
                generatedChatFragment = (GeneratedChatFragment) fragment;
            } else if (fragment instanceof ClipartGroupDetailFragment) {
                clipartGroupDetailFragment = (ClipartGroupDetailFragment) fragment;
            } else if (fragment instanceof ClipartDetailFragment) {
                clipartDetailFragment = (ClipartDetailFragment) fragment;
            }
        }

        if (pageMenuFragment != null) transaction.remove(pageMenuFragment);
        if (pageSetFragment != null) transaction.remove(pageSetFragment);
        if (shapeStyleTabFragment != null) transaction.remove(shapeStyleTabFragment);
        if (shapePickerFragment != null) transaction.remove(shapePickerFragment);
        if (shapeColorFragment != null) transaction.remove(shapeColorFragment);
        if (shapeNumberFragment != null) transaction.remove(shapeNumberFragment);

        if (connectorStyleFragment != null) transaction.remove(connectorStyleFragment);
        if (lineStyleFragment != null) transaction.remove(lineStyleFragment);
        if (layoutFragment != null) transaction.remove(layoutFragment);

        if (insertFragment != null) transaction.remove(insertFragment);
        if (insertPictureFragment != null) transaction.remove(insertPictureFragment);
        if (insertMarkFragment != null) transaction.remove(insertMarkFragment);

        if (themeColorFragment != null) transaction.remove(themeColorFragment);
        if (stylusToolFragment != null) transaction.remove(stylusToolFragment);
        if (aiGenerateFragment != null) transaction.remove(aiGenerateFragment);

        if (aiToolFragment != null) transaction.remove(aiToolFragment);
        if (aiTranslateFragment != null) transaction.remove(aiTranslateFragment);
        if (generatedChatFragment != null) transaction.remove(generatedChatFragment);

        if (clipartGroupDetailFragment != null)
            transaction.remove(clipartGroupDetailFragment);
        if (clipartDetailFragment != null) transaction.remove(clipartDetailFragment);
        // commitNow applies the removals synchronously, before this method goes on to fill pages
        // with the new instances.
        transaction.commitNow();

        // The order here fixes which panel each index shows: 14 is PageManagerFragment, 19 the
        // empty AI draw slot and 20 BackgroundToolbarFragment, for 23 entries in all.
        pages.add(PAGE_START, new PageMenuFragment());
        pages.add(PAGE_FIRST, new PageSetFragment());
        pages.add(PAGE_SECOND, new ShapeStyleTabFragment());
        pages.add(PAGE_THIRD, new ShapePickerFragment());
        pages.add(PAGE_FOURTH, new ShapeColorFragment());
        pages.add(PAGE_FIFTH, new ShapeNumberFragment());
        pages.add(PAGE_SIXTH, new ConnectorStyleFragment());
        pages.add(PAGE_SEVENTH, new LineStyleFragment());
        pages.add(PAGE_EIGHTH, new LayoutFragment());
        pages.add(PAGE_NINTH, new InsertFragment());
        pages.add(PAGE_TENTH, new InsertPictureFragment());
        pages.add(PAGE_ELEVENTH, new InsertMarkFragment());
        pages.add(PAGE_TWELFTH, new ThemeColorFragment());
        pages.add(PAGE_THIRTEENTH, new StylusToolFragment());
        pages.add(PAGE_FOURTEENTH, new PageManagerFragment());
        pages.add(PAGE_FIFTEENTH, new AiToolFragment());
        pages.add(PAGE_SIXTEENTH, new AiGenerateFragment());
        pages.add(PAGE_SEVENTEENTH, new AiTranslateFragment());
        pages.add(PAGE_EIGHTEENTH, new GeneratedChatFragment());
        pages.add(PAGE_AI_DRAW, new Fragment());
        pages.add(PAGE_TWENTIETH, new BackgroundToolbarFragment());
        pages.add(PAGE_TWENTY_FIRST, new ClipartGroupDetailFragment());
        pages.add(PAGE_TWENTY_SECOND, new ClipartDetailFragment());
    }


    /**
     * Registers four observers tied to the view lifecycle owner, so they stop when the view is
     * destroyed. Both view models must already be set by initPresenter, and binding and pages by
     * onCreateView.
     */
    @Override
    public void initData() {
        // Menu positions are not page indices: 5 opens index 14, 14 opens 13, 6 opens 8, and 15
        // and 16 both open 12. Positions with no branch, such as 3, 4, 20 and 23, leave the
        // current page as it is but still reach the size update at the end.
        canvasViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent event) {
                if (event.getMenuPosition() == 0) {

                    // Position 0 equals PAGE_START, so this compares the pager with the start page
                    // and jumps only when it isn't already there. Passing false means no scroll
                    // animation.
                    if (binding.menuPager.getCurrentItem() != event.getMenuPosition())
                        binding.menuPager.setCurrentItem(PAGE_START, false);
                } else if (5 == event.getMenuPosition()) {

                    if (binding.menuPager.getCurrentItem() != PAGE_FOURTEENTH) {
                        binding.menuPager.setCurrentItem(PAGE_FOURTEENTH, false);
                    }
                } else if (14 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_THIRTEENTH, false);
                } else if (1 == event.getMenuPosition()) {

                    // Position 1 depends on the editor's selection: with a selected shape it opens
                    // index 2 (ShapeStyleTabFragment), otherwise index 1 (PageSetFragment).
                    // Returning when there is no page or editor also skips the background resize
                    // below.
                    BackgroundController document = PageManager.getCurrentPage();
                    if (document == null || document.getEditor() == null)
                        return;
                    boolean theme = document.getEditor().getSelectedShape() != null;
                    int page = theme ? PAGE_SECOND : PAGE_FIRST;

                    if (binding.menuPager.getCurrentItem() != page) {
                        binding.menuPager.setCurrentItem(theme ? PAGE_SECOND : PAGE_FIRST, false);

                    }


                } else if (2 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_THIRD, false);
                } else if (7 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_FOURTH, false);
                } else if (8 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_FIFTH, false);
                } else if (9 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_SIXTH, false);
                } else if (10 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_SEVENTH, false);
                } else if (6 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_EIGHTH, false);
                } else if (13 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_NINTH, false);
                } else if (11 == event.getMenuPosition()) {
                    // The analytics event is sent each time position 11 arrives, even when the
                    // picture page is already showing.
                    Analytics.trackEventNameOnly("S_Add_Picture");
                    binding.menuPager.setCurrentItem(PAGE_TENTH, false);
                } else if (12 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_ELEVENTH, false);
                } else if (25 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_TWENTY_FIRST, false);
                } else if (26 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_TWENTY_SECOND, false);
                } else if (15 == event.getMenuPosition() || 16 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_TWELFTH, false);
                } else if (17 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_FIFTEENTH, false);
                } else if (18 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_SIXTEENTH, false);
                } else if (19 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_SEVENTEENTH, false);

                } else if (21 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_EIGHTEENTH, false);
                } else if (22 == event.getMenuPosition()) {

                    try {
                        // Position 22 opens the AI draw page. The route defaults to the home path
                        // and is replaced only by a non-empty route entry in the event extras.
                        String currentRoute = "/aiDraw/home"; // 默认路由

                        if (event.getExtras() != null && !TextUtil.isEmpty((CharSequence) event.getExtras().get("route"))) {
                            currentRoute = event.getExtras().get("route");
                        }

                        // buildUrl runs before buildPopupUrl, which marks the page as shown in
                        // this menu panel; the logged value is the final one.
                        currentRoute = FlutterHelper.buildUrl(currentRoute, true);
                        currentRoute = FlutterHelper.buildPopupUrl(currentRoute, true);

                        AppLogger.debug("flutter_debug", "route=" + currentRoute);


                        String finalCurrentRoute = currentRoute;
                        // The slot holds the empty plain Fragment the first time, so the else
                        // branch runs; later events find the FlutterHostFragment and reuse it.
                        Fragment currentPage = pages.get(PAGE_AI_DRAW);

                        // 安全检查：确保 Fragment 类型正确且经过检查
                        if (currentPage instanceof FlutterHostFragment) {
                            // The route is written into the fragment's existing arguments, or into
                            // a new Bundle, before pushInitialRoute is called on it.
                            Bundle args = currentPage.getArguments();
                            if (args == null) args = new Bundle();

                            args.putString("initial_route", finalCurrentRoute);
                            currentPage.setArguments(args);

                            FlutterHostFragment fragment = (FlutterHostFragment) currentPage;
                            fragment.pushInitialRoute();

                            binding.menuPager.setCurrentItem(PAGE_AI_DRAW, false);
                        } else {
                            // FragmentStateAdapter keeps created fragments keyed by item id and
                            // reuses the one it has for an id on rebind. The record for slot 19 is
                            // therefore dropped first; otherwise notifyItemChanged would show the
                            // old fragment instead of calling createFragment for the new one.
                            pagerAdapter.removeFragmentAt(PAGE_AI_DRAW);
                            // The fragment gets the fixed home path as its first argument and the
                            // built route as its second, whatever route the extras supplied.
                            FlutterHostFragment fragment =
                                    FlutterHelper.createFragment("/aiDraw/home", currentRoute, "aiDraw");

                            // When the Flutter page calls its listener, refreshEditor resets the
                            // menu state in canvasViewModel.
                            fragment.setListener(() -> refreshEditor());


                            // Replacing the list entry before notifyItemChanged lets the rebinding
                            // at index 19 reach createFragment, which returns this new instance.
                            pages.set(PAGE_AI_DRAW, fragment);
                            pagerAdapter.notifyItemChanged(PAGE_AI_DRAW);

                            // Posting defers the switch until after this callback returns, rather
                            // than selecting the page in the same pass as the change notification.
                            binding.menuPager.postDelayed(() -> selectAiDrawPage(), 1L);
                        }
                    } catch (Exception e) {
                        // Any exception in this branch is logged and not rethrown. Changes made
                        // before it stay in place, and the pager does not switch to the AI draw
                        // page.
                        AppLogger.debug("flutter_debug", "open aiDraw page failed: " + e);
                    }


                } else if (24 == event.getMenuPosition()) {
                    binding.menuPager.setCurrentItem(PAGE_TWENTIETH, false);
                }
                // A zero in either dimension leaves the background size unchanged. The cast
                // assumes menuBackground sits in a ConstraintLayout; when it has no params yet,
                // new ones are made with the event size.
                if (event.getContentWidth() != 0 && event.getContentHeight() != 0) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.menuBackground.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ConstraintLayout.LayoutParams(event.getContentWidth(), event.getContentHeight());
                    } else {
                        layoutParams.width = event.getContentWidth();
                        layoutParams.height = event.getContentHeight();
                    }
                    binding.menuBackground.setLayoutParams(layoutParams);
                }
            }

            private void refreshEditor() {
                canvasViewModel.resetMenu();
            }

            // Runs from the delayed post, so the page is selected after the slot has been
            // replaced.
            private void selectAiDrawPage() {
                binding.menuPager.setCurrentItem(PAGE_AI_DRAW, false);
            }
        });
        // Follows a theme change while the menu is at position 1. A non-null theme moves the panel
        // from PageSetFragment (index 1) to ShapeStyleTabFragment (index 2), matching the choice
        // the position 1 branch makes when a shape is selected. A null value, or any other current
        // page, is ignored.
        menuViewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape event) {
                if (event != null &&
                        canvasViewModel.getMenuPosition() == 1) {
                    if (binding.menuPager.getCurrentItem() == PAGE_FIRST) {
                        binding.menuPager.setCurrentItem(PAGE_SECOND, false);
                    }
                }
            }
        });

        // getWidth selects which image shows: 1 shows the top image and hides the bottom one, 3
        // does the reverse, and other values change nothing. getHeight, less the
        // width_size_default_12 dimension in pixels, becomes that image's left margin. For
        // example, a height of 150 with a 24 px dimension gives 126, with the float result
        // truncated to int.
        canvasViewModel.getContentSizeEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.SizeEvent>() {
            @Override
            public void onChanged(ImageViewModel.SizeEvent event) {
                if (event.getWidth() == 1) {
                    ((ViewGroup.MarginLayoutParams) binding.rectangleTopImage.getLayoutParams()).leftMargin = (int) (event.getHeight() - getResources().getDimension(R.dimen.width_size_default_12));
                    if (binding.rectangleTopImage.getVisibility() != View.VISIBLE) {
                        binding.rectangleTopImage.setVisibility(View.VISIBLE);
                    }
                    if (binding.rectangleBottomImage.getVisibility() != View.GONE) {
                        binding.rectangleBottomImage.setVisibility(View.GONE);
                    }
                } else if (event.getWidth() == 3) {
                    ((ViewGroup.MarginLayoutParams) binding.rectangleBottomImage.getLayoutParams()).leftMargin = (int) (event.getHeight() - getResources().getDimension(R.dimen.width_size_default_12));
                    if (binding.rectangleTopImage.getVisibility() != View.GONE) {
                        binding.rectangleTopImage.setVisibility(View.GONE);
                    }
                    if (binding.rectangleBottomImage.getVisibility() != View.VISIBLE) {
                        binding.rectangleBottomImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // True selects the dark arrow and background drawables, false the light ones. A null value
        // would throw on unboxing.
        menuViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                binding.rectangleTopImage.setImageResource(aBoolean ? R.drawable.icon_triangle_top_dark : R.drawable.icon_triangle_top_white);
                binding.rectangleBottomImage.setImageResource(aBoolean ? R.drawable.icon_triangle_bottom_dark : R.drawable.icon_triangle_bottom_white);
                binding.menuBackground.setBackgroundResource(aBoolean ? R.drawable.bg_menu_container_dark : R.drawable.bg_menu_container);
            }
        });
    }

    /**
     * Both view models come from the activity's ViewModelProvider, so this fragment shares the
     * same instances with any other fragment of the activity that asks for them, such as
     * AdapterListFragment.
     */
    @Override
    public void initPresenter() {
        menuViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        canvasViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    /**
     * setupPages must run before the adapter is built, because createFragment and getItemCount
     * read pages. The adapter is constructed on the activity, so FragmentStateAdapter hosts the
     * pages in the activity's fragment manager and lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MenuContainerBinding.inflate(inflater, container, false);
        setupPages();
        pagerAdapter = new EditorMainFragment.PageAdapter(requireActivity());
        binding.menuPager.setAdapter(pagerAdapter);
        // With user input off, pages change only through setCurrentItem calls from the observers.
        binding.menuPager.setUserInputEnabled(false);
        // A limit of size minus one, 22 here, keeps every other page within the offscreen range
        // from any position, so no page is dropped when the panel switches.
        binding.menuPager.setOffscreenPageLimit(pages.size() - 1);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class PageAdapter extends FragmentStateAdapter {

        public PageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            // throws if this fragment is not attached yet
            EditorMainFragment.this.getChildFragmentManager();
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance, not a new one. FragmentStateAdapter calls this only
            // when it has no fragment recorded for the item id.
            return pages.get(position);
        }

        @Override
        public int getItemCount() {
            // This is 23 after setupPages, and pages.set in initData keeps the size; the PAGE_
            // indices must stay below it.
            return pages.size();
        }

        // calls FragmentStateAdapter's private removeFragment(long) by reflection
        public void removeFragmentAt(int index) {
            // Any exception, for example when the private method cannot be found, is swallowed.
            // The caller then goes on to replace the page whether or not the record was removed.
            try {
                Class<?> adapterClass = Class.forName("androidx.viewpager2.adapter.FragmentStateAdapter");
                Method removeFragment = adapterClass.getDeclaredMethod("removeFragment", long.class);
                removeFragment.setAccessible(true);
                // The int index is widened to long for the item-id parameter. It matches the id
                // only because getItemId is not overridden and so returns the position.
                removeFragment.invoke(EditorMainFragment.PageAdapter.this, index);
            } catch (Exception e) {
            }
        }


    }
}
