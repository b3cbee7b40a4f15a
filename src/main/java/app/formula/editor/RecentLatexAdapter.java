/*
 * Keeps the most recently used formulas and shows them as icon tiles in columns; the list is
 * loaded from FormulaRepository at construction. addToRecent puts an item at the front, drops
 * earlier entries with the same LaTeX, and gives the list back to the repository. It then saves on
 * a thread pool. Binding tints the tiles and gives the last grid row a larger bottom margin, so
 * columns must be set to at least 1 first. A tap publishes the item to the bus, and the grid
 * fragment's observer sends it back into addToRecent.
 */
package app.formula.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.executor.ThreadPools;
import app.formula.FormulaRepository;
import app.analytics3.AppController;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.livedata.LiveDataBus;

import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;

public class RecentLatexAdapter extends RecyclerView.Adapter<RecentLatexAdapter.RecentHolder> {
    public List<FormulaRepository.FormulaItem> items;
    public LatexViewModel viewModel;
    public boolean darkMode;
    public int columns;
    public float density; //密度

    public RecentLatexAdapter(LatexViewModel viewModel) {
        this.viewModel = viewModel;
        // The repository's recent list is copied into a list owned by this adapter. Later edits
        // here change only this copy until setRecent hands it back.
        items = new ArrayList<>();
        items.addAll(FormulaRepository.getInstance().getRecentFormulas());
    }

    public void addToRecent(FormulaRepository.FormulaItem formulaItem) {
        if (formulaItem == null) {
            return;
        }
        // The loop walks backwards so each removal does not shift indices it has not yet checked.
        // Every entry with equal LaTeX is dropped, including the item itself.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getLatex().equals(formulaItem.getLatex())) {
                items.remove(i);
            }
        }
        items.add(0, formulaItem);
        notifyDataSetChanged();
        // The repository gets the updated list at once. Writing it to storage runs on ThreadPools,
        // off the UI thread.
        FormulaRepository.getInstance().setRecent(items);
        ThreadPools.submit(() -> FormulaRepository.getInstance().saveRecent());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentHolder holder, int position) {
        FormulaRepository.FormulaItem item = items.get(position);
        String iconUrl = "file:///android_asset/" + item.getIcon();
        ImageLoader.loadNoCache(holder.iconView.getContext(), iconUrl, holder.iconView);
        holder.iconView.setColorFilter(
                AppController.getColorCompat(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        holder.iconView.setBackgroundResource(darkMode ? R.drawable.bg_edit_latex_dark : R.drawable.bg_edit_latex);
        // Density starts at 0 and is fetched from the first bound view's context.
        if (density < 0.001) {
            density = DensityUtils.getDensity(holder.itemView.getContext());
        }
        // Works out where the last grid row starts. For example, 10 items in 4 columns leave 2
        // over, so the row starts at 8.
        int count = items.size();
        int per = count % columns;
        int lastPosition = 0;
        // 最后一行的起始位置

        if (count % columns == 0) {
            lastPosition = count;
        } else {
            lastPosition = count - per;
        }
        // A full last row, or fewer items than columns, starts at count - columns. With 8 items in
        // 4 columns it starts at 4. With 3 items in 4 columns it gives -1, so all three get the
        // margin.
        lastPosition = lastPosition == count || count < columns ? count - columns : lastPosition;
        int margin = 0;
        // Only tiles in the last row get the 30 dp bottom margin. Every tile gets a 12 dp top
        // margin.
        if (holder.getLayoutPosition() >= lastPosition && holder.getLayoutPosition() < count) {
            margin = 30;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (params != null) {
            params.topMargin = (int) (12 * density);
            params.bottomMargin = (int) (margin * density);
        }
    }

    @NonNull
    @Override
    public RecentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insert_latex, parent, false);
        return new RecentHolder(view);
    }

    public class RecentHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public RecentHolder(@NonNull View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_insert_latex);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Publishing here also reaches the grid fragment's observer, so tapping a
                    // recent item moves it to the front.
                    viewModel.selectEvent.setValue(items.get(getLayoutPosition()));
                    LiveDataBus.getInstance().
                            getOrCreateChannel(LatexViewModel.KEY_UPDATE_SYMBOL, FormulaRepository.FormulaItem.class)
                            .setValue(items.get(getLayoutPosition()));
                }
            });
        }
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }
}
