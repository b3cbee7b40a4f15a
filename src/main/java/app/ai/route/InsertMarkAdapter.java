/*
 * Shows the marks of one group as a grid of cells, either as text chips or as images, and records
 * taps into a selection map it shares with the other group lists. That map is keyed by group
 * position, and each list holds the indices of the selected marks in that group. An
 * AsyncListDiffer holds the displayed list. bindSelections resubmits the same marks with
 * refreshing set, so the diff callback reports every item as changed with a Boolean payload and
 * only the selected state is rebound. Integer payloads from notifySelectionChanged reapply the
 * theme styling instead. A tap first asks the listener through canInsert, then updates the
 * selection and reports the mark through onInsert.
 */
package app.ai.route;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;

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
     * Every position lookup in binding and clicks reads this differ's current list, not
     * group.getMarks(), so indices match what is on screen.
     */
    public AsyncListDiffer<Mark> differ;
    /**
     * True from bindSelections until its diff commits. While it is set, every item is reported as
     * changed and carries a true payload.
     */
    public boolean refreshing;
    public MarkGroup group;
    public int groupPosition;
    /**
     * Group position mapped to the indices selected in that group. It is held by reference, so
     * edits made in the click handler show in the map the outer adapter and the fragment passed
     * in.
     */
    public SparseArray<List<Integer>> selections;
    /**
     * Side length in pixels for image cells. It stays 0 until setItemSize runs.
     */
    public int itemSize;

    public InsertMarkAdapter.MarkInsertListener listener;
    public DiffUtil.ItemCallback<Mark> diffCallback = new DiffUtil.ItemCallback<Mark>() {
        @Override
        public boolean areContentsTheSame(Mark oldItem, Mark newItem) {
            // During a refresh this returns false, so each item that survives the diff is rebound.
            // Otherwise marks with the same resource file count as unchanged.
            return !InsertMarkAdapter.this.refreshing;
        }

        @Override
        public boolean areItemsTheSame(Mark oldItem, Mark newItem) {
            // Marks are matched by resource file, so two marks with an equal resource file are
            // treated as one item. The old item's resource file must be non-null for equals.
            return oldItem.getResourceFile().equals(newItem.getResourceFile());
        }

        @Override
        public Object getChangePayload(Mark oldItem, Mark newItem) {
            // A true payload sends the rebind to the selection-only Boolean branch of the payload
            // bind, so images are not reloaded during a refresh.
            if (InsertMarkAdapter.this.refreshing) {
                return true;
            }
            return super.getChangePayload(oldItem, newItem);
        }
    };

    public InsertMarkAdapter(MarkGroup group, SparseArray<List<Integer>> selection, int groupPosition) {
        this.refreshing = false;
        // The differ sends its insert, remove and change calls to this adapter.
        this.differ = new AsyncListDiffer<>(this, this.diffCallback);
        this.group = group;
        this.selections = selection;
        this.groupPosition = groupPosition;
        // The first list is diffed against an empty one, so every mark arrives as an insert and
        // gets a full bind. refreshing is already false at this point.
        this.differ.submitList(new ArrayList<>(group.getMarks()));
    }

    @Override
    public InsertMarkAdapter.MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rootView = layoutInflater.inflate(R.layout.item_mark, parent, false);
        return new MarkViewHolder(rootView);
    }

    public void setItemSize(int contentWidth) {
        // The int cast truncates the width left after the two dimensions, then integer division by
        // 8 matches the 8-span grid. Example: contentWidth 1000 with dimensions of 100 and 260 px
        // gives (1000 - 360) / 8 = 80.
        this.itemSize = (int) (contentWidth - AppController.getDimensionPx(R.dimen.width_size_default_38) - AppController.getDimensionPx(R.dimen.width_size_default_80)) / 8;
        // A full rebind is needed because onBindViewHolder is the only place itemSize reaches the
        // image views.
        this.notifyDataSetChanged();
    }

    public final List<Mark> getItems() {
        return this.differ.getCurrentList();
    }

    @Override
    public void onBindViewHolder(InsertMarkAdapter.MarkViewHolder holder, int position) {
        if (this.group.isText()) {
            MarkViewHolder.getImageView(holder).setVisibility(View.GONE);
            MarkViewHolder.getTextView(holder).setVisibility(View.VISIBLE);
            MarkViewHolder.getTextView(holder).setText(this.getItems().get(position).getDisplayString());
            // The selected flag is cleared when this group has no entry in selections.
            MarkViewHolder.getTextView(holder).setSelected(this.selections.indexOfKey(this.groupPosition) >= 0
                    && this.selections.get(this.groupPosition).contains(position));
            // The selector drawable supplies the selected and unselected look that the setSelected
            // call above switches between.
            MarkViewHolder.getTextView(holder).setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.mark_selector_dark : R.drawable.mark_selector);
            MarkViewHolder.getTextView(holder).setTextColor(AppController.getColorCompat(
                    ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_333333
            ));
        } else {
            // An empty resource file makes this cell load from the mark's path instead.
            String markThumb = this.getItems().get(position).getResourceFile();
            MarkViewHolder.getImageView(holder).setVisibility(View.VISIBLE);
            MarkViewHolder.getTextView(holder).setVisibility(View.GONE);
            if (this.selections.indexOfKey(this.groupPosition) >= 0) {
                MarkViewHolder.getImageView(holder).setSelected(this.selections.get(this.groupPosition).contains(position));
            }
            if (TextUtils.isEmpty(markThumb)) {
                String path = this.getItems().get(position).getPath();
                // Only one leading slash is removed before the asset load, so "/marks/a.png"
                // becomes "marks/a.png".
                if (path.indexOf("/") == 0) {
                    path = path.substring(1);
                }
                ImageLoader.loadAsset(holder.itemView.getContext(), path, MarkViewHolder.getImageView(holder));
            } else {
                ImageLoader.loadDirect(holder.itemView.getContext(), markThumb, MarkViewHolder.getImageView(holder));
            }
            // Image groups still restyle the hidden text view's background, and only when dark
            // mode is enabled.
            if (ThemeColors.isDarkModeEnabled()) {
                MarkViewHolder.getTextView(holder).setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.mark_selector_dark : R.drawable.mark_selector);
            }
            // The layout params are changed in place to a square of itemSize, which is 0 until
            // setItemSize has run.
            ViewGroup.LayoutParams imageViewLp = MarkViewHolder.getImageView(holder).getLayoutParams();
            imageViewLp.width = this.itemSize;
            imageViewLp.height = this.itemSize;
        }
    }

    @Override
    public void onBindViewHolder(MarkViewHolder holder, int position, List<Object> payloads) {
        // No payload means a full bind: super routes to the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.get(0) instanceof Boolean) {
            if (this.selections.indexOfKey(this.groupPosition) >= 0) {
                if (this.group.isText()) {
                    MarkViewHolder.getTextView(holder).setSelected(this.selections.get(this.groupPosition).contains(position));
                } else {
                    MarkViewHolder.getImageView(holder).setSelected(this.selections.get(this.groupPosition).contains(position));
                }
            } else if (this.group.isText()) {
                MarkViewHolder.getTextView(holder).setSelected(false);
            } else {
                MarkViewHolder.getImageView(holder).setSelected(false);
            }
        } else if (payloads.get(0) instanceof Integer) {
            if (this.group.isText()) {
                if (ThemeColors.isDarkModeEnabled()) {
                    MarkViewHolder.getTextView(holder).setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.mark_selector_dark : R.drawable.mark_selector);
                    MarkViewHolder.getTextView(holder).setTextColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
                }
            } else if (ThemeColors.isDarkModeEnabled()) {
                MarkViewHolder.getTextView(holder).setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.mark_selector_dark : R.drawable.mark_selector);
            }
        }

    }

    /**
     * Replaces the shared map and this list's group key, then resubmits the unchanged marks so the
     * diff rebinds every cell with a true payload. clearRefreshing runs once the new list is
     * committed.
     */
    public void bindSelections(SparseArray<List<Integer>> selections, int groupPosition) {
        this.selections = selections;
        this.groupPosition = groupPosition;
        this.refreshing = true;
        this.differ.submitList(new ArrayList<>(this.group.getMarks()), this::clearRefreshing);
    }

    private void clearRefreshing() {
        this.refreshing = false;
    }

    @Override
    public int getItemCount() {
        // With no group the grid is empty.
        return this.group != null ? this.getItems().size() : 0;
    }

    public void setListener(InsertMarkAdapter.MarkInsertListener listener) {
        this.listener = listener;
    }

    public void notifySelectionChanged(int state) {
        // state is boxed to an Integer payload, so every cell takes the theme-restyling branch
        // rather than a full bind.
        this.notifyItemRangeChanged(0, this.getItemCount(), state);
    }

    /**
     * canInsert gates each tap. onInsert receives the tapped mark's thumb and name.
     */
    public interface MarkInsertListener {

        void onInsert(String thumb, String key);

        boolean canInsert();
    }

    public class MarkViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;

        public MarkViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.iv_insert_mark);
            this.textView = itemView.findViewById(R.id.tv_insert_textmark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // When inserting is not allowed the tap is only tracked, and the selection
                    // stays unchanged.
                    if (!InsertMarkAdapter.this.listener.canInsert()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // The layout position indexes both the selection list and getItems().
                    int position = MarkViewHolder.this.getLayoutPosition();
                    // The first tap in a group with no list, or a null list, creates the list with
                    // just this index.
                    if (InsertMarkAdapter.this.selections.indexOfKey(InsertMarkAdapter.this.groupPosition) < 0 || InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition) == null) {
                        ArrayList<Integer> tmpList = new ArrayList<>();
                        tmpList.add(position);
                        InsertMarkAdapter.this.selections.append(InsertMarkAdapter.this.groupPosition, tmpList);
                    } else if (InsertMarkAdapter.this.group.isMutex()) {
                        // Only one mark of a mutex group may be selected
                        if (InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).size() > 0) {
                            // Example: the list is [3]. Tapping 3 empties it and rebinds cell 3.
                            // Tapping 5 rebinds 3, then the list becomes [5]. get(0) is read as
                            // the single earlier selection.
                            if (InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).contains(position)) {
                                int old = InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).get(0);
                                InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).clear();
                                InsertMarkAdapter.this.notifyItemChanged(old, true);
                            } else {
                                int old = InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).get(0);
                                InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).clear();
                                InsertMarkAdapter.this.notifyItemChanged(old, true);
                                InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).add(position);
                            }
                        } else {
                            InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).add(position);
                        }
                    } else if (InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).contains(position)) {
                        // indexOf boxes position and searches by value. remove then gets an int,
                        // so it removes by index rather than by value.
                        int index = InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).indexOf(position);
                        if (index >= 0) {
                            InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).remove(index);
                        }
                    } else {
                        InsertMarkAdapter.this.selections.get(InsertMarkAdapter.this.groupPosition).add(position);
                    }
                    // The tapped cell is rebound with a true payload, so only its selected flag
                    // changes.
                    InsertMarkAdapter.this.notifyItemChanged(position, true);
                    Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_MARK);
                    // The listener hears every accepted tap, whether it selected or deselected the
                    // mark.
                    InsertMarkAdapter.this.listener.onInsert(InsertMarkAdapter.this.getItems().get(position).getThumb(), InsertMarkAdapter.this.getItems().get(position).getName());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public static TextView getTextView(InsertMarkAdapter.MarkViewHolder holder) {
            return holder.textView;
        }

        public static ImageView getImageView(InsertMarkAdapter.MarkViewHolder holder) {
            return holder.imageView;
        }
    }
}
