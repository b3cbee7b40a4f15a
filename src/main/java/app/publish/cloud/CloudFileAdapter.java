/*
 * Shows a list of cloud map entries in a RecyclerView and tracks a single selected row. Rows come
 * from a private copy of the caller's list, which updateItems replaces wholesale. onBindViewHolder
 * picks one of two layouts from the entry's isFolder() flag: a detailed row with date, size,
 * status icon and selection marker, or a name-only row with the folder icon. Clicks go to the
 * FileClickListener, and for detailed rows they also move selectedPos and redraw the old and new
 * rows.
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
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.custom_view.MyProgressView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.util.TextUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each item must be a CloudMapFileVO at runtime, because binding casts every MapFile to it.
 * selectedPos is shared by the adapter methods and the holders' click handler.
 */
public class CloudFileAdapter extends RecyclerView.Adapter<CloudFileAdapter.FileViewHolder> {
    public interface FileClickListener{
        void onFileClick(CloudMapFileVO file);
    }

    /**
     * This copy is owned by the adapter, so later changes to the caller's list do not reach the
     * RecyclerView; only updateItems changes what is shown.
     */
    private final List<MapFile> items;
    private final FileClickListener listener;

    /**
     * -1 means no row is selected; it never matches a bound position, so every marker draws as
     * unselected.
     */
    private int selectedPos = -1;

    /**
     * The list is copied into a CopyOnWriteArrayList, so reads during binding never see a list
     * being changed part-way.
     */
    public CloudFileAdapter(List<MapFile> shapes, FileClickListener l) {
        items = new CopyOnWriteArrayList<>(shapes);
        listener = l;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_personal_cloud_item, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Only the row that held the old selection is redrawn here, so its marker switches back to the
     * unselected image.
     */
    public void setSelectedPosition(int position) {
        int tmp = selectedPos;
        selectedPos = position;
        notifyItemChanged(tmp);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        // 控件
        private ImageView iconView;
        private TextView nameView;
        private TextView folderNameView;
        private TextView dateSizeView;
        private ImageView opsView;
        private MyProgressView uploadView;
        private CloudMapFileVO file;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_cloud_file_icon);
            nameView = itemView.findViewById(R.id.tv_cloud_file_name);
            folderNameView = itemView.findViewById(R.id.tv_cloud_folder_name);
            dateSizeView = itemView.findViewById(R.id.tv_cloud_file_date_and_size);
            opsView = itemView.findViewById(R.id.iv_cloud_file_ope_flags);
            uploadView = itemView.findViewById(R.id.arrow_upload_file);
            // The same listener is set once per holder and reads holder.file when clicked, so it
            // always acts on the entry most recently bound to this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The layout position is the index that onBindViewHolder compared with
                    // selectedPos, so the two stay consistent.
                    int position = getLayoutPosition();
                    // When isFolder() is false the listener fires on every click and selection is
                    // left unchanged.
                    if (!file.isFolder()) {
                        // 点击了文件夹
                        if (listener != null) {
                            listener.onFileClick(file);
                        }
                    } else {
                        // Clicking the row that is already selected does nothing: no redraw and no
                        // callback. For example, with selectedPos 2, a click on row 2 is ignored
                        // and a click on row 5 redraws rows 2 and 5.
                        if (selectedPos != position) {
                            int tmp = selectedPos;
                            selectedPos = position;
                            // Both rows must be redrawn: the old one to clear its marker and the
                            // new one to show it.
                            notifyItemChanged(tmp);
                            notifyItemChanged(position);
                            // 点击了某个文件
                            if (listener != null) {
                                listener.onFileClick(file);
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    //更新数据
    public void updateItems(List<MapFile> files) {
        // The selection is cleared first, because an old index could point at an unrelated row in
        // the new data.
        selectedPos = -1;
        // clear and addAll are two separate writes, so the list is briefly empty; the bounds check
        // in onBindViewHolder covers a bind that lands in that gap.
        items.clear();
        items.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // A position past the end of the list leaves the holder with its previous content rather
        // than throwing.
        if (items.size() <= position) {
            return;
        }
        // 获取数据
        holder.file = (CloudMapFileVO) items.get(position);
        // The cast on the line above throws ClassCastException if an item is a MapFile that is not
        // a CloudMapFileVO. When isFolder() is true the detailed layout is used: a date and size
        // line built from the localized template, plus the status icon.
        if ((holder.file).isFolder()) {
            String template = holder.dateSizeView.getContext().getResources().getString(R.string.cloud_date_size);
            holder.dateSizeView.setText(TextUtil.formatEnglish(template, holder.file
                    .formatModifyTime(AppController.getApplication().getLocale()),
                    TextUtil.formatFileSize(holder.file.getFileCloudSize())));
            holder.nameView.setText((holder.file).getFileDisplayName());
            holder.dateSizeView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.folderNameView.setVisibility(View.INVISIBLE);
            holder.opsView.setVisibility(View.VISIBLE);
            // Order sets priority. Encryption wins over everything; then published plus shared,
            // pending plus shared, published alone, pending alone, and shared alone; otherwise the
            // plain icon is used.
            if (holder.file.isEncrypted()) {
                holder.iconView.setImageResource(R.drawable.vector_file_encrypt);
            } else if (holder.file.isPublishPass() && holder.file.isShared()) {
                holder.iconView.setImageResource(R.drawable.vector_file_publish_share);
            } else if (holder.file.isPublishPending() && holder.file.isShared()) {
                holder.iconView.setImageResource(R.drawable.vector_file_share_review);
            } else if (holder.file.isPublishPass()) {
                holder.iconView.setImageResource(R.drawable.vector_file_publish);
            } else if (holder.file.isPublishPending()) {
                holder.iconView.setImageResource(R.drawable.vector_file_review);
            } else if (holder.file.isShared()) {
                holder.iconView.setImageResource(R.drawable.vector_file_share);
            } else {
                holder.iconView.setImageResource(R.drawable.vector_file_normal);
            }

        } else {
            //文件夹
            holder.folderNameView.setText(holder.file.getFileDisplayName());
            // Visibility is set on every bind because holders are recycled, so a row reused from
            // the other layout would otherwise keep stale views.
            holder.folderNameView.setVisibility(View.VISIBLE);
            holder.dateSizeView.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.opsView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.vector_folder);
        }
        // The upload indicator is hidden on every bind; nothing in this adapter ever shows it.
        holder.uploadView.setVisibility(View.GONE);
        // The marker image is set even when opsView is GONE, so it is already correct if the
        // recycled holder later binds a detailed row.
        holder.opsView.setImageResource(selectedPos == position ? R.drawable.vector_select : R.drawable.vector_no_select);
    }
}
