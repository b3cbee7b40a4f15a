/*
 * Hosts a ViewPager2 of style pages that the user cannot swipe and switches it to the page
 * matching the shape selected in the activity-scoped StyleViewModel. initPresenter fetches the
 * shared view model, onViewCreated builds the pager and its adapter, and initData observes the
 * selected shape and jumps to the matching page without animation. Because initData uses both
 * viewModel and viewPager, it relies on running after the other two.
 */
package app.color.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseFragment2;
import app.ai.route.BackgroundToolbarFragment;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.DiagramShape;

public class PageSetFragment extends BaseFragment2 {

    public StyleViewModel viewModel;
    private ViewPager2 viewPager;

    public static PageSetFragment newInstance() {
        Bundle args = new Bundle();
        PageSetFragment fragment = new PageSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // 根据 shape 的类型切换到对应的页面项：
        //   - ID4_Summary        -> 索引 2
        //   - ID4_RelatConnector -> 索引 3
        //   - ID4_Boundary       -> 索引 4
        //   - 其他类型            -> 索引 1
        // 当 shape 为 null 时，重置到索引 0
        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                if (shape == null) {
                    // Passing false turns off the smooth scroll, so the page changes instantly.
                    viewPager.setCurrentItem(0, false);
                } else {
                    switch (shape.getShapeType()) {
                        case ID4_Summary:
                            viewPager.setCurrentItem(2, false);
                            break;
                        case ID4_RelatConnector:
                            viewPager.setCurrentItem(3, false);
                            break;
                        case ID4_Boundary:
                            viewPager.setCurrentItem(4, false);
                            break;
                        default:
                            viewPager.setCurrentItem(1, false);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // Taken from the activity's ViewModelProvider, so fragments of the same activity get this
        // same instance and see the same selected shape.
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_set_impl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewpager_page_set_impl);
        // FragmentStateAdapter creates each page fragment when it is needed and can destroy and
        // recreate pages that leave the offscreen window.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0: return PageSetMainFragment.newInstance();
                    case 1: return ShapeTabsFragment.newInstance();
                    case 2: return SummaryTabFragment.newInstance();
                    case 3: return RelateShapeFragment.newInstance();
                    case 4: return BoundaryFragment.newInstance();
                    case 5: return BackgroundToolbarFragment.newInstance();
                    default: return PageSetMainFragment.newInstance();
                }
            }
            // Five pages, positions 0 to 4, which covers every index the shape observer selects.
            @Override
            public int getItemCount() {
                // 共 5 页
                return 5;
            }
        });
        // 禁止左右滑动切换，只能通过外部控制 setCurrentItem() 切换
        viewPager.setUserInputEnabled(false);
        // Keeps one page on each side of the current page created and laid out.
        viewPager.setOffscreenPageLimit(1);
        // The pager does not save or restore its current item; after recreation, LiveData delivers
        // the latest shape to the new observer, which selects the page again.
        viewPager.setSaveEnabled(false);
    }
}
