package app.editor.main;

import androidx.recyclerview.widget.RecyclerView;

import i.r.g0;
import i.r.v;

import app.editor.fragment.StyleViewModel;
import app.ai.route.MenuViewModel;
import app.analytics3.BaseFragment2;

public class AdapterListFragment extends BaseFragment2 {
    public RecyclerView.Adapter adapter;
    public StyleViewModel menuViewModel;
    public MenuViewModel canvasViewModel;

    /**
     * Does nothing until adapter has been set.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads canvasViewModel, so initPresenter must have run first. Every RectEvent delivered to a
     * redraws the whole list.
     */
    @Override
    public void initData() {
        super.initData();
        canvasViewModel.getRectEvent().j(AdapterListFragment.this, new v<MenuViewModel.RectEvent>() {
            @Override
            public void a(MenuViewModel.RectEvent event) {
                refreshAdapter();
            }
        });
    }


    @Override
    public void initPresenter() {
        super.initPresenter();
        menuViewModel = new g0(requireActivity()).a(StyleViewModel.class);
        canvasViewModel = new g0(requireActivity()).a(MenuViewModel.class);
    }
}
