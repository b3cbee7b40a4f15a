/*
 * Hosts the recent-formula tiles: a RecentLatexAdapter in a scrollable grid whose column count
 * comes from the available width. onCreateView builds the adapter and waits until the RecyclerView
 * has been measured. It then attaches the adapter with a span count taken from the view's own
 * width. Later screenWidth values from the shared view model recompute the span count and install
 * a new layout manager. The fragment also observes the KEY_UPDATE_SYMBOL bus channel, so an item
 * any adapter here publishes is put at the front of the recent list, unless its type is 0.
 */
package app.formula.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.custom_view.ScrollEnableGridLayoutManager;
import com.melnoro.mindmasterg.R;

import app.formula.FormulaRepository;
import app.ui.binding.FragmentLatexTemplatePhoneBinding;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.util.DeviceState;
import app.livedata.LiveDataBus;

public class LatexTemplateGridFragment extends BaseFragment2 {
    public FragmentLatexTemplatePhoneBinding binding;
    public LatexViewModel viewModel;
    public RecentLatexAdapter adapter;
    public boolean darkMode;

    public LatexTemplateGridFragment() {
    }

    /**
     * The type is stored in the arguments, but this fragment never reads it back for display.
     * isDarkMode becomes darkMode in onCreateView.
     */
    public static LatexTemplateGridFragment newInstance(int type, boolean isDarkMode) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isDarkMode", isDarkMode);
        LatexTemplateGridFragment fragment = new LatexTemplateGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initPresenter() {
        // The view model is scoped to the activity, so every formula fragment in it shares the
        // same screenWidth and selectEvent.
        viewModel = new ViewModelProvider(getActivity()).get(LatexViewModel.class);
    }

    /**
     * The width is divided into cells of side plus one spacing, after reserving one side. For
     * example, a 4 px gap and 40 px cells give (400 - 40) / 44 = 8 columns for a 400 px width. No
     * lower bound is applied, so a narrow width can give 0 or less.
     */
    private int computeSpanCount(int width) {
        int spac = (int) AppController.getDimensionPx(R.dimen.width_size_default_4);
        int side = (int) (DeviceState.getInstance().isTabletFlag() ?
                AppController.getDimensionPx(R.dimen.width_size_default_28) : AppController.getDimensionPx(R.dimen.width_size_default_40));
        return (width - side) / (spac + side);
    }

    @Override
    public void initData() {
        viewModel.screenWidth.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                int spanCount = computeSpanCount(integer);
                // A width too narrow for one column is ignored, and the current layout stays in
                // place.
                if(spanCount<1){
                    return;
                }
                // Both branches hand the span count to a fresh layout manager. The adapter's
                // columns are also updated, because its last-row margin uses the column count.
                if (adapter == null) {
                    adapter = new RecentLatexAdapter(viewModel);
                    adapter.setDarkMode(darkMode);
                    adapter.setColumns(spanCount);
                    ScrollEnableGridLayoutManager sm = new ScrollEnableGridLayoutManager(getContext(), spanCount);
                    sm.setScrollEnabled(true);
                    binding.recyclerLatexTemplate.setLayoutManager(sm);
                    binding.recyclerLatexTemplate.setAdapter(adapter);
                } else {
                    ScrollEnableGridLayoutManager sm = new ScrollEnableGridLayoutManager(getContext(), spanCount);
                    sm.setScrollEnabled(true);
                    binding.recyclerLatexTemplate.setLayoutManager(sm);
                    adapter.setColumns(spanCount);
                    // Rebinding every row recomputes each tile's bottom margin for the new column
                    // count.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Observing with the view lifecycle owner stops these callbacks once the view is
        // destroyed.
        LiveDataBus.getInstance().getOrCreateChannel(LatexViewModel.KEY_UPDATE_SYMBOL, FormulaRepository.FormulaItem.class)
                .observe(getViewLifecycleOwner(), new Observer<FormulaRepository.FormulaItem>() {
                    private void addToRecent(FormulaRepository.FormulaItem formulaItem) {
                        adapter.addToRecent(formulaItem);
                    }

                    @Override
                    public void onChanged(FormulaRepository.FormulaItem formulaItem) {
                        // A null item is let through to addToRecent, which returns early on null.
                        // Only a non-null item with type 0 is dropped here.
                        if(formulaItem!=null){
                            if(formulaItem.getType() == 0){
                                return;
                            }
                        }
                        // addToRecent changes the adapter's list and notifies the RecyclerView, so
                        // the call is wrapped in runOnUiThread.
                        runOnUiThread(() -> {
                            addToRecent(formulaItem);
                        });
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to type 0 and light mode.
        int type = getArguments() != null && getArguments().containsKey("type") ? getArguments().getInt("type") : 0;
        darkMode = getArguments() != null && getArguments().containsKey("isDarkMode") ? getArguments().getBoolean("isDarkMode") : false;

        binding = FragmentLatexTemplatePhoneBinding.inflate(inflater, container, false);
        // The adapter exists before the layout pass, so the initData observer can reuse it instead
        // of creating one.
        adapter = new RecentLatexAdapter(viewModel);
        adapter.setDarkMode(darkMode);

        // post defers the work until after the RecyclerView is laid out, so getMeasuredWidth
        // returns its real width rather than 0.
        binding.recyclerLatexTemplate.post(new Runnable() {
            @Override
            public void run() {
                int spac = (int) AppController.getDimensionPx(R.dimen.width_size_default_4);
                int side = (int) (DeviceState.getInstance().isTabletFlag() ? AppController.getDimensionPx(R.dimen.width_size_default_28) :
                        AppController.getDimensionPx(R.dimen.width_size_default_44));
                // The result is clamped to at least 1 column. The adapter's last-row margin
                // divides by this count.
                int spanCount = Math.max(1, (binding.recyclerLatexTemplate.getMeasuredWidth() - side) / (spac + side));
                ScrollEnableGridLayoutManager sm;
                sm = new ScrollEnableGridLayoutManager(getContext(), spanCount);
                sm.setScrollEnabled(true);
                adapter.setColumns(spanCount);
                binding.recyclerLatexTemplate.setLayoutManager(sm);
                binding.recyclerLatexTemplate.setAdapter(adapter);
            }
        });
        return binding.getRoot();
    }
}
