/*
 * Holds the LiveData channels through which the file panel, its host screens and the action grid
 * exchange state. It is a plain object, and FileOpeFragment gets it from an activity-scoped model,
 * so fragments that fetch it that way share the same instances. Every channel has a getter. A few
 * post methods build a value object before writing; postSelection, for example, forces the index
 * to -1 for inactive states. The MutableLiveData channels are written with setValue, which must
 * run on the main thread. FileListState classifies its payload by which of its lists is non-null.
 */
package app.convert.dialog;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import app.livedata.BroadcastLiveData;
import app.livedata.DistinctLiveData;
import app.livedata.SingleEventLiveData;
import app.mindmap.model.TopicSummary;

import java.util.List;

/**
 * 文件操作相关View Model
 */
public class FileOpeViewModel {

    /**
     * 选择状态
     * index：state 不大于 0 时为 -1
     */
    public final MutableLiveData<SelectionState> selectionEvent = new MutableLiveData<>();
    /**
     * 全选状态更新
     */
    public final DistinctLiveData<Integer> clearEvent = new DistinctLiveData<>();

    /** Toast 事件 */
    public static class ToastState {
        /**
         * postToast fills this with success false and an empty tab name.
         */
        public final int messageRes;
        public final boolean success;
        public final String tabName;

        public ToastState(int messageRes, boolean success, String tabName) {
            this.messageRes = messageRes;
            this.success = success;
            this.tabName = tabName;
        }
    }

    /**
     * getToastEvent hands this out as read-only LiveData, while dialogEvent, with the same payload
     * type, is handed out mutable.
     */
    public final MutableLiveData<ToastState> toastEvent = new MutableLiveData<>();

    /** 对话框事件 */
    public final MutableLiveData<ToastState> dialogEvent = new MutableLiveData<>();

    /**
     * 选择模式状态：isSelectMode / position / subtreeCount
     */
    public static class ModeState {
        public final boolean isSelectMode;
        public final int position;
        /**
         * Unlike the other two fields, this count can change after the state is posted, and
         * observers holding the object see the change.
         */
        public int subtreeCount;

        public ModeState(boolean isSelectMode, int position, int subtreeCount) {
            this.isSelectMode = isSelectMode;
            this.position = position;
            this.subtreeCount = subtreeCount;
        }
    }

    /**
     * postMode builds a new ModeState for each call, and getModeLive exposes this channel
     * read-only.
     */
    public final BroadcastLiveData<ModeState> modeEvent = new BroadcastLiveData<>();

    /** 页面入口模式 */
    public final BroadcastLiveData<Integer> modeFlag = new BroadcastLiveData<>();
    /** 标题显示 */
    public final BroadcastLiveData<String> titleEvent = new BroadcastLiveData<>();
    /** 确定按钮可用性 */
    public final BroadcastLiveData<Boolean> enabledEvent = new BroadcastLiveData<>();
    /** 选中数量 */
    public final BroadcastLiveData<Integer> sizeEvent = new BroadcastLiveData<>();

    /** 加载中状态 */
    public final MutableLiveData<Boolean> loadingEvent = new MutableLiveData<>();

    /** 刷新列表状态 */
    public final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();

    /**
     * 选中作品二级标题
     */
    public final BroadcastLiveData<String> subtitleEvent = new BroadcastLiveData<>();

    /** 单次触发事件 */
    public final SingleEventLiveData<Boolean> triggerEvent = new SingleEventLiveData<>();

    // Observed by the main screen, which re-checks storage permission on each value.
    public final MutableLiveData<Boolean> syncState = new MutableLiveData<>();

    public MutableLiveData<Boolean> getSyncState() {
        return syncState;
    }

    // Set to true when the login state changes.
    public final MutableLiveData<Boolean> importState = new MutableLiveData<>();

    public MutableLiveData<Boolean> getImportState() {
        return importState;
    }

    /** 单次触发事件 */
    public SingleEventLiveData<Boolean> getTriggerEvent() {
        return triggerEvent;
    }

    /** 选中作品二级标题 */
    public BroadcastLiveData<String> getSubtitleEvent() {
        return subtitleEvent;
    }

