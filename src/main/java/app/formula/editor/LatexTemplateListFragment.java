/*
 * Shows the formula templates of one category as a vertical list with names. The category comes
 * from the fragment's type argument, and the TemplateAdapter sizes each icon from the view model's
 * screenWidth. onCreateView only reads the arguments and inflates the layout. The adapter is
 * created when the first width arrives.
 */
package app.formula.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.binding.FragmentLatexTemplatePhoneBinding;
import app.analytics3.BaseFragment2;

public class LatexTemplateListFragment extends BaseFragment2 {
    //公式展示
    public FragmentLatexTemplatePhoneBinding binding;
    public TemplateAdapter adapter;
    public int type;
    public LatexViewModel viewModel;
    public boolean darkMode;

    /**
     * type picks the template category, and isDarkMode sets the row colours. Both are read back in
     * onCreateView.
     */
    public static LatexTemplateListFragment newInstance(int type, boolean isDarkMode) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isDarkMode", isDarkMode);
        LatexTemplateListFragment fragment = new LatexTemplateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initPresenter() {
        // Taking the view model from the activity lets this fragment receive the width that other
        // code posts to the shared screenWidth.
        viewModel = new ViewModelProvider(getActivity()).get(LatexViewModel.class);
    }

    @Override
    public void initData() {
        // The raw width goes straight to the adapter, which scales each icon from it. The first
        // value creates the adapter; later values rebind, attaching it to a recreated view if needed.
        viewModel.screenWidth.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (adapter == null) {
                    adapter = new TemplateAdapter(viewModel, type);
                    adapter.setDarkMode(darkMode);
                    // The width must be set before the adapter is attached, because
                    // onBindViewHolder scales every icon from it.
                    adapter.setWidth(integer);
                    binding.recyclerLatexTemplate.setLayoutManager(new LinearLayoutManager(getContext()));
                    binding.recyclerLatexTemplate.setAdapter(adapter);
                } else {
                    adapter.setWidth(integer);
                    // After the view is recreated, the new binding's RecyclerView has no adapter.
                    // The kept adapter and a new layout manager are attached to it.
                    if (binding.recyclerLatexTemplate.getAdapter() != adapter) {
                        binding.recyclerLatexTemplate.setLayoutManager(new LinearLayoutManager(getContext()));
                        binding.recyclerLatexTemplate.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // type must be set before the first screenWidth value reaches the observer, because the
        // adapter is built from it. Missing arguments give type 0 and light mode.
        type = getArguments() != null && getArguments().containsKey("type") ? getArguments().getInt("type") : 0;
        darkMode = getArguments() != null && getArguments().containsKey("isDarkMode") ? getArguments().getBoolean("isDarkMode") : false;
        binding = FragmentLatexTemplatePhoneBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
