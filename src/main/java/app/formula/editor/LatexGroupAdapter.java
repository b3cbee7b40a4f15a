/*
 * Shows one row per symbol group, each with a title and a nested grid of symbols. The
 * constructor's type picks which group list is copied in, and each bind builds a fresh grid layout
 * manager and InsertLatexAdapter for that row's group, passing the same listener to it. spanCount
 * and dark are read only while binding, so their setters change only rows bound afterwards.
 */
package app.formula.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.formula.FormulaRepository;
import app.util.DensityUtils;
import app.util.DeviceState;

import com.melnoro.mindmaster.view.custom_view.ScrollEnableGridLayoutManager;
import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;

public class LatexGroupAdapter extends RecyclerView.Adapter<LatexGroupAdapter.LatexGroupViewHolder> {
    /**
     * Stays 0 until setSpanCount is called; it is handed to every row's grid layout manager as its
     * column count.
     */
    public int spanCount;
    public LatexViewModel listener;
    public List<FormulaRepository.FormulaGroup> groups;

    public boolean dark;

    /**
     * Type 1 selects math symbols and type 2 Greek symbols; any other value, such as 0 or 3, falls
     * through to the other symbols. The groups are copied into this adapter's own list, and the
     * RecyclerView is used only to give DensityUtils a context.
     */
    public LatexGroupAdapter(LatexViewModel item, RecyclerView recyclerView, int type) {
        listener = item;
        DensityUtils.init(recyclerView.getContext());
        groups = new ArrayList<>();
        if (type == 1) {
            groups.addAll(FormulaRepository.getInstance().getMathSymbols());
        } else if (type == 2) {
            groups.addAll(FormulaRepository.getInstance().getGreeceSymbols());
        } else {
            groups.addAll(FormulaRepository.getInstance().getOtherSymbols());
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LatexGroupViewHolder holder, int position) {
        // A new layout manager and adapter are created on every bind, with scrolling turned off on
        // the inner grid.
        ScrollEnableGridLayoutManager gridLayoutManager = new ScrollEnableGridLayoutManager(holder.itemView.getContext(), spanCount);
        gridLayoutManager.setScrollEnabled(false);
        holder.getRecyclerView().setLayoutManager(gridLayoutManager);
        InsertLatexAdapter adapter = new InsertLatexAdapter(listener, groups.get(holder.getLayoutPosition()));
        adapter.setDarkMode(dark);
        holder.getRecyclerView().setAdapter(adapter);
        // The English title is shown when the MindMasterG flag is set; otherwise the Chinese title
        // is shown.
        holder.getTitleView().setText(
                DeviceState.getInstance().isMindMasterGFlag() ? groups.get(position).getTitleEn() : groups.get(position).getTitleZh());
        holder.getTitleView().setTextSize(DeviceState.getInstance().isTabletFlag() ? 12 : 16);

        // Only the last row gets a 12dp bottom margin and every other row gets 0. With 5 groups,
        // position 4 gets 12dp and positions 0 to 3 get 0.
        int bottomMargin = DensityUtils.dpToPx(holder.itemView.getContext(), holder.getLayoutPosition() != groups.size() - 1 ? 0.0F : 12.0F);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // If the item view has no layout params yet, the margin is skipped for this bind.
        if (params != null) {
            params.bottomMargin = bottomMargin;
        }

        // Light grey title text in dark mode, dark grey otherwise.
        holder.getTitleView().setTextColor(AppController.getColorCompat(dark ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
    }

    @NonNull
    @Override
    public LatexGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_insert_latex_group, parent, false);
        return new LatexGroupViewHolder(item);
    }

    /**
     * Rows already bound keep their old colours until they are bound again.
     */
    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setSpanCount(int count) {
        this.spanCount = count;
    }

    // Each position gets its own view type, so group holders are not shared between positions.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class LatexGroupViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView titleView;

        public LatexGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerview_latex_list);
            titleView = itemView.findViewById(R.id.tv_latex_name);
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