    /** 选中数量 */
    public BroadcastLiveData<Integer> getSizeEvent() {
        return sizeEvent;
    }

    /** 确定按钮可用性 */
    public BroadcastLiveData<Boolean> getEnabledEvent() {
        return enabledEvent;
    }

    /** 加载中状态 */
    public MutableLiveData<Boolean> getLoadingEvent() {
        return loadingEvent;
    }

    /** 刷新列表状态 */
    public MutableLiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }

    /** 标题显示 */
    public BroadcastLiveData<String> getTitleEvent() {
        return titleEvent;
    }

    /** 页面入口模式 */
    public BroadcastLiveData<Integer> getModeFlag() {
        return modeFlag;
    }

    /** 弹窗事件 */
    public final MutableLiveData<PopupState> listenerEvent = new MutableLiveData<>();

    /** 弹窗所需信息：position、selectFlag、subtreeCount */
    public static class PopupState {
        /**
         * The class has no constructor, so the fields start at zero or false until a caller sets
         * them one by one.
         */
        public int position;
        public boolean selectFlag;
        public int subtreeCount;
    }

    /** 文件列表状态 */
    public final MutableLiveData<FileListState> fileListEvent = new MutableLiveData<>();

    /** 文件列表状态：kind 按第一个非 null 的列表取 0/1/2，都为 null 时为 3 */
    public static class FileListState {
        public final List<CloudMapFileVO> cloudFiles;
        public final List<CloudMapFileVO> localFiles;
        public final List<CloudMapFileVO> selectedFiles;
        public final TopicSummary folder;
        /**
         * Stored but not read by onFileState.
         */
        public final int flags;
        public final int kind;    // 0=cloudFiles，1=localFiles，2=selectedFiles，3=folder
        /**
         * subtreeCount and isAll can still be changed after construction.
         */
        public int subtreeCount;   // 对应列表的数量，kind=3 时为 1
        public boolean isAll; // 是否全选

        public FileListState(@Nullable List<CloudMapFileVO> cloudFiles,
                            @Nullable List<CloudMapFileVO> localFiles,
                            @Nullable List<CloudMapFileVO> selectedFiles,
                            @Nullable TopicSummary folder,
                            int flags) {
            this.cloudFiles = cloudFiles;
            this.localFiles = localFiles;
            this.selectedFiles = selectedFiles;
            this.folder = folder;
            this.flags = flags;
            // Example: with cloudFiles null and localFiles an empty list, kind is 1 and
            // subtreeCount is 0, even if selectedFiles is non-empty.
            if (cloudFiles != null) {
                this.kind = 0;
                this.subtreeCount = cloudFiles.size();
            } else if (localFiles != null) {
                this.kind = 1;
                this.subtreeCount = localFiles.size();
            } else if (selectedFiles != null) {
                this.kind = 2;
                this.subtreeCount = selectedFiles.size();
            } else {
                // When all lists are null the state means a folder, though folder itself may still
                // be null.
                this.kind = 3;
                this.subtreeCount = 1;
            }
        }

        /**
         * Classifies the same way as the five-argument constructor, which leaves isAll false.
         */
        public FileListState(@Nullable List<CloudMapFileVO> cloudFiles,
                            @Nullable List<CloudMapFileVO> localFiles,
                            @Nullable List<CloudMapFileVO> selectedFiles,
                            @Nullable TopicSummary folder,
                            int flags,
                            boolean isAll) {
            this.cloudFiles = cloudFiles;
            this.localFiles = localFiles;
            this.selectedFiles = selectedFiles;
            this.folder = folder;
            this.flags = flags;
            if (cloudFiles != null) {
                this.kind = 0;
                this.subtreeCount = cloudFiles.size();
            } else if (localFiles != null) {
                this.kind = 1;
                this.subtreeCount = localFiles.size();
            } else if (selectedFiles != null) {
                this.kind = 2;
                this.subtreeCount = selectedFiles.size();
            } else {
                this.kind = 3;
                this.subtreeCount = 1;
            }
            this.isAll = isAll;
        }
    }

    /** 弹窗事件 */
    public MutableLiveData<PopupState> getListenerEvent() {
        return listenerEvent;
    }

    /** 点击的操作项位置 */
    public final MutableLiveData<Integer> positionEvent = new MutableLiveData<>();

    /** 点击的操作项位置 */
    public MutableLiveData<Integer> getPositionEvent() {
        // Carries the action score posted by FileOpeFragment, not a grid position.
        return positionEvent;
    }

    /** 选中的文件 */
    public final BroadcastLiveData<CloudMapFileVO> selectedFileEvent = new BroadcastLiveData<>();
    public BroadcastLiveData<CloudMapFileVO> getSelectedFileEvent() {
        return selectedFileEvent;
    }

    /** 可见状态 */
    public final MutableLiveData<Boolean> visibleEvent = new MutableLiveData<>();

    public LiveData<Boolean> getVisibleLive() {
        return visibleEvent;
    }

    /** 隐藏状态 */
    public final BroadcastLiveData<Boolean> hideEvent = new BroadcastLiveData<>();
    public BroadcastLiveData<Boolean> getHideEvent() {
        return hideEvent;
    }

    /** 索引事件 */
    public final BroadcastLiveData<Integer> indexEvent = new BroadcastLiveData<>();

    public BroadcastLiveData<Integer> getIndexEvent() {
        return indexEvent;
    }

    /**
     * 跳转指定索引
     */
    public void postPage(int id) {
        // Writes indexEvent, not pageEvent.
        indexEvent.setValue(id);
    }

    public final BroadcastLiveData<Integer> pageEvent = new BroadcastLiveData<>();

    /** 翻页事件 */
    public BroadcastLiveData<Integer> getPageEvent() {
        return pageEvent;
    }

    /**
     * Toast事件
     */
    public LiveData<ToastState> getToastEvent() {
        return toastEvent;
    }

    /** 对话框事件 */
    public MutableLiveData<ToastState> getDialogEvent() {
        return dialogEvent;
    }

    /**
     * 发送选择模式状态
     */
    public void postMode(boolean isSelectMode, int position, int subtreeCount) {
        modeEvent.setValue(new ModeState(isSelectMode, position, subtreeCount));
    }

    /**
     * 选择模式状态
     */
    public LiveData<ModeState> getModeLive() {
        return modeEvent;
    }

    /**
     * 文件列表状态
     */
    public MutableLiveData<FileListState> getFileListEvent() {
        return fileListEvent;
    }

    /**
     * 发布文件列表状态
     */
    public void postFileList(FileListState state) {
        // Active observers such as FileOpeFragment.onFileState get the state at once and switch on
        // its kind.
        fileListEvent.setValue(state);
    }

    /**
     * 选择状态
     */
    public LiveData<SelectionState> getSelectionLive() {
        return selectionEvent;
    }

    /**
     * 选择状态值对象
     */
    public static class SelectionState {
        /**
         * Zero or negative means inactive, as isActive and postSelection both treat it.
         */
        public int state;
        public int index;
        public int flag;

        public SelectionState(int state, int index, int flag) {
            this.state = state;
            this.index = index;
            this.flag = flag;
        }

        public boolean isActive() {
            return state > 0;
        }
    }

    /**
     * 全选状态
     */
    public LiveData<Integer> getClearLive() {
        return clearEvent;
    }

    /**
     * 发布选择状态与索引
     */
    public void postSelection(int state, int index, int flag) {
        // Example: postSelection(0, 5, 0) stores index -1, while postSelection(1, 5, 0) keeps 5.
        selectionEvent.setValue(new SelectionState(state, (state <= 0) ? -1 : index, flag));
    }

    /**
     * 发布全选状态
     */
    public void postClear(int flag) {
        // Shares clearEvent with postClearSignal, so a flag of -1 here looks the same to observers
        // as the clear signal.
        clearEvent.setValue(flag);
    }

    /** 发布可见状态 */
    public void postVisible() {
        // Always posts true; no method here writes false.
        visibleEvent.setValue(true);
    }

    /**
     * 发布清空状态
     */
    public void postClearSignal() {
        // Sends -1 on the same channel that postClear uses.
        clearEvent.setValue(-1);
    }

    /**
     * 显示Toast
     */
    public void postToast(int messageRes) {
        // Always reports failure with an empty tab name.
        toastEvent.setValue(new ToastState(messageRes, false, ""));
    }
}
