/*
 * Shows the pages of the open diagram as a selectable list and keeps its check mark in step with
 * an activity-scoped CloudPreviewViewModel. Three LiveData observers drive it: the saved id picks
 * the document from PageManager and refills pageNames, the progress value moves the check mark
 * through selectPage, and the loading flag switches between two colour sets. Tapping a row asks
 * the document's editor to open that page, using selectedIndex to find the document again. The
 * adapter reads pageNames, currentIndex and scrollFlag straight from the fragment, so each bind
 * sees their values at bind time.
 */
package app.cloud.preview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.ui.binding.PagePreviewBinding;
import app.analytics3.BaseFragment2;
import app.theme.ThemeColors;
import app.util.TimeUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public class PagePreviewFragment extends BaseFragment2 {
    public CloudPreviewViewModel viewModel;
    public PagePreviewBinding binding;
    /**
     * PageManager key of the shown document, copied from the saved id; it stays -1 until a saved
     * id with a known document arrives, and row taps use it to look the document up again.
     */
    public int selectedIndex = -1;
    /**
     * Adapter position of the checked row, or -1 for none; indexOf also gives -1 when the editor's
     * current page is not in the list.
     */
    public int currentIndex = -1;
    public PageAdapter pageAdapter;
    /**
     * Page names in document order; the adapter reads this list directly, so each change must be
     * followed by a notify call.
     */
    public final List<String> pageNames = new ArrayList<>();
    /**
     * Set by the loading-flag observer; true picks the alternative colour resources for rows,
     * divider, title and list.
     */
    public boolean scrollFlag = false;

    /**
     * Sends a Boolean payload to both the old and the new row, so only the check icon and colours
     * are redrawn. A position of -1 leaves currentIndex as it was, and the list still scrolls to
     * it when a row is current.
     */
    public final void selectPage(int position) {
        // The notify calls only schedule a rebind, so when the rows are bound currentIndex already
        // holds the new position: the old row draws unchecked and the new one checked.
        if (currentIndex > -1) {
            pageAdapter.notifyItemChanged(currentIndex, false);
        }
        if (position > -1) {
            pageAdapter.notifyItemChanged(position, true);
            currentIndex = position;
        }
        if (currentIndex > -1) {
            binding.recyclerviewPagePreview.smoothScrollToPosition(currentIndex);
        }
    }

    /**
     * Rows are built from pageNames by position; a Boolean payload takes the light path, which
     * redraws the check icon and colours but leaves the name text as it was.
     */
    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {

        @Override
        public int getItemCount() {
            return pageNames.size();
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            holder.pageName.setText(pageNames.get(position));
            // The current row always gets the default fill text colour whatever scrollFlag is;
            // other rows take their text colour from scrollFlag.
            if (position == currentIndex) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.pageName.setTextColor(getColorById(R.color.fill_color_default));
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
                holder.pageName.setTextColor(getColorById(scrollFlag ?
                        R.color.white_alpha_70 : R.color.fill_color_333333));
            }
            holder.pageLine.setBackgroundColor(getColorById(scrollFlag ?
                    R.color.fill_color_343434_alpha50 : R.color.fill_color_f1f1f1));
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind, which the base class routes to the
            // two-argument method above; if the first payload is not a Boolean the row is left
            // unchanged.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (payloads.get(0) instanceof Boolean) {
                    if (position == currentIndex) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                        holder.pageName.setTextColor(getColorById(R.color.fill_color_default));
                    } else {
                        holder.checkIcon.setVisibility(View.INVISIBLE);
                        holder.pageName.setTextColor(getColorById(scrollFlag ?
                                R.color.white_alpha_70 : R.color.fill_color_333333));
                    }
                    holder.pageLine.setBackgroundColor(getColorById(scrollFlag ?
                            R.color.fill_color_343434_alpha50 : R.color.fill_color_f1f1f1));
                }
            }
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_preview, parent, false));
        }


        public class PageViewHolder extends RecyclerView.ViewHolder {
            public TextView pageName;
            public View pageLine;
            public ImageView checkIcon;

            public PageViewHolder(View itemView) {
                super(itemView);
                pageName = itemView.findViewById(R.id.tv_page_name);
                pageLine = itemView.findViewById(R.id.view_page_line);
                checkIcon = itemView.findViewById(R.id.iv_page_check);
                pageName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeat taps are dropped, and tapping the row that is already
                        // checked does nothing.
                        if (TimeUtils.isFastClick()) {
                            return;
                        }
                        int index = getLayoutPosition();
                        if (currentIndex == index) {
                            return;
                        }
                        // The view model is told before the document lookup, so this call happens
                        // even when no document is found under selectedIndex.
                        viewModel.markDownloadDone();
                        BackgroundController editorViewPager = PageManager.getPage(selectedIndex);
                        if (editorViewPager != null) {
                            DiagramPage page = editorViewPager.getPages().get(index);
                            // Skips a null entry and the page the editor already shows; this
                            // listener does not move the check mark, since currentIndex changes
                            // only through selectPage or a new saved id.
                            if (page == null || page == editorViewPager.getEditor().getCurrentPage()) {
                                return;
                            }
                            editorViewPager.getEditor().openPage(page, 2);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void initData() {
        // The observers are tied to the view lifecycle and stop when the view is destroyed;
        // viewModel, binding and pageAdapter must already be set, as initPresenter and
        // onCreateView do.
        viewModel.getSavedId().observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer selectedId) {
                BackgroundController editorlViewPager = PageManager.getPage(selectedId);
                if (editorlViewPager == null) {
                    return;
                }
                // An unknown id returns early, so the list keeps its old contents and
                // selectedIndex its old value.
                selectedIndex = selectedId;
                pageNames.clear();
                for (int i = 0; i < editorlViewPager.getPages().size(); i++) {
                    pageNames.add(editorlViewPager.getPages().get(i).getName());
                }
                // A full refresh is needed because the page count can change; e.g. pages A, B, C
                // with B open give pageNames [A, B, C] and currentIndex 1.
                currentIndex = editorlViewPager.getPages().indexOf(editorlViewPager.getEditor().getCurrentPage());
                pageAdapter.notifyDataSetChanged();
            }
        });
        viewModel.getProgress().observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer progress) {
                selectPage(progress);
            }
        });

        viewModel.getLoadingFlag().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean scrollFlag) {
                PagePreviewFragment.this.scrollFlag = scrollFlag;
                // The payload true sends every row through the partial bind, so only the colours
                // are repainted for the new flag.
                pageAdapter.notifyItemRangeChanged(0, pageAdapter.getItemCount(), true);
                binding.viewLinePage.setBackgroundColor(getColorById(scrollFlag ?
                        R.color.fill_color_2b2b2b : R.color.fill_color_f1f1f1));
                binding.tvPageTitle.setBackgroundColor(scrollFlag ? ThemeColors.colorDark : Color.WHITE);
                binding.tvPageTitle.setTextColor(scrollFlag ? Color.WHITE : ThemeColors.colorDark);
                binding.recyclerviewPagePreview.setBackgroundColor(getColorById(scrollFlag ?
                        R.color.fill_color_222222 : R.color.fill_color_ffffff));
            }
        });
    }

    @Override
    public void initPresenter() {
        // Scoped to the activity, so this fragment shares one instance and its LiveData with other
        // users of that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(CloudPreviewViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PagePreviewBinding.inflate(inflater, container, false);
        binding.recyclerviewPagePreview.setNestedScrollingEnabled(false);
        binding.recyclerviewPagePreview.setLayoutManager(new LinearLayoutManager(this.getContext()));
        pageAdapter = new PageAdapter();
        binding.recyclerviewPagePreview.setAdapter(pageAdapter);
        return binding.getRoot();
    }

}
