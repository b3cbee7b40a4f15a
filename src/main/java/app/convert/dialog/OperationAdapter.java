/*
 * Supplies the operation buttons for the selection header. A catalogue of fourteen entries is
 * built once, and each mode rebuilds the visible list by picking entries from it by OPE index,
 * then refreshes the whole list. On bind, position 0 gets a VIP badge when vipOnFirst is set, and
 * while the device flag is off the share entry gets a prize badge instead. A click reports the
 * badge state, the current mode and the entry's score to the listener.
 */
package app.convert.dialog;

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
import app.mindmap.model.LabelEntry;
import app.util.DeviceState;

import java.util.ArrayList;
import java.util.List;

public class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.OperationViewHolder> {

    /**
     * The entries shown now. Each show method rebuilds it from allItems, so it holds the same
     * entry objects, not copies.
     */
    public final List<LabelEntry> items;
    /**
     * The full catalogue in OPE order. The position of each add in buildItems has to equal its OPE
     * constant, because every menu looks entries up with allItems.get of an OPE value.
     */
    public final List<LabelEntry> allItems;
    /**
     * The last mode given to applyMode. It is sent with each click so the listener can tell web
     * file operations from the rest.
     */
    public int mode;
    public final OperationListener listener;
    /**
     * When true, the entry at layout position 0 shows the VIP badge and its clicks report isVip.
     */
    public boolean vipOnFirst;
    /**
     * Stays 0 until setCloudType is called. Only showFileMenu reads it, and it drops the history
     * entry when the value is 2.
     */
    public int cloudType;

    public OperationAdapter(OperationListener listener) {
        this.items = new ArrayList<>();
        this.allItems = new ArrayList<>();

        this.listener = listener;
        // The catalogue has to exist before setMode, which indexes into it; the adapter starts
        // with the limited menu of copy, move and delete.
        buildItems();
        setMode(MODE_LIMIT, false,false, false);
    }

