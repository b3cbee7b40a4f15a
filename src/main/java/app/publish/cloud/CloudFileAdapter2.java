/*
 * Shows a cloud file tree as a flat RecyclerView list. Entries whose isFolder() is false expand
 * and collapse in place, and entries whose isFolder() is true can be highlighted as the single
 * choice. items holds only the rows now visible, in display order; each FileNode carries its depth
 * in position and its cached children. selectedPosition indexes into that same list, so every
 * insert or removal above it must shift it. insertChildren fills the list from loaded data, either
 * as a new root or directly below a matching entry, and the row click handler collapses,
 * re-expands from cache, or reports to the listener.
 */
package app.publish.cloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.custom_view.MyProgressView;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.util.TextUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudFileAdapter2 extends RecyclerView.Adapter<CloudFileAdapter2.FileViewHolder> {
    /**
     * Index into items of the highlighted row, or -1 for none; it tracks a row index, not a file
     * id.
     */
    private int selectedPosition = -1;
    /**
     * Flattened visible rows: an expanded entry is followed by its descendants, all deeper than
     * it, up to the next row at its depth or shallower; collapse relies on this order.
     */
    private final List<FileNode> items = new ArrayList<>();
    /**
     * May be null; both calls through it are checked first.
     */
    private final OnFileClickListener listener;

    public CloudFileAdapter2(OnFileClickListener listener) {
        this.listener = listener;
    }

    public interface OnFileClickListener {
        void onItemClick(CloudMapFileVO file);
    }

    public void insertChildren(int folderId, List<CloudMapFileVO> children) {
        // Sorts the caller's list in place, putting entries whose isFolder() is false ahead of the
        // rest; Collections.sort is stable, so each group keeps its incoming order, and the
        // reordered list feeds both the rows and the cached children.
        Collections.sort(children, new Comparator<CloudMapFileVO>() {
            @Override
            public int compare(CloudMapFileVO file1, CloudMapFileVO file2) {
                if (file1.isFolder() && !file2.isFolder()) {
                    return 1;
                } else if (!file1.isFolder() && file2.isFolder()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // folderId 0 replaces the whole list; otherwise the children go right below the matching entry
        if (folderId == 0) {
            // A fresh root drops the old highlight, since its index would point into the cleared
            // list.
            selectedPosition = -1;
            items.clear();

            for (int i = 0; i < children.size(); i++) {
                items.add(new FileNode(children.get(i), 0));
            }
            notifyDataSetChanged();
            return;
        }

        // Only the first entry with a matching id gets the children; with no match nothing is
        // inserted or notified.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).file.getFileId() != folderId) {
                continue;
            }

            // Example: parent at 1, highlight at 2, three children go in at 2 to 4, so the
            // highlight moves to 5; a highlight on the parent itself stays put.
            if (selectedPosition > i) {
                selectedPosition += children.size();
            }
            // Marks the entry expanded, which the click handler reads to choose collapse over
            // expand, and replaces its cached children with the new list.
            items.get(i).setSelected(true);
            items.get(i).children.clear();
            for (int j = 0; j < children.size(); j++) {
                // Children sit one level deeper than their parent, which drives both collapse and
                // indentation.
                FileNode node = new FileNode(children.get(j), items.get(i).position + 1);
                items.add(i + 1 + j, node);
                items.get(i).children.add(node);
            }

            notifyItemRangeInserted(i + 1, children.size());
            break;
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public FileNode node;  // 绑定的 FileNode
        public TextView nameView;
        public TextView folderNameView;
        public TextView dateSizeView;
        public ImageView opeFlagsView;
        public MyProgressView progressView;
        public View levelView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_cloud_file_icon);
            nameView = itemView.findViewById(R.id.tv_cloud_file_name);
            folderNameView = itemView.findViewById(R.id.tv_cloud_folder_name);
            dateSizeView = itemView.findViewById(R.id.tv_cloud_file_date_and_size);
            opeFlagsView = itemView.findViewById(R.id.iv_cloud_file_ope_flags);
            progressView = itemView.findViewById(R.id.arrow_upload_file);
            levelView = itemView.findViewById(R.id.view_level);

            itemView.setOnClickListener(v -> {
                // Ignores the click when TimeUtils.isFastClick() returns true.
                if (TimeUtils.isFastClick()) {
                    return;
                }
                int position = getLayoutPosition();

                // Entries whose isFolder() is false are the expandable ones; the others are
                // pickable.
                if (!node.file.isFolder()) {
                    // Collapse: the deeper rows below leave the list, a highlight further down
                    // moves up by the same count, and a highlight among them is dropped.
                    if(node.selected){
                        node.setSelected(false);
                        int count = 0;
                        while (position + 1 + count < items.size()
                                && items.get(position + 1 + count).position > node.position) {
                            // Descendants are marked collapsed too, so when the parent re-expands
                            // from its cache their own subtrees stay closed.
                            items.get(position + 1 + count).setSelected(false);
                            count++;
                        }
                        // Example: an entry at 2 of depth 0 with rows 3 and 4 at depth 1 and row 5
                        // at depth 0 gives count 2; rows 3 and 4 go, a highlight on 6 becomes 4,
                        // and one on 3 or 4 becomes -1.
                        items.subList(position + 1, position + 1 + count).clear();
                        if (selectedPosition > position + count) {
                            selectedPosition -= count;
                        } else if (selectedPosition > position) {
                            selectedPosition = -1;
                        }
                        notifyItemRangeRemoved(position + 1, count);
                    } else if(node.children.size() > 0){
                        // Cached children come back without a new load; only the direct children
                        // are reinserted, matching the collapsed state they were given on
                        // collapse.
                        node.setSelected(true);
                        items.addAll(position + 1, node.children);
                        if (selectedPosition > position) {
                            selectedPosition += node.children.size();
                        }
                        notifyItemRangeInserted(position + 1, node.children.size());
                    }  else if (listener != null) {
                        listener.onItemClick(node.file);
                    }
                } else if(selectedPosition != position){
                    int lastSelected = selectedPosition;
                    selectedPosition = position;

                    // Both the old and the new row are rebound so the selection mark moves.
                    notifyItemChanged(lastSelected);
                    notifyItemChanged(position);

                    if (listener != null) {
                        listener.onItemClick(node.file);
                    }
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    @Override
    public void onBindViewHolder(CloudFileAdapter2.FileViewHolder holder, int pos) {
        // Returns without binding when the position is past the list, leaving the holder as it
        // was.
        if (items.size() <= pos) {
            return ;
        }
        // The holder keeps the node so its click handler works on the row it currently shows.
        holder.node = items.get(pos);
        if(holder.node.file.isFolder()){
            String dateSizeStr = holder.dateSizeView.getContext().getResources().getString(R.string.cloud_date_size);
            holder.dateSizeView.setText(TextUtil.formatEnglish(dateSizeStr, holder.node.file.formatModifyTime(AppController.getApplication().getLocale()), TextUtil.formatFileSize(holder.node.file.getFileCloudSize())));
            holder.nameView.setText(holder.node.file.getFileDisplayName());

            holder.dateSizeView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.folderNameView.setVisibility(View.INVISIBLE);
            holder.opeFlagsView.setVisibility(View.VISIBLE);

            // Icon priority: encrypted first, then published or pending together with shared, then
            // published, pending or shared alone, and the plain icon last.
            if(holder.node.file.isEncrypted()){
                holder.iconView.setImageResource(R.drawable.vector_file_encrypt);
            } else if(holder.node.file.isPublishPass() && holder.node.file.isShared()){
                holder.iconView.setImageResource(R.drawable.vector_file_publish_share);
            } else if(holder.node.file.isPublishPending() && holder.node.file.isShared()){
                holder.iconView.setImageResource(R.drawable.vector_file_share_review);
            } else if(holder.node.file.isPublishPass()){
                holder.iconView.setImageResource(R.drawable.vector_file_publish);
            } else if(holder.node.file.isPublishPending()){
                holder.iconView.setImageResource(R.drawable.vector_file_review);
            } else if(holder.node.file.isShared()){
                holder.iconView.setImageResource(R.drawable.vector_file_share);
            } else {
                holder.iconView.setImageResource(R.drawable.vector_file_normal);
            }
        } else {
            // Expandable rows show only their name in folderNameView and the group icon, and the
            // selection mark is removed from layout.
            holder.folderNameView.setText(holder.node.file.getFileDisplayName());
            holder.folderNameView.setVisibility(View.VISIBLE);

            holder.dateSizeView.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.opeFlagsView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.vector_folder);
        }

        // Indentation scales with depth: depth 2 gives twice the width_size_default_50 dimension,
        // and depth 0 hides the spacer.
        ViewGroup.LayoutParams params = holder.levelView.getLayoutParams();
        if(holder.node.position == 0){
            holder.levelView.setVisibility(View.GONE);
        } else {
            holder.levelView.setVisibility(View.VISIBLE);
            float width = holder.itemView.getContext().getResources().getDimension(R.dimen.width_size_default_50);
            params.width = (int) (holder.node.position * width);
        }
        holder.progressView.setVisibility(View.GONE);
        // The mark is drawn from the list index, so it is right only while selectedPosition stays
        // in step with insertions and removals.
        holder.opeFlagsView.setImageResource(selectedPosition == pos ? R.drawable.vector_select : R.drawable.vector_no_select);
    }


    @NonNull
    @Override
    public CloudFileAdapter2.FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_publish_file, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Only the previously highlighted row is rebound; CloudFileFragment passes -1 here to clear
     * the highlight.
     */
    public void setSelected(int position) {
        int lastSelected = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastSelected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
