/*
 * Shows cloud files in a RecyclerView and lets the user pick several of them. Rows are bound from
 * the given files list: the isFolder result decides which of two name views and whether the
 * date/size line are visible, and a non-empty keyword is highlighted in the name. Selection lives
 * in selectedPositions and selectMode. A long press enters select mode with one row, later clicks
 * toggle rows, and each change hands the selected items to the listener in position order, while
 * selectAll and setSelectMode change the state wholesale and redraw every row.
 */
package app.recyclebin;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.convert.dialog.FooterAdapter;
import app.analytics3.AppController;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudFileAdapter extends FooterAdapter<CloudFileAdapter.FileViewHolder> {
    /**
     * The caller's list is stored as given, so changes made to it show after the next notify call.
     */
    public final List<CloudMapFileVO> files;
    public final OnSelectionChangedListener listener;
    /**
     * Holds the adapter positions of the selected rows, kept in ascending order after each click.
     */
    public List<Integer> selectedPositions;
    public boolean selectMode;
    /**
     * An empty keyword means names are shown without highlighting.
     */
    public String keyword = "";

    public CloudFileAdapter(List<CloudMapFileVO> files, OnSelectionChangedListener listener) {
        this.files = files;
        this.listener = listener;
        selectedPositions = new ArrayList<>();
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public List<CloudMapFileVO> getFiles() {
        return files;
    }

    @Override
    public int getContentCount() {
        return files.size();
    }

    @Override
    public FileViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_personal_cloud_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void bindContentViewHolder(FileViewHolder holder, final int position) {
        // Only the first row gets a top gap; the others are reset to 0 because recycled holders
        // keep the margin of whatever row they showed before.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.width_size_default_12);
        } else {
            layoutParams.topMargin = 0;
        }
        holder.file = files.get(position);
        // The date and size line uses getDeleteAt and the formatted cloud size. folderNameText is
        // made INVISIBLE rather than GONE, so it still takes its space in the layout.
        if (holder.file.isFolder()) {
            holder.icon.setImageResource(R.drawable.vector_file_normal);
            String tipDate = AppController.getLocalizedString(R.string.cloud_date_size, holder.file.getDeleteAt(), TextUtil.formatFileSize(holder.file.getFileCloudSize()));
            holder.dateSizeText.setText(tipDate);
            holder.dateSizeText.setVisibility(View.VISIBLE);
            holder.folderNameText.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(keyword)) {
                SpannableString spannableString = new SpannableString(files.get(position).getFileDisplayName());
                int keywordColor = AppController.getColorCompat(R.color.fill_color_default);
                int keywordTextSize = (int) holder.nameText.getTextSize();
                int start = 0;
                // Marks each non-overlapping, case-sensitive match of keyword. For keyword ab in
                // abcab the search finds 0, resumes at 2, finds 3, resumes at 5 and then gets -1,
                // which ends the loop; for aa in aaa only index 0 is marked. The keyword test
                // stays true once inside, so break is the only exit.
                while (!TextUtils.isEmpty(keyword)) {
                    start = spannableString.toString().indexOf(keyword, start);
                    if (start > -1) {
                        spannableString.setSpan(new ForegroundColorSpan(keywordColor), start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // The size span uses nameText's current size in pixels, so highlighted
                        // text keeps the row's size.
                        spannableString.setSpan(new AbsoluteSizeSpan(keywordTextSize), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        start = start + keyword.length();
                    } else {
                        break;
                    }
                }
                holder.nameText.setText(spannableString);
            } else {
                holder.nameText.setText(files.get(position).getFileDisplayName());
            }
            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            // When isFolder is false, only folderNameText shows the name; the date/size line and
            // nameText are hidden but keep their space.
            holder.icon.setImageResource(R.drawable.vector_folder);
            holder.dateSizeText.setVisibility(View.INVISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.folderNameText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(keyword)) {
                SpannableString spannableString = new SpannableString(files.get(position).getFileDisplayName());
                int keywordColor = AppController.getColorCompat(R.color.fill_color_default);
                // As above, the highlight size is taken from nameText even though folderNameText
                // displays this name.
                int keywordTextSize = (int) holder.nameText.getTextSize();
                int start = 0;
                while (!TextUtils.isEmpty(keyword)) {
                    start = spannableString.toString().indexOf(keyword, start);
                    if (start > -1) {
                        spannableString.setSpan(new ForegroundColorSpan(keywordColor), start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(keywordTextSize), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        start = start + keyword.length();
                    } else {
                        break;
                    }
                }
                holder.folderNameText.setText(spannableString);
            } else {
                holder.folderNameText.setText(files.get(position).getFileDisplayName());
            }
        }
        // Selection visuals are set on every bind so that recycled holders don't carry another
        // row's checked state.
        if (selectMode) {
            holder.opsIcon.setVisibility(View.VISIBLE);
            holder.opsIcon.setImageResource(selectedPositions.contains(position) ? R.drawable.vector_select : R.drawable.vector_no_select);
            holder.itemView.setBackgroundColor(AppController.getColorCompat(selectedPositions.contains(position)
                    ? R.color.fill_color_f4f8f7 : R.color.fill_color_ffffff));
        } else {
            holder.opsIcon.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
        }
    }

    @Override
    public void bindContentViewHolderWithPayloads(FileViewHolder viewHolder, int position, List<Object> list) {

    }

    public void selectAll(boolean select) {
        // Recreates the list if it is null; otherwise clears it before refilling.
        if (selectedPositions == null) {
            selectedPositions = new ArrayList<>();
        } else {
            selectedPositions.clear();
        }
        if (select) {
            for (int i = 0; i < files.size(); i++) {
                selectedPositions.add(i);
            }
            // The listener receives the adapter's own files list, not a copy.
            listener.onSelectionChanged(files);
        } else {
            listener.onSelectionChanged(new ArrayList<>());
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode, int pos) {
        // Entering select mode with a valid position replaces any selection with that one row.
        // Turning the mode off leaves selectedPositions as it was, whereas selectAll(false)
        // empties it.
        if (selectMode && pos >= 0) {
            selectedPositions.clear();
            selectedPositions.add(pos);
        }
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        // Only stores the keyword; rows use it the next time they are bound, so callers have to
        // trigger a redraw.
        this.keyword = keyword;
    }

    /**
     * An inner class, so the click handlers can read and change the adapter's selection state and
     * files list.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CloudMapFileVO file;
        public AppCompatImageView icon, opsIcon;
        public TextView nameText, dateSizeText, folderNameText;

        public FileViewHolder(View view) {
            super(view);
            itemView = view;
            icon = view.findViewById(R.id.iv_cloud_file_icon);
            nameText = view.findViewById(R.id.tv_cloud_file_name);
            folderNameText = view.findViewById(R.id.tv_cloud_folder_name);
            dateSizeText = view.findViewById(R.id.tv_cloud_file_date_and_size);
            opsIcon = view.findViewById(R.id.iv_cloud_file_ope_flags);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (selectMode) {
                        // Deselection walks by index because remove with an int argument would
                        // remove by index, not by value; the comparison unboxes the stored
                        // Integer.
                        if (selectedPositions.contains(getLayoutPosition())) {
                            for (int i = 0; i < selectedPositions.size(); i++) {
                                if (selectedPositions.get(i) == getLayoutPosition()) {
                                    selectedPositions.remove(i);
                                    // The row's views are updated directly instead of rebinding
                                    // it.
                                    opsIcon.setImageResource(R.drawable.vector_no_select);
                                    itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                                    break;
                                }
                            }
                        } else {
                            selectedPositions.add(getLayoutPosition());
                            opsIcon.setImageResource(R.drawable.vector_select);
                            itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
                        }
                        // Keeping the list sorted makes the reported items follow list order:
                        // selecting row 5 and then row 2 gives [2, 5], so the listener gets files
                        // 2 and 5 in that order.
                        Collections.sort(selectedPositions, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer o1, Integer o2) {
                                return o1.compareTo(o2);
                            }
                        });

                        List<CloudMapFileVO> temp = new ArrayList<>();
                        for (int i = 0; i < selectedPositions.size(); i++) {
                            temp.add(files.get(selectedPositions.get(i)));
                        }
                        listener.onSelectionChanged(temp);
                    }
                    // Runs for every click, whether or not select mode is on.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only a long press outside select mode, with a listener set, starts
                    // selection. Returning true consumes the press, so no click follows and the
                    // row isn't immediately toggled off again.
                    if (!selectMode && listener != null) {
                        setSelectMode(true, getLayoutPosition());
                        List<CloudMapFileVO> temp = new ArrayList<>();
                        temp.add(files.get(getLayoutPosition()));
                        listener.onSelectionChanged(temp);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public String toString() {
            // Adds the shown name to the default text, for logging.
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }

    /**
     * Receives the selected items in ascending position order; an empty list means nothing is
     * selected.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<CloudMapFileVO> selected);
    }
}