    @NonNull
    @Override
    public OperationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ope_tablet_file, parent, false);
        return new OperationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OperationViewHolder holder, int position) {
        // code is used as the drawable, and label serves as both the text and the content
        // description.
        holder.iconView.setImageResource(items.get(position).code);
        holder.nameView.setText(items.get(position).label);
        holder.itemView.setContentDescription(items.get(position).label);

        holder.itemView.setFocusable(true);
        // With the device flag on, only the VIP rule is used. Otherwise the share entry, found by
        // comparing its label with the localized share string, gets the prize badge tagged prize,
        // which the click handler does not count as VIP. Every other entry falls back to the VIP
        // rule.
        if(DeviceState.getInstance().isMindMasterGFlag()) {
            boolean isVip =  vipOnFirst && holder.getLayoutPosition() == 0;
            holder.vipView.setVisibility(isVip ? View.VISIBLE : View.GONE);
            holder.vipView.setImageResource(R.drawable.vector_subscript_vip);
            // onItemClick reads this tag, not the visibility, to decide isVip. Resetting it to an
            // empty string stops a reused holder from reporting an earlier VIP state.
            holder.vipView.setTag(isVip ? "vip" : "");
        } else {
            if(items.get(position).label.equals(AppController.getLocalizedString(R.string.share))) {
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipView.setImageResource(R.drawable.vector_share_prizes);
                holder.vipView.setTag("prize");
            } else {
                boolean isVip =  vipOnFirst && holder.getLayoutPosition() == 0;
                holder.vipView.setVisibility(isVip ? View.VISIBLE : View.GONE);
                holder.vipView.setImageResource(R.drawable.vector_subscript_vip);
                holder.vipView.setTag(isVip ? "vip" : "");
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Labels are resolved once here, so they hold the strings from the time the adapter was
     * constructed.
     */
    public final void buildItems() {
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_rename, AppController.getLocalizedString(R.string.tip_rename), OPE_RENAME));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_copy, AppController.getLocalizedString(R.string.tip_copy_to), OPE_COPY));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_move, AppController.getLocalizedString(R.string.tip_move_to), OPE_MOVE));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_delete, AppController.getLocalizedString(R.string.tip_delete), OPE_DELETE));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_history, AppController.getLocalizedString(R.string.tip_work_version), OPE_HISTORY));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_publish, AppController.getLocalizedString(R.string.tip_publish), OPE_PUBLISH));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_send, AppController.getLocalizedString(R.string.tip_menu_export), OPE_SEND));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_clear, AppController.getLocalizedString(R.string.tip_clear), OPE_RECALL));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_revert, AppController.getLocalizedString(R.string.restore_file), OPE_RECOVER));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_delete, AppController.getLocalizedString(R.string.delete_forever), OPE_FORCE_DEL));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_preview, AppController.getLocalizedString(R.string.tip_preview), OPE_VIEW));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_share, AppController.getLocalizedString(R.string.share), OPE_SHARE));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_cancel_share, AppController.getLocalizedString(R.string.tip_cancel_share), OPE_SHARE_OFF));
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_select_all, AppController.getLocalizedString(R.string.all_select), OPE_SELECT));
    }

    /**
     * Same as applyMode with needShare false, so a file menu built through it never gets the share
     * entry.
     */
    public void setMode(int mode, boolean isPublished, boolean isAll, boolean vipOnFirst) {
        applyMode(mode, isPublished, isAll, vipOnFirst, false);
    }

    /**
     * mode and vipOnFirst are stored before the list is rebuilt, so binding and clicks read the
     * new values. Any unknown mode, such as -1, shows the whole catalogue.
     */
    public void applyMode(int mode, boolean isPublished, boolean isAll, boolean vipOnFirst, boolean needShare) {
        this.mode = mode;
        this.vipOnFirst = vipOnFirst;
        if (mode == MODE_FOLDER) {
            showFolderMenu(isAll);
        } else if (mode == MODE_FILE) {
            showFileMenu(isPublished, isAll, needShare);
        } else if (mode == MODE_LIMIT) {
            showLimitedMenu(isAll);
        } else if (mode == MODE_CLEAR) {
            showClearMenu(isAll);
        } else if (mode == MODE_RECYCLE) {
            showRecycleMenu(isAll);
        } else if (mode == MODE_PREVIEW_CARD) {
            showPreviewMenu();
        } else if(mode == MODE_WEB_FILE) {
            showDeleteOnly();
        } else if(mode == MODE_CLOUD_DETAIL) {
            showPreviewOnly();
        } else {
            showAll();
        }
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public final void showPreviewOnly() {
        items.clear();

        items.add(allItems.get(OPE_VIEW));

        notifyDataSetChanged();
    }
    public final void showDeleteOnly() {
        items.clear();

        items.add(allItems.get(OPE_DELETE));

        notifyDataSetChanged();
    }

    public final void showPreviewMenu() {
        items.clear();

        items.add(allItems.get(OPE_VIEW));
        items.add(allItems.get(OPE_SHARE));
        items.add(allItems.get(OPE_SHARE_OFF));

        notifyDataSetChanged();
    }

    /**
     * isAll puts select-all first, which moves recover and delete-forever one place right and puts
     * select-all at position 0, where the badge goes.
     */
    public final void showRecycleMenu(boolean isAll) {
        items.clear();

        if (isAll) {
            items.add(allItems.get(OPE_SELECT));
        }
        items.add(allItems.get(OPE_RECOVER));
        items.add(allItems.get(OPE_FORCE_DEL));

        notifyDataSetChanged();
    }

    public final void showFolderMenu(boolean isAll) {
        items.clear();

        if (isAll) {
            items.add(allItems.get(OPE_SELECT));
        }
        items.add(allItems.get(OPE_RENAME));
        items.add(allItems.get(OPE_COPY));
        items.add(allItems.get(OPE_MOVE));
        items.add(allItems.get(OPE_DELETE));

        notifyDataSetChanged();
    }

    public final void showLimitedMenu(boolean isAll) {
        items.clear();

        if (isAll) {
            items.add(allItems.get(OPE_SELECT));
        }
        items.add(allItems.get(OPE_COPY));
        items.add(allItems.get(OPE_MOVE));
        items.add(allItems.get(OPE_DELETE));

        notifyDataSetChanged();
    }

    public final void showClearMenu(boolean isAll) {
        items.clear();

        if (isAll) {
            items.add(allItems.get(OPE_SELECT));
        }
        items.add(allItems.get(OPE_RECALL));

        notifyDataSetChanged();
    }

    /**
     * Example with isAll true, isPublished false, needShare true, cloudType 1 and the device flag
     * off: select-all, rename, copy, move, delete, history, publish, export, share.
     */
    public final void showFileMenu(boolean isPublished, boolean isAll, boolean needShare) {
        items.clear();

        if (isAll) {
            items.add(allItems.get(OPE_SELECT));
        }
        items.add(allItems.get(OPE_RENAME));
        items.add(allItems.get(OPE_COPY));
        items.add(allItems.get(OPE_MOVE));
        items.add(allItems.get(OPE_DELETE));
        if (cloudType != 2) {
            items.add(allItems.get(OPE_HISTORY));
        }

        if (!isPublished) {
            items.add(allItems.get(OPE_PUBLISH));
            // Writes the publish icon and label onto the shared catalogue entry, so every later
            // menu that uses it sees these values.
            items.get(items.size() - 1).code = R.drawable.vector_file_ope_publish;
            items.get(items.size() - 1).label = AppController.getLocalizedString(R.string.tip_publish);
        }
        items.add(allItems.get(OPE_SEND));
        // Share is added only when the caller asks for it and the device flag is off.
        if (needShare && !DeviceState.getInstance().isMindMasterGFlag()) {
            items.add(allItems.get(OPE_SHARE));
        }

        notifyDataSetChanged();
    }

    public final void showAll() {
        items.clear();
        items.addAll(allItems);
        notifyDataSetChanged();
    }

    /**
     * isVip reflects the badge tag, mode the adapter's current mode, and score the clicked entry's
     * score.
     */
    public interface OperationListener {
        void onOperationClick(boolean isVip, int mode, int score);
    }

    public class OperationViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public AppCompatImageView iconView;
        public AppCompatImageView vipView;
        public TextView nameView;

        public OperationViewHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView;
            iconView = itemView.findViewById(R.id.iv_ope_icon);
            vipView = itemView.findViewById(R.id.iv_vip);
            nameView = itemView.findViewById(R.id.tv_ope_name);
            itemView.setOnClickListener(this::onItemClick);
        }

        @SensorsDataInstrumented
        private void onItemClick(View view) {
            // The layout position is read at click time, so the entry matches what is on screen
            // after the list has changed.
            int pos = getLayoutPosition();
            if (listener != null) {
                // Without a listener the click is still recorded below.
                listener.onOperationClick("vip".equals(vipView.getTag()), mode, items.get(pos).score);
            }
            // Reports the click to the Sensors Data analytics library, whose annotation above
            // marks this method for its auto tracking.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * The mode values are not declared in order. applyMode compares them one at a time, so they
     * only need to be distinct.
     */
    public static final int MODE_FILE = 1;
    public static final int MODE_FOLDER = 0;
    public static final int MODE_LIMIT = 2;
    public static final int MODE_RECYCLE = 4;
    public static final int MODE_CLEAR = 3;
    public static final int MODE_PREVIEW_CARD = 5;
    public static final int MODE_CLOUD_DETAIL = 7;
    public static final int MODE_WEB_FILE = 6;

    /**
     * Each constant is an index into allItems and doubles as the value passed when the entry is
     * built.
     */
    private static final int OPE_RENAME = 0;
    private static final int OPE_COPY = 1;
    private static final int OPE_MOVE = 2;
    private static final int OPE_DELETE = 3;
    private static final int OPE_HISTORY = 4;
    private static final int OPE_PUBLISH = 5;
    private static final int OPE_SEND = 6;
    private static final int OPE_RECALL = 7;
    private static final int OPE_RECOVER = 8;
    private static final int OPE_FORCE_DEL = 9;
    private static final int OPE_VIEW = 10;
    private static final int OPE_SHARE = 11;
    private static final int OPE_SHARE_OFF = 12;
    private static final int OPE_SELECT = 13;
}
