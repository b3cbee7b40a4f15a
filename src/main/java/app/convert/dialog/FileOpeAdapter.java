/*
 * Shows a grid of file actions picked from a fixed table of fourteen entries, where each entry's
 * index equals its score. Callers choose a menu through updateMode or applyMode. These hand off to
 * a show method that clears items, copies references from allItems in display order and notifies
 * the view. Binding adds a badge to the share and restore entries, and tags the badge "vip" when
 * restore is gated. A click reads that tag back and passes the listener that flag plus the entry's
 * score, so callers act on the score, not on the grid position.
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
import app.sell.SellRepository;
import app.util.DeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作适配器
 */
public class FileOpeAdapter extends RecyclerView.Adapter<FileOpeAdapter.FileOpeViewHolder> {

    /** 操作项点击监听器：通过 score 识别操作项，isVip 由 holder 上 tag 决定 */
    public interface OnOpeItemClickListener {
        /**
         * @param isVip 是否需要 VIP（vipIconView 的 tag 为 "vip"）
         * @param score 操作项 score（对应 LabelEntry.score）
         */
        void onItemSelected(boolean isVip, int score);
    }

    /**
     * Called from the view holder on each click. It may be null, and then clicks only reach
     * analytics.
     */
    public final OnOpeItemClickListener listener; // 操作项点击监听器

    public FileOpeAdapter(OnOpeItemClickListener listener) {
        this.listener = listener; // 保存监听器
        // allItems must be filled before updateMode runs, because every show method indexes into
        // it by score.
        buildAllItems(); // 构建全量操作项
        // Mode 2 with select all off gives copy, move and delete.
        updateMode(2, false, false, false); // 默认显示文件夹操作项
    }

    /**
     * The entries now shown. They are the same LabelEntry objects held in allItems, so a change
     * made through this list also changes the master table.
     */
    public final List<LabelEntry> items = new ArrayList<>();

    /** 全量操作项（索引 0-13），仅在构造时构建 */
    public final List<LabelEntry> allItems = new ArrayList<>();

    /**
     * Read only when the restore entry is bound. applyMode sets it before the list is rebuilt, so
     * the rebind sees the new value.
     */
    public boolean vipEnabled; // 恢复项是否显示 VIP 角标

