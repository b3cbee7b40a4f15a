/*
 * Shows the items of one formula group as icon tiles. A tap publishes the tapped item in two
 * places: the view model's selection event and the KEY_UPDATE_SYMBOL bus channel. Each bind loads
 * the icon from the app's assets and tints the icon and its background. darkMode is read only at
 * bind time, so it must be set before the first bind, or rows rebound after it changes.
 */
package app.formula.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.formula.FormulaRepository;
import app.analytics3.AppController;
import app.util.ImageLoader;
import app.livedata.LiveDataBus;

import com.melnoro.mindmasterg.R;

public class InsertLatexAdapter extends RecyclerView.Adapter<InsertLatexAdapter.InsertHolder> {
    public FormulaRepository.FormulaGroup source;
    public LatexViewModel viewModel;
    public boolean darkMode;

    public InsertLatexAdapter(LatexViewModel viewModel, FormulaRepository.FormulaGroup group) {
        this.viewModel = viewModel;
        this.source = group;
    }

    @Override
    public int getItemCount() {
        // A null group shows an empty list. No group is ever dereferenced here.
        return source != null ? source.getItems().size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull InsertHolder holder, int position) {
        FormulaRepository.FormulaItem item = source.getItems().get(position);
        String iconUrl = "file:///android_asset/" + item.getIcon();
        ImageLoader.loadNoCache(holder.iconView.getContext(), iconUrl, holder.iconView);
        holder.iconView.setColorFilter(
                AppController.getColorCompat(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        // The background drawable and the tint colour are picked together, so a tile's look stays
        // in one mode.
        holder.iconView.setBackgroundResource(darkMode ? R.drawable.bg_edit_latex_dark : R.drawable.bg_edit_latex);
    }

    @NonNull
    @Override
    public InsertHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insert_latex, parent, false);
        return new InsertHolder(view);
    }

    public class InsertHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public InsertHolder(@NonNull View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_insert_latex);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is the position at the last layout, so the item sent
                    // matches the tile that was drawn. The grid fragment's bus observer adds the
                    // same item to the recent list unless its type is 0.
                    viewModel.selectEvent.setValue(source.getItems().get(getLayoutPosition()));
                    LiveDataBus.getInstance().
                            getOrCreateChannel(LatexViewModel.KEY_UPDATE_SYMBOL, FormulaRepository.FormulaItem.class)
                            .setValue(source.getItems().get(getLayoutPosition()));
                }
            });
        }
    }

    /**
     * Changing this does not refresh rows already bound.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }
}
