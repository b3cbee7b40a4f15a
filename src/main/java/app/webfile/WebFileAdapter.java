/*
 * Shows a list of remote files and folders in a RecyclerView and highlights every occurrence of
 * the search keyword in each name. It has two modes. In normal mode a tap opens the item through
 * the listener, and in selecting mode taps toggle a checkmark. The selection is kept as row
 * positions in selectedPositions. setItems, selectAll, updateSelection and the click handlers all
 * change that list, and binding reads it together with selectionMode to paint each row. Row clicks
 * and long presses report the new selection count back through ItemActionListener.
 */
package app.webfile;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.webfile.WebFileData;
import com.melnoro.mindmaster.view.custom_view.MyProgressView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.convert.dialog.FooterAdapter;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * getContentCount tells the base class how many rows are items, and rows are created and bound
 * through the content hooks below.
 */
public class WebFileAdapter extends FooterAdapter<RecyclerView.ViewHolder> {

    public final List<WebFileData> items;
    public final ItemActionListener listener;
    // 0: normal mode, 1: selecting mode
    public int selectionMode = 0;
    /**
     * Holds row indices into items, not item ids, so any change to items must clear it, as
     * setItems does. Entries are kept in the order they were picked, and the first entry is what
     * the listener receives as pos.
     */
    public final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Text highlighted in names. An empty or null keyword turns highlighting off.
     */
    public String keyword;


    public WebFileAdapter(ItemActionListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
        keyword = "";
    }

    public List<WebFileData> getItems() {
        return items;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }


