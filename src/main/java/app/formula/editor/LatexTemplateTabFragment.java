/*
 * Shows the formula groups of one category through a LatexGroupAdapter. Its column count per group
 * comes from the view model's screenWidth. The adapter receives the RecyclerView itself, so it is
 * tied to one view. A recreated view therefore gets a new adapter rather than the old one.
 * onCreateView only reads the arguments and inflates the layout. Everything else waits for the
 * first width.
 */
package app.formula.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.mindmasterg.R;

import app.ui.binding.FragmentLatexTemplatePhoneBinding;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.util.DeviceState;

public class LatexTemplateTabFragment extends BaseFragment2 {

    public FragmentLatexTemplatePhoneBinding binding;
    public LatexViewModel viewModel;
    public LatexGroupAdapter adapter;
    public int type;
    public boolean darkMode;

    public LatexTemplateTabFragment() {
    }

    public static LatexTemplateTabFragment newInstance(int type, boolean isDarkMode) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isDarkMode", isDarkMode);
        LatexTemplateTabFragment fragment = new LatexTemplateTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initPresenter() {
        // Uses the activity-scoped view model, shared with the other formula fragments so they see
        // the same width and selection.
        viewModel = new ViewModelProvider(getActivity()).get(LatexViewModel.class);
    }

    /**
     * Each cell takes side plus one spacing, after reserving one side. Hypothetical 4 px gaps and
     * 28 px tablet cells give (320 - 28) / 32 = 9 columns for a 320 px width. Widths narrower than
     * a cell still give 1 column.
     */
    private int computeSpanCount(int width) {
        int spac = (int) AppController.getDimensionPx(R.dimen.width_size_default_4);
        int side = (int) (DeviceState.getInstance().isTabletFlag() ?
                AppController.getDimensionPx(R.dimen.width_size_default_28) : AppController.getDimensionPx(R.dimen.width_size_default_40));
        return Math.max(1, (width - side) / (spac + side));
    }

    @Override
    public void initData() {
        // The first width for each view builds and attaches the adapter. Later widths only update the span count
        // and rebind all rows.
        viewModel.screenWidth.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                int spanCount = computeSpanCount(integer);
                // Comparing against the view's current adapter detects a recreated view. In that
                // case the old adapter, bound to the previous RecyclerView, is replaced.
                if (adapter == null || binding.recyclerLatexTemplate.getAdapter() != adapter) {
                    adapter = new LatexGroupAdapter(viewModel, binding.recyclerLatexTemplate, type);
                    adapter.setDark(darkMode);
                    adapter.setSpanCount(spanCount);
                    binding.recyclerLatexTemplate.setLayoutManager(new LinearLayoutManager(getContext()));
                    binding.recyclerLatexTemplate.setAdapter(adapter);
                } else {
                    adapter.setSpanCount(spanCount);
                    // Rebinding all rows lets each group lay itself out again with the new column
                    // count.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // type and darkMode are read here so they are ready when the first width creates the
        // adapter. Missing arguments give type 0 and light mode.
        type = getArguments() != null && getArguments().containsKey("type") ? getArguments().getInt("type") : 0;
        darkMode = getArguments() != null && getArguments().containsKey("isDarkMode") ? getArguments().getBoolean("isDarkMode") : false;
        binding = FragmentLatexTemplatePhoneBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
