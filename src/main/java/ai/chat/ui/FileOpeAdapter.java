/*
 * Supplies a fixed list of two file operations, edit and delete, to a RecyclerView and reports the
 * tapped item's operation id to a listener. The list is built once in the constructor with
 * localized titles. Binding sets the icon, the title and the content description, and it always
 * hides the VIP badge. Click handling is attached once per view holder and looks the item up by
 * layout position at tap time, so the listener receives 0 for edit and 1 for delete.
 */
package ai.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;

import java.util.ArrayList;
import java.util.List;

public class FileOpeAdapter extends RecyclerView.Adapter<FileOpeAdapter.OperationViewHolder> {
    /**
     * May be null, in which case taps do nothing beyond auto-tracking.
     */
    public OnOperationClickListener listener;
    public List<FileOpeAdapter.FileOperation> items;

    public FileOpeAdapter(OnOperationClickListener listener) {
        this.listener = listener;
        // The list is filled before any bind can call getItemCount, which reads it without a null
        // check.
        this.initOperations();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void initOperations() {
        this.items = new ArrayList();
        // Ids 0 and 1 are the values that FileOpeFragment's listener tests to choose the Flutter
        // message.
        this.items.add(new FileOpeAdapter.FileOperation(R.drawable.vector_file_ope_edit, AppController.getLocalizedString(R.string.tip_editmode), 0));
        this.items.add(new FileOpeAdapter.FileOperation(R.drawable.vector_file_ope_delete, AppController.getLocalizedString(R.string.delete), 1));
    }

    @NonNull
    @Override
    public FileOpeAdapter.OperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ope_file, parent, false);
        return new FileOpeAdapter.OperationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileOpeAdapter.OperationViewHolder holder, int position) {
        holder.icon.setImageResource(this.items.get(position).iconRes);
        holder.nameText.setText(this.items.get(position).title);
        // The title doubles as the accessibility description, and the row is made focusable so it
        // can be reached without touch.
        holder.itemView.setContentDescription(this.items.get(position).title);
        holder.itemView.setFocusable(true);
        holder.vipBadge.setVisibility(View.GONE);
    }

    public interface OnOperationClickListener {
        void onOperationClick(int operationId);
    }

    public class OperationViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public AppCompatImageView icon;
        public TextView nameText;
        public AppCompatImageView vipBadge;

        public OperationViewHolder(@NonNull View root) {
            super(root);
            this.root = root;
            this.icon = (AppCompatImageView)root.findViewById(R.id.iv_ope_icon);
            this.nameText = (TextView)root.findViewById(R.id.tv_ope_name);
            this.vipBadge = (AppCompatImageView)root.findViewById(R.id.iv_vip);
            // Attached once in the holder's constructor rather than in onBindViewHolder. A
            // recycled holder keeps this handler, and it reads the current position only when
            // tapped.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onItemClick(v);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
                private void onItemClick(View v) {
                    // The layout position at tap time picks the item, so a rebound holder reports
                    // the item it now shows.
                    int position = OperationViewHolder.this.getLayoutPosition();
                    if (FileOpeAdapter.this.listener != null) {
                        FileOpeAdapter.this.listener.onOperationClick(FileOpeAdapter.this.items.get(position).operationId);
                    }
                }
            });
        }
    }

    public class FileOperation {
        public int iconRes;
        public String title;
        public int operationId;

        public FileOperation(int iconRes, String title, int operationId) {
            this.iconRes = iconRes;
            this.title = title;
            this.operationId = operationId;
        }
    }
}