    /**
     * Replaces the list in place, since items is final and handed out by getItems. It also drops
     * the selection, because old positions would point at different items.
     */
    public void setItems(List<WebFileData> data) {
        items.clear();
        items.addAll(data);
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * 全选
     *
     * @param isSelect 是否全选
     */
    public void selectAll(boolean isSelect) {
        selectedPositions.clear();
        if (isSelect) {
            // Fills positions 0 to size-1. For example, three items give [0, 1, 2].
            for (int i = 0; i < getItems().size(); i++) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置选择模式
     *
     * @param selectionMode 选择模式
     */
    public void updateSelection(int selectionMode, int pos) {
        // Entering selecting mode from another mode with a position starts a fresh selection
        // holding only that position, then rebinds every row so all show the check icon. Staying
        // in the mode just adds the position and rebinds that one row. A negative position only
        // records the mode, and any mode of 0 or below clears the selection.
        boolean changed = this.selectionMode != selectionMode;
        this.selectionMode = selectionMode;
        if (selectionMode > 0) {
            if (pos >= 0) {
                if (changed) {
                    selectedPositions.clear();
                }
                if (!selectedPositions.contains(pos)) {
                    selectedPositions.add(pos);
                }
                if (changed) {
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(pos);
                }
            }
        } else {
            selectedPositions.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the keyword. Rows show it after their next bind.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getContentCount() {
        return getItems().size();
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_personal_webfile_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder c0, int pos) {

        // Positions past the items are not content rows and are left alone.
        if (pos >= getItems().size()) {
            return;
        }

        ViewHolder holder = (ViewHolder) c0;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets the top margin. Other rows are reset to 0 because recycled
        // holders keep their old layout params.
        if (pos == 0) {
            Resources res = holder.itemView.getContext().getResources();
            int tm = (int) res.getDimension(R.dimen.width_size_default_12);
            lp.topMargin = tm;
        } else {
            lp.topMargin = 0;
        }

        holder.item = getItems().get(pos);
        if (holder.item.isFile()) {
            SpannableString ss = new SpannableString(holder.item.getName());
            int keyColor = AppController.getColorCompat(R.color.fill_color_0066DF);
            // The size span uses the view's own text size, so matches keep the normal size and
            // differ only in colour.
            int keyFontSize = (int) holder.nameView.getTextSize();
            int current = 0;
            // Marks each non-overlapping, case-sensitive match. For name "aaa" and keyword "aa", a
            // match at 0 is marked over 0–2, the search resumes at 2, finds nothing and stops.
            while (!TextUtils.isEmpty(keyword) && (current = ss.toString().indexOf(keyword, current)) > -1) {
                ss.setSpan(new ForegroundColorSpan(keyColor), current, current + keyword.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(keyFontSize), current, current + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                current = current + keyword.length();
            }
            // A file whose update time is 0 shows only its highlighted name, in the folder-name
            // slot, with no date and size line.
            if (holder.item.getUpdatedAt() == 0) {
                holder.dateSizeView.setVisibility(View.GONE);

                holder.folderNameView.setText(ss);
                holder.folderNameView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            } else {
                String formatter = holder.dateSizeView.getContext().getResources().getString(R.string.cloud_date_size);
                // Fills the date/size string resource with the item's date text and its formatted
                // size.
                String result = TextUtil.formatEnglish(formatter, holder.item.getDateTime(), TextUtil.formatFileSize(holder.item.getSize()));

                holder.dateSizeView.setText(result);
                holder.dateSizeView.setVisibility(View.VISIBLE);

                holder.nameView.setText(ss);
                holder.nameView.setVisibility(View.VISIBLE);

                holder.folderNameView.setVisibility(View.INVISIBLE);
            }
            holder.icon.setImageResource(R.drawable.vector_file_web);

        } else {
            // Folders show the highlighted folder name, with a null name treated as empty, and
            // hide the file name and date views.
            holder.icon.setImageResource(R.drawable.vector_folder);
            holder.folderNameView.setVisibility(View.VISIBLE);
            String folderName = holder.item.getFolderName();
            SpannableString ss = new SpannableString(folderName != null ? folderName : "");

            int keyColor = AppController.getColorCompat(R.color.fill_color_0066DF);
            int keyFontSize = (int) holder.folderNameView.getTextSize();
            int current = 0;
            while (!TextUtils.isEmpty(keyword) && (current = ss.toString().indexOf(keyword, current)) > -1) {
                ss.setSpan(new ForegroundColorSpan(keyColor), current, current + keyword.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(keyFontSize), current, current + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                current = current + keyword.length();
            }
            holder.folderNameView.setText(ss);
            holder.dateSizeView.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.INVISIBLE);
        }
        // Selection visuals are painted only in mode 1. The progress view is hidden there, and the
        // row background and icon show whether pos is selected.
        if (selectionMode == 1) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);

            if (selectedPositions.contains(pos)) {
                holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
                holder.selectIcon.setImageResource(R.drawable.vector_select_webfile);
            } else {
                holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                holder.selectIcon.setImageResource(R.drawable.vector_no_select);
            }

        } else {
            if (holder.item.isFile()) {
                // A progress value of -1 means there is no transfer to show, so the progress view
                // stays hidden.
                if (holder.item.getProgress() != -1) {
                    holder.progressView.setVisibility(View.VISIBLE);
                } else {
                    holder.progressView.setVisibility(View.GONE);
                }
            } else {
                holder.progressView.setVisibility(View.GONE);
            }

            holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
            holder.selectIcon.setVisibility(View.GONE);
        }

        // Files always get their progress value and key pushed into the progress view, whether or
        // not it is visible.
        if (holder.item.isFile()) {
            holder.progressView.setProgressOnly(holder.item.getProgress());
            holder.progressView.setPrefix(holder.item.getFileKey());
        }
    }

    @Override
    public void bindContentViewHolderWithPayloads(RecyclerView.ViewHolder holder, int pos, List<Object> payloads) {
        // Payload binds are passed to the superclass's onBindViewHolder with the payloads
        // unchanged.
        super.onBindViewHolder(holder, pos, payloads);
    }

    /**
     * Callbacks to the screen. onItemClick fires for taps in normal mode. onSelectionChanged fires
     * after each toggle or long press, with the new count and the first selected position, or -1
     * when none.
     */
    public interface ItemActionListener {
        void onItemClick(WebFileData item);

        void onSelectionChanged(boolean hasSelection, int count, int pos);
    }

    /**
     * An inner class, so its click handlers can read and change the adapter's selectionMode and
     * selectedPositions directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public WebFileData item;
        public AppCompatImageView icon;
        public TextView nameView;
        public TextView dateSizeView;
        public AppCompatImageView selectIcon;
        public MyProgressView progressView;
        public TextView folderNameView;

        public ViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_cloud_file_icon);
            nameView = itemView.findViewById(R.id.tv_cloud_file_name);
            folderNameView = itemView.findViewById(R.id.tv_cloud_folder_name);
            dateSizeView = itemView.findViewById(R.id.tv_cloud_file_date_and_size);
            selectIcon = itemView.findViewById(R.id.iv_cloud_file_ope_flags);
            progressView = itemView.findViewById(R.id.arrow_upload_file);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The layout position is the row's index at click time, matching the indices
                    // stored in selectedPositions.
                    int pos = getLayoutPosition();
                    if (selectionMode == 1) {

                        // In the selection mode, click to check or uncheck the item.
                        if (selectedPositions.contains(pos)) {
                            // Finds the list index that holds pos and removes by that index,
                            // because remove(int) takes an index, not a value.
                            for (int i = 0; i < selectedPositions.size(); i++) {
                                if (selectedPositions.get(i) == pos) {
                                    selectedPositions.remove(i);
                                    selectIcon.setVisibility(View.VISIBLE);
                                    selectIcon.setImageResource(R.drawable.vector_no_select);

                                    if (listener != null) {
                                        // The first argument is always true here, even when the
                                        // count drops to 0. The count tells the listener whether
                                        // anything remains.
                                        listener.onSelectionChanged(true, selectedPositions.size(), selectedPositions.size() > 0 ? selectedPositions.get(0) : -1);
                                    }
                                    break;
                                }
                            }
                            itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                        } else {
                            // Updates this row's views directly instead of notifying the adapter.
                            selectedPositions.add(pos);
                            selectIcon.setVisibility(View.VISIBLE);
                            selectIcon.setImageResource(R.drawable.vector_select_webfile);
                            itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));

                            if (listener != null) {
                                listener.onSelectionChanged(true, selectedPositions.size(), selectedPositions.size() > 0 ? selectedPositions.get(0) : -1);
                            }
                        }

                    } else {
                        // Without a listener the tap does nothing, and the analytics event is not
                        // sent either.
                        if (listener != null) {
                            Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_OPEN_CLOUD_FILE);
                            listener.onItemClick(item);
                        }
                    }
                    // Records the click with the analytics SDK after handling, in both modes.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getLayoutPosition();
                    // Outside mode 1, a long press selects this row and tells the listener. It
                    // does not switch selectionMode itself, so bound rows show selection only once
                    // the mode is 1. In mode 1 the long press is ignored.
                    if (selectionMode != 1) {
                        if (!selectedPositions.contains(pos)) {
                            selectedPositions.add(pos);
                        }

                        selectIcon.setImageResource(R.drawable.vector_select_webfile);
                        itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
                        if (listener != null) {
                            listener.onSelectionChanged(true,
                                    selectedPositions.size(),
                                    selectedPositions.size() > 0 ? selectedPositions.get(0) : -1);
                        }
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public String toString() {
            // Adds the shown name to the default description for debugging output.
            return super.toString() + " '" + nameView.getText() + "'";
        }

    }
}
