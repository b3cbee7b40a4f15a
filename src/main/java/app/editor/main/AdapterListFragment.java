/*
 * Base fragment for menu panels that hold a RecyclerView adapter and redraw it whenever the
 * activity-scoped ImageViewModel emits a rect event. initData dereferences canvasViewModel, so
 * initPresenter must have run before it.
 */
package app.editor.main;

import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.editor.fragment.StyleViewModel;
import app.ai.route.ImageViewModel;
import app.analytics3.BaseFragment2;

public class AdapterListFragment extends BaseFragment2 {
    /**
     * Not assigned in this class. refreshAdapter does nothing while it is null, so a rect event
     * that arrives before it is set is dropped.
     */
    public RecyclerView.Adapter adapter;
    public StyleViewModel menuViewModel;
    public ImageViewModel canvasViewModel;

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        super.initData();
        canvasViewModel.getRectEvent().observe(AdapterListFragment.this, new Observer<ImageViewModel.RectEvent>() {
            @Override
            public void onChanged(ImageViewModel.RectEvent event) {
                refreshAdapter();
            }
        });
    }


    @Override
    public void initPresenter() {
        super.initPresenter();
        menuViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        canvasViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }
}