    /**
     * 构建全量操作项，索引即 score（0-13）
     */
    public final void buildAllItems() {
        // The order of these adds matters: the show methods fetch entries with allItems.get(n) and
        // expect entry n to carry score n.
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_rename, AppController.getLocalizedString(R.string.tip_rename), 0)); // 重命名 0
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_copy, AppController.getLocalizedString(R.string.tip_copy_to), 1)); // 复制到 1
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_move, AppController.getLocalizedString(R.string.tip_move_to), 2)); // 移动到 2
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_delete, AppController.getLocalizedString(R.string.tip_delete), 3)); // 删除 3
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_history, AppController.getLocalizedString(R.string.tip_work_version), 4)); // 历史版本 4
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_publish, AppController.getLocalizedString(R.string.tip_publish), 5)); // 发布 5
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_send, AppController.getLocalizedString(R.string.tip_menu_export), 6)); // 导出 6
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_clear, AppController.getLocalizedString(R.string.tip_clear), 7)); // 清空 7
        // 回收站：恢复、永久删除
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_revert, AppController.getLocalizedString(R.string.restore_file), 8)); // 恢复 8
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_delete, AppController.getLocalizedString(R.string.delete_forever), 9)); // 永久删除 9
        // 预览、分享、取消分享
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_preview, AppController.getLocalizedString(R.string.tip_preview), 10)); // 预览 10
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_share, AppController.getLocalizedString(R.string.share), 11)); // 分享 11
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_cancel_share, AppController.getLocalizedString(R.string.tip_cancel_share), 12)); // 取消分享 12
        // 全选在最后
        allItems.add(new LabelEntry(R.drawable.vector_file_ope_select_all, AppController.getLocalizedString(R.string.all_select), 13)); // 全选 13
    }

    /**
     * 根据状态更新操作项列表
     */
    public void updateMode(int mode, boolean isFlag, boolean showSelectAll, boolean vipEnabled) {
        // Same as applyMode with type false, so this path never adds the share entry to the mode 1
        // menu.
        applyMode(mode, isFlag, showSelectAll, vipEnabled, false);
    }

    /**
     * 根据状态更新操作项列表：
     * 0=文件（分享需付费等级），1=文件完整菜单，2=文件夹，3=清空，4=回收站，5=预览/分享/取消分享，7=仅预览，其他=全部
     * type 为 true 时文件完整菜单追加分享项
     */
    public void applyMode(int mode, boolean isFlag, boolean showSelectAll, boolean vipEnabled, boolean type) {

        // Stored before the dispatch, because every show method ends in notifyDataSetChanged and
        // the rebinding of the restore entry reads this field.
        this.vipEnabled = vipEnabled;
        if (mode == 0) {
            showShareMenu(showSelectAll);
        } else if (mode == 1) {
            showFileMenu(isFlag, showSelectAll, type);
        } else if (mode == 2) {
            showFolderMenu(showSelectAll);
        } else if (mode == 3) {
            showClearMode(showSelectAll);
        } else if (mode == 4) {
            showRestoreMenu(showSelectAll);
        } else if (mode == 5) {
            showPreviewMenu();
        } else if (mode == 7) {
            showPreviewOnly();
        } else {
            // Any mode without a branch, such as 6 or a negative value, shows all fourteen
            // entries.
            resetAll();
        }

    }

    /**
     * 重置所有操作项为全量模式
     */
    public final void resetAll() {
        items.clear();
        items.addAll(allItems);
        notifyDataSetChanged();
    }

    /**
     * 清空模式：可选的全选，之后是清空
     */
    public final void showClearMode(boolean showSelectAll) {
        items.clear();
        // In every menu that takes showSelectAll, select all goes first when it is shown.
        if (showSelectAll) {
            items.add(allItems.get(13));
        }
        items.add(allItems.get(7));
        notifyDataSetChanged();
    }

    /**
     * 显示文件操作菜单
     * @param isFlag 为 true 时不显示发布
     * @param type 为 true 时追加分享项
     */
    public final void showFileMenu(boolean isFlag, boolean showSelectAll, boolean type) {
        items.clear();
        if (showSelectAll) {
            items.add(allItems.get(13));
        }
        items.add(allItems.get(0));
        items.add(allItems.get(1));
        items.add(allItems.get(2));
        items.add(allItems.get(3));
        items.add(allItems.get(4));
        // Where publish sits inside items: five entries come before it, or six when select all was
        // put first.
        int publishInItemsPos = 5;
        if (!isFlag) {
            items.add(allItems.get(5));
        }
        items.add(allItems.get(6));
        if (!isFlag) {
            if (showSelectAll) {
                publishInItemsPos = 6;
            }
            // Rewrites publish's icon and label with a freshly localized string. Because items
            // holds the allItems instance, the change stays for later menus. It is skipped when
            // isFlag left publish out, because index 5 or 6 would then point at export. Example:
            // isFlag false and showSelectAll true give select all, rename, copy, move, delete,
            // history, publish and export, with publish at index 6.
            items.get(publishInItemsPos).code = R.drawable.vector_file_ope_publish;
            items.get(publishInItemsPos).label = AppController.getLocalizedString(R.string.tip_publish);
        }
        // Share is added only when the caller asked for it and the device flag is off.
        if (type && !DeviceState.getInstance().isMindMasterGFlag()) {
            items.add(allItems.get(11));
        }
        notifyDataSetChanged();
    }

    /**
     * 显示文件夹操作菜单
     */
    public final void showFolderMenu(boolean showSelectAll) {
        items.clear();
        if (showSelectAll) {
            items.add(allItems.get(13));
        }
        items.add(allItems.get(1));
        items.add(allItems.get(2));
        items.add(allItems.get(3));
        notifyDataSetChanged();
    }

    /**
     * 显示分享操作菜单
     * @param showSelectAll 是否显示全选
     */
    public final void showShareMenu(boolean showSelectAll) {
        items.clear();
        if (showSelectAll) {
            items.add(allItems.get(13));
        }
        items.add(allItems.get(0));
        items.add(allItems.get(1));
        items.add(allItems.get(2));
        items.add(allItems.get(3));
        // Share is shown here only for accounts with a paid level. Rename, copy, move and delete
        // are always present.
        if (SellRepository.hasPaidLevel()) {
            items.add(allItems.get(11));
        }
        notifyDataSetChanged();
    }

    /**
     * 显示还原菜单
     * @param showSelectAll 是否显示全选
     */
    public final void showRestoreMenu(boolean showSelectAll) {
        items.clear();
        if (showSelectAll) {
            items.add(allItems.get(13));
        }
        items.add(allItems.get(8));
        items.add(allItems.get(9));
        notifyDataSetChanged();
    }

    /**
     * 显示预览菜单
     */
    public final void showPreviewMenu() {
        items.clear();
        // A fixed set of three entries with no select all option.
        items.add(allItems.get(10));
        items.add(allItems.get(11));
        items.add(allItems.get(12));
        notifyDataSetChanged();
    }

    /**
     * 仅显示预览 mode=7
     */
    public final void showPreviewOnly() {
        items.clear();
        items.add(allItems.get(10));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public FileOpeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ope_file, parent, false);
        return new FileOpeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileOpeViewHolder holder, int position) {
        // Reads the entry at the holder's layout position, not at the position argument.
        final int pos = holder.getLayoutPosition();
        
        // 设置图标和标签
        holder.iconView.setImageResource(items.get(pos).code);
        holder.titleView.setText(items.get(pos).label);
        holder.itemView.setContentDescription(items.get(pos).label);
        holder.itemView.setFocusable(true);
        
        // Badges are chosen by comparing the label with freshly localized strings, so they depend
        // on the labels matching the current locale. Share gets a prize badge unless the device
        // flag is set, and its "prize" tag does not count as VIP when clicked.
        if (!DeviceState.getInstance().isMindMasterGFlag() && items.get(pos).label.equals(AppController.getLocalizedString(R.string.share))) {
            holder.vipIconView.setVisibility(View.VISIBLE);
            holder.vipIconView.setImageResource(R.drawable.vector_share_prizes);
            holder.vipIconView.setTag("prize");
        } else if (items.get(pos).label.equals(AppController.getLocalizedString(R.string.restore_file))) {
            if(vipEnabled){
                holder.vipIconView.setVisibility(View.VISIBLE);
            } else {
                holder.vipIconView.setVisibility(View.GONE);
            }
            holder.vipIconView.setImageResource(R.drawable.vector_subscript_vip);
            // The click handler reads the tag, not the visibility. An empty tag lets the restore
            // action run without the upgrade check.
            holder.vipIconView.setTag(vipEnabled ? "vip" : "");
        } else {
            // Holders are reused, so every other entry must clear the visibility, image and tag
            // left over from an earlier share or restore binding.
            holder.vipIconView.setVisibility(View.GONE);
            holder.vipIconView.setImageResource(R.color.transparent);
            holder.vipIconView.setTag("");
        }

        
    }

    /**
     * 文件操作适配器的视图持有者
     */
    public class FileOpeViewHolder extends RecyclerView.ViewHolder {
        public View rootView; // 根视图
        /**
         * 操作图标
         */
        public AppCompatImageView iconView;
        /**
         * 操作标题
         */
        public TextView titleView;

        public AppCompatImageView vipIconView; // VIP标识

        /**
         * 构造函数
         *
         * @param itemView 条目视图
         */

        public FileOpeViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.iv_ope_icon);
            titleView = itemView.findViewById(R.id.tv_ope_name);
            vipIconView = itemView.findViewById(R.id.iv_vip);

            // The listener is attached once per holder. The entry it acts on is looked up at click
            // time, so rebinding needs no new listener.
            itemView.setOnClickListener(this::onItemClick);
        }

        @SensorsDataInstrumented
        private void onItemClick(View v) {
            // Position and tag are read when the click happens, after binding has set the tag for
            // the entry now shown.
            int pos = getLayoutPosition();
            if (listener != null) {
                listener.onItemSelected("vip".equals(vipIconView.getTag()), items.get(pos).score);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
