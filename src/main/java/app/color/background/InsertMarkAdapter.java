/*
 * Displays one mark group as a grid of either text labels or images. The user's selection for that
 * group is kept in a shared SparseArray under selectionKey. Items come from an AsyncListDiffer fed
 * with copies of the group's marks. The editing flag makes the diff report every item as changed
 * with a Boolean payload, so updateSelections refreshes only the selected state. Taps toggle
 * positions in the selection list, respecting single-choice groups, and then notify the listener;
 * theme refreshes use an Integer payload to reapply the dark or light selector backgrounds.
 */
package app.color.background;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.marks.Mark;
import app.marks.MarkGroup;
import app.theme.ThemeColors;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InsertMarkAdapter extends RecyclerView.Adapter<InsertMarkAdapter.MarkViewHolder> {
    /**
     * Must be set through setListener before the first tap, because the click handler calls it
     * without a null check.
     */
    public OnMarkActionListener listener;
    public MarkGroup dataSource;
    // value 为选中的 mark 位置
    public SparseArray<List<Integer>> selections;
    /**
     * Key of this group's entry in selections; every lookup and update in this adapter uses it.
     */
    public int selectionKey;

    // DiffUtil stuff
    // used to determine whether a full or partial update is needed
    public boolean editing = false;
    public AsyncListDiffer<Mark> differ;
    /**
     * The differ consults this callback. Items match by resource file, and whether their contents
     * count as changed depends only on the editing flag.
     */
    public DiffUtil.ItemCallback<Mark> diffCallback = new DiffUtil.ItemCallback<Mark>() {
        @Override
        public boolean areContentsTheSame(@NonNull Mark oldItem, @NonNull Mark newItem) {
            // Mark contents are never compared. Outside updateSelections every matching item
            // counts as unchanged, and during it every item counts as changed.
            return !editing;
        }

        @Override
        public boolean areItemsTheSame(@NonNull Mark oldItem, @NonNull Mark newItem) {
            // Identity is the resource file string, so two marks with equal resource files are
            // treated as the same item.
            return oldItem.getResourceFile().equals(newItem.getResourceFile());
        }

        @Nullable
        @Override
        public Object getChangePayload(@NonNull Mark oldItem, @NonNull Mark newItem) {
            // A Boolean payload sends the rebind to the partial branch of the three-argument
            // onBindViewHolder, which only toggles the selected state.
            if (editing) {
                return true;
            }
            return super.getChangePayload(oldItem, newItem);
        }
    };

    /**
     * Used as the commit callback, so editing returns to false only after the diff has been
     * applied.
     */
    private void resetEditing() {
        editing = false;
    }

    public InsertMarkAdapter(MarkGroup dataSource, SparseArray<List<Integer>> selections, int selectionKey) {
        // The differ posts its updates to this adapter. Because it starts with no list, the first
        // submitted list is applied without diffing.
        differ = new AsyncListDiffer<>(this, diffCallback);
        this.dataSource = dataSource;
        this.selections = selections;
        this.selectionKey = selectionKey;
        differ.submitList(new ArrayList<>(dataSource.getMarks()));
    }

    public final List<Mark> getItems(){
        // Positions throughout this adapter index into this list, not into the data source's own
        // mark list.
        return differ.getCurrentList();
    }

    @NonNull
    @Override
    public MarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insert_mark, parent, false);
        return new MarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MarkViewHolder holder, int position) {

        // Both views exist in every item layout, so the unused one must be hidden on recycled
        // holders.
        if (dataSource.isText()) {
            holder.icon.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(getItems().get(position).getDisplayString());
            // Selected only when this group has an entry whose list holds this position; a group
            // with no entry shows nothing selected.
            holder.text.setSelected(selections.indexOfKey(selectionKey) >= 0 && selections.get(selectionKey).contains(position));
            // Selector backgrounds and text colors are set only when dark mode support is enabled;
            // otherwise the layout's own styling stays.
            if (ThemeColors.isDarkModeEnabled()) {
                holder.text.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.mark_selector_dark : R.drawable.mark_selector);
                holder.text.setTextColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
            }
        } else {
            String resourceFile = getItems().get(position).getResourceFile();
            holder.icon.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            holder.icon.setSelected(selections.indexOfKey(selectionKey) >= 0 && selections.get(selectionKey).contains(position));
            // An empty or null resource file means the mark is a bundled asset addressed by its
            // path.
            if (TextUtils.isEmpty(resourceFile)) {
                // load asset file
                String path = getItems().get(position).getPath();
                // Asset lookups take paths relative to the assets root, so one leading slash is
                // dropped; for example, "/a/b.png" becomes "a/b.png".
                if (path.indexOf("/") == 0) {
                    path = path.substring(1);
                }
                ImageLoader.loadAsset(holder.itemView.getContext(), path, holder.icon);
            } else {
                ImageLoader.loadDirect(holder.itemView.getContext(), resourceFile, holder.icon);
            }
            if (ThemeColors.isDarkModeEnabled()) {
                holder.icon.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.mark_selector_dark : R.drawable.mark_selector);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MarkViewHolder holder, int position, @NonNull List<Object> payloads) {

        // An empty payload list means a full rebind, which the base class delegates to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.get(0) instanceof Boolean) {
            if (selections.indexOfKey(selectionKey) >= 0) {
                if (dataSource.isText()) {
                    holder.text.setSelected(selections.get(selectionKey).contains(position));
                } else {
                    holder.icon.setSelected(selections.get(selectionKey).contains(position));
                }
            } else {
                if (dataSource.isText()) {
                    holder.text.setSelected(false);
                } else {
                    holder.icon.setSelected(false);
                }
            }
        } else if (payloads.get(0) instanceof Integer) {
            if (dataSource.isText()) {
                if (ThemeColors.isDarkModeEnabled()) {
                    holder.text.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.mark_selector_dark : R.drawable.mark_selector);
                    holder.text.setTextColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
                }
            } else {
                if (ThemeColors.isDarkModeEnabled()) {
                    holder.icon.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.mark_selector_dark : R.drawable.mark_selector);
                }
            }
        }
    }

    public class MarkViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;

        public MarkViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_insert_mark);
            text = itemView.findViewById(R.id.tv_insert_textmark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // While selection is disabled, a tap is only tracked; the selections stay
                    // unchanged and the listener is not notified.
                    if (!listener.isSelectionEnabled()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    int pos = getLayoutPosition();
                    if (selections.indexOfKey(selectionKey) >= 0 && selections.get(selectionKey) != null) {
                        // Single-choice groups keep at most one position. Tapping the selected
                        // item empties the list, and tapping another item replaces it. With [3]
                        // selected, tapping 5 refreshes item 3 and leaves [5], while tapping 3
                        // leaves [].
                        if (dataSource.isMutex()) {
                            if (selections.get(selectionKey).size() > 0) {
                                if (selections.get(selectionKey).contains(pos)) {
                                    int index = selections.get(selectionKey).get(0);
                                    selections.get(selectionKey).clear();
                                    // Here index equals pos, so this refresh and the one after the
                                    // branch both redraw the same item, which is now unselected.
                                    notifyItemChanged(index, true);
                                } else {
                                    int index = selections.get(selectionKey).get(0);
                                    selections.get(selectionKey).clear();
                                    notifyItemChanged(index, true);
                                    selections.get(selectionKey).add(pos);
                                }
                            } else {
                                selections.get(selectionKey).add(pos);
                            }
                        } else {
                            if (selections.get(selectionKey).contains(pos)) {
                                // indexOf finds the list slot that holds the boxed value, and
                                // remove(int) deletes that slot. Passing pos straight to remove
                                // would treat it as an index.
                                int index = selections.get(selectionKey).indexOf(pos);
                                if (index >= 0) {
                                    selections.get(selectionKey).remove(index);
                                }
                            } else {
                                selections.get(selectionKey).add(pos);
                            }
                        }
                    } else {
                        // 当前分组之前没有被选择过 mark
                        List<Integer> marks = new ArrayList<>();
                        marks.add(pos);
                        // The list created here is the one that later taps in this group modify in
                        // place.
                        selections.append(selectionKey, marks);
                    }
                    // Redraws only the tapped item through the Boolean payload path.
                    notifyItemChanged(pos, true);

                    Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_MARK);
                    // Called on deselection as well as selection. The call carries the tapped
                    // mark's thumb and name but no flag saying which of the two happened.
                    listener.onMarkSelected(getItems().get(pos).getThumb(), getItems().get(pos).getName());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Switches to another selection map or key and rebinds the selected state of every item
     * without reloading images. editing is set before submitting so that the differ's callbacks
     * produce Boolean payloads.
     */
    public void updateSelections(SparseArray<List<Integer>> selections, int selectionKey) {
        this.selections = selections;
        this.selectionKey = selectionKey;
        // update only selection view of recyclerview
        editing = true;
        // A new list instance is required because the differ ignores a resubmission of the list it
        // already holds. editing returns to false in the commit callback.
        differ.submitList(new ArrayList<>(dataSource.getMarks()), () -> resetEditing());
    }

    public void setListener(OnMarkActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sends themeChanged as a payload to every item. Only its Integer type matters to the bind
     * code; its value is never read.
     */
    public void refreshSelection(int themeChanged) {
        notifyItemRangeChanged(0, getItemCount(), themeChanged);
    }

    @Override
    public int getItemCount() {
        // Reports 0 when there is no data source.
        return dataSource != null ? getItems().size() : 0;
    }

    /**
     * isSelectionEnabled is checked on every tap, and onMarkSelected follows every tap that passes
     * that check.
     */
    public interface OnMarkActionListener {
        void onMarkSelected(String thumbFilePath, String markName);

        boolean isSelectionEnabled();
    }


}
