/*
 * Shows recent cloud files in a RecyclerView, with each search keyword match highlighted in the
 * file name and a multi-select edit mode. The adapter keeps its own copy of the file list and a
 * list of selected row indices. setFiles replaces the copy, and selectAll, setSelectMode and row
 * clicks change the selection. A full bind paints the name, date and selection mark, while a
 * Boolean payload bind repaints only the selection mark and background. Each selection change is
 * sent to OnFileActionListener as the whole list of selected files, and a tap in normal mode sends
 * the tapped file and its position.
 */
package app.recent.cloud;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.convert.dialog.FooterAdapter;
import app.util.DensityUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentFileAdapter extends FooterAdapter<RecentFileAdapter.ViewHolder> {

    /**
     * Receives taps and selection reports; the row click and long-click handlers do nothing when
     * it is null.
     */
    public OnFileActionListener listener;
    /**
     * Owned by the adapter: the constructor and setFiles copy entries into it, so changes to the
     * caller's list show up only after setFiles runs again.
     */
    public List<CloudMapFileVO> files = new ArrayList<>();
    /**
     * Indices into files; the row click handler checks contains before adding, so it adds no
     * duplicates, and it sorts the list ascending after each toggle.
     */
    public List<Integer> selectedPositions = new ArrayList<>();
    /**
     * When true, rows show a selection mark and taps toggle selection instead of opening the file.
     */
    public boolean editMode;
    /**
     * An empty value turns highlighting off; setKeyword does not rebind, so a new value shows on
     * the next bind, such as the one setFiles triggers.
     */
    public String keyword = "";

    public RecentFileAdapter(Context context, List<CloudMapFileVO> files, OnFileActionListener listener) {
        this.files.addAll(files);
        this.listener = listener;
        DensityUtils.init(context);
    }

    public List<Integer> getSelectedPositionList() {
        return selectedPositions;
    }

    /**
     * A null list keeps the current contents and skips the rebind; otherwise the entries are
     * copied in and every row rebinds. selectedPositions is left as is, so its indices now point
     * into the new list.
     */
    public void setFiles(List<CloudMapFileVO> newFiles) {
        if (newFiles == null) {
            return;
        }
        this.files.clear();
        this.files.addAll(newFiles);
        notifyDataSetChanged();
    }

    @Override
    public void bindContentViewHolder(ViewHolder holder, int position) {
        // Only the first row gets the 12 dimension as a top margin; other rows reset it to 0
        // because a recycled view may still carry the first row's margin.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = (int)holder.itemView.getContext().getResources().getDimension(R.dimen.width_size_default_12);
        } else {
            layoutParams.topMargin = 0;
        }

        SpannableString searchKeyword = new SpannableString(files.get(position).getFileDisplayName());
        int keywordColor = AppController.getColorCompat(R.color.fill_color_default);
        // The size span uses the name's current text size, so matches keep their size and only
        // their colour changes.
        int keywordSize = (int) holder.nameText.getTextSize();

        // highlight every occurrence of the search keyword
        int startIndex = 0;
        // Runs only while keyword is non-empty; each pass searches from startIndex and spans one
        // match. With name "abab" and keyword "ab", matches are found at 0 and 2, then the search
        // from 4 returns -1. Moving past each match means overlaps are skipped: "aaa" with "aa"
        // highlights only 0 to 2.
        while (!TextUtils.isEmpty(keyword)) {
            int i = searchKeyword.toString().indexOf(keyword, startIndex);
            if (i <= -1) {
                break;
            }
            searchKeyword.setSpan( new ForegroundColorSpan(keywordColor), i, i + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            searchKeyword.setSpan(new AbsoluteSizeSpan(keywordSize), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            startIndex = i + keyword.length();
        }

        holder.nameText.setText(searchKeyword);
        holder.dateText.setText(files.get(position).openedAt);
        // Recycled holders may carry edit-mode state, so both branches set the icon visibility and
        // the background explicitly; selected rows get the select icon and the lighter fill.
        if (editMode) {
            holder.flagIcon.setVisibility(View.VISIBLE);
            holder.flagIcon.setImageResource(selectedPositions.contains(position) ? R.drawable.vector_select : R.drawable.vector_no_select);
            holder.itemView.setBackgroundColor(AppController.getColorCompat(selectedPositions.contains(position) ? R.color.fill_color_f4f8f7 : R.color.fill_color_ffffff));
        } else {
            holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
            holder.flagIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindContentViewHolderWithPayloads(ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list hands off to the base class's full bind.
        if(payloads.isEmpty()){
            super.onBindViewHolder(holder, position, payloads);
        }else if(payloads.get(0) instanceof Boolean){
            if (editMode) {
                holder.flagIcon.setVisibility(View.VISIBLE);
                holder.flagIcon.setImageResource(selectedPositions.contains(position) ? R.drawable.vector_select : R.drawable.vector_no_select);
                holder.itemView.setBackgroundColor(AppController.getColorCompat(selectedPositions.contains(position) ? R.color.fill_color_f4f8f7 : R.color.fill_color_ffffff));
            } else {
                holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                holder.flagIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_recent, viewGroup, false);
        return new ViewHolder(root);
    }

    /**
     * Clears the selection, then for true selects every index from 0 to size - 1 and reports all
     * files; for false it reports an empty list. Every row then rebinds. With 3 files and true,
     * the selection becomes [0, 1, 2].
     */
    public void selectAll(boolean value) {
        if (selectedPositions == null) {
            selectedPositions = new ArrayList<>();
        } else {
            selectedPositions.clear();
        }

        List<CloudMapFileVO> newItemList = new ArrayList<>();
        if (value) {
            for (int i = 0; i < files.size(); ++i) {
                selectedPositions.add(i);
            }
            // Passes the adapter's own files list object, not a copy.
            listener.onSelectionChanged(files);
        } else {
            listener.onSelectionChanged(newItemList);
        }
        notifyDataSetChanged();
    }

    /**
     * Entering select mode with a non-negative current replaces the selection with that single
     * index, and a negative current keeps the existing selection. Leaving select mode does not
     * clear selectedPositions. Every row rebinds afterward.
     */
    public void setSelectMode(boolean selectMode, int current) {
        if (selectMode && current >= 0) {
            selectedPositions.clear();
            selectedPositions.add(current);
        }
        editMode = selectMode;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    /**
     * Non-static so its handlers can read and change the adapter's editMode, files,
     * selectedPositions and listener directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View itemRoot;
        public ImageView flagIcon;
        public TextView nameText;
        public TextView dateText;
        public ConstraintLayout contentLayout;

        public ViewHolder(View v) {
            super(v);

            itemRoot = v;

            contentLayout = (ConstraintLayout) itemRoot.findViewById(R.id.constraint_recent);
            ImageView imageView = (ImageView) itemRoot.findViewById(R.id.iv_recent_thumbnail);
            flagIcon = (ImageView) itemRoot.findViewById(R.id.iv_cloud_file_ope_flags);
            nameText = (TextView) itemRoot.findViewById(R.id.tv_recent_name);
            dateText = (TextView) itemRoot.findViewById(R.id.tv_recent_date);

            // In normal mode a long press enters select mode with this row selected and reports a
            // one-file selection; in edit mode it does nothing. Returning true consumes the event.
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!editMode && listener != null) {
                        setSelectMode(true, getLayoutPosition());
                        List<CloudMapFileVO> newItemList = new ArrayList<>();
                        newItemList.add(files.get(getLayoutPosition()));
                        listener.onSelectionChanged(newItemList);
                    }
                    return true;
                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The layout position is used as the index into files.
                    final int position = getLayoutPosition();

                    if (listener != null) {
                        if (!editMode) {
                            listener.onFileClick(files.get(position), position);
                        } else {
                            // A selected row is unselected by finding its index in the list,
                            // because remove(int) removes by index, not by value. Only this row's
                            // views are repainted, with no notify call.
                            if (selectedPositions.contains(getLayoutPosition())) {
                                for (int i = 0; i < selectedPositions.size(); i++) {
                                    if (selectedPositions.get(i) == getLayoutPosition()) {
                                        selectedPositions.remove(i);
                                        flagIcon.setImageResource(R.drawable.vector_no_select);
                                        itemRoot.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                                        break;
                                    }
                                }
                            } else {
                                selectedPositions.add(getLayoutPosition());
                                flagIcon.setImageResource(R.drawable.vector_select);
                                itemRoot.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
                            }

                            // Ascending order makes the reported files follow list order;
                            // selecting rows 3 then 1 gives [1, 3].
                            Collections.sort(selectedPositions, new Comparator<Integer>() {
                                @Override
                                public int compare(Integer lhs, Integer rhs) {
                                    return lhs.compareTo(rhs);
                                }
                            });

                            // Rebuilds the full selection each time, so the listener always gets
                            // the whole current set rather than a change.
                            List<CloudMapFileVO> newItemList = new ArrayList<>();
                            for (int i = 0; i < selectedPositions.size(); i++) {
                                newItemList.add(files.get(selectedPositions.get(i)));
                            }
                            listener.onSelectionChanged(newItemList);
                        }
                    }
                    // Sends the click to the analytics tracker after the handling above.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Content rows correspond one to one with files entries.
     */
    @Override
    public int getContentCount() {
        return files.size();
    }

    /**
     * onFileClick is called for taps in normal mode; onSelectionChanged is called with the full
     * selection after each change.
     */
    public interface OnFileActionListener {
        void onFileClick(CloudMapFileVO file, int pos);
        void onSelectionChanged(List<CloudMapFileVO> list);
    }
}
