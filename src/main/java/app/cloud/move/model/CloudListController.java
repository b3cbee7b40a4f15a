/*
 * Sets up and drives up to six RecyclerView lists, each chosen by an integer type code: 0 local
 * files, 1 file grid, 2 community publishes, 3 tags, 4 cloud map files and 5 cloud files.
 * setupList calls the matching init method. That method creates the type's backing lists and
 * adapter and attaches them, so any other method touching a type needs its init to have run first.
 * Some data goes straight into shown lists, as with addLocalFiles and updateCloudFiles. The rest
 * goes into full source lists that the search methods filter into the shown lists before
 * refreshing the adapter. Clicks and selection changes go out through the single ListCallback,
 * mostly wrapped in a FileListState whose slot depends on the list type, and loadStep is shared
 * between setLoadState and the cloud map selection listener.
 */
package app.cloud.move.model;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.common.ToastUtils;
import app.cloud.file.rename.CloudFileActions;
import app.cloud.file.rename.CloudFileAdapter;
import app.community.action.WorkCollector;
import app.community.feed.CommunityAdapter;
import app.community.feed.PublishListAdapter;
import app.community.feed.PublishListView;
import app.community.home.ItemActionListener;
import app.community.home.PublishCache;
import app.convert.dialog.FileOpeViewModel.FileListState;
import app.file2.util.MapFileUtils;
import app.mindmap.model.TopicSummary;
import app.recent.cloud.RecentFileAdapter;
import app.share.file.ShareListAdapter;
import app.ui.decor.DividerDecoration;
import app.ui.decor.InsetItemDecoration;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.TokenUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudListController {
    /**
     * Backing list of the type 5 adapter; it is null until initCloudFileList runs, which
     * updateCloudFiles checks for.
     */
    public List<CloudMapFileVO> cloudFiles;
    public CloudFileAdapter cloudFileAdapter;
    /**
     * Backing list of the type 0 adapter, created by initLocalList; clearLocalFiles and
     * addLocalFiles need that to have run.
     */
    public List<CloudMapFileVO> localFiles;
    public CloudFileAdapter localAdapter;
    /**
     * fileGridList is what the type 1 adapter shows; allGridFiles is the unfiltered source that
     * searchFileGrid copies matches from.
     */
    public List<CloudMapFileVO> fileGridList, allGridFiles;
    public RecentFileAdapter fileGridAdapter;
    /**
     * publishList is what the publish adapter shows and what click positions index into;
     * allPublishes is the full set that searchPublishes filters.
     */
    public List<EDPublish> publishList;
    public List<EDPublish> allPublishes;
    public PublishListView publishAdapter;
    /**
     * filteredTags is shown by tagAdapter and indexed by tag clicks; tagList is the full source
     * that searchTags filters.
     */
    public List<TopicSummary> filteredTags;
    public List<TopicSummary> tagList;
    public ShareListAdapter tagAdapter;
    /**
     * Tag picked by the last click, or null after a click at a negative position.
     */
    public TopicSummary selectedTag;
    /**
     * filteredCloudFiles backs the type 4 adapter; cloudFileSource holds the full set filled by
     * setCloudFileSource.
     */
    public List<CloudMapFileVO> filteredCloudFiles, cloudFileSource;
    public app.recyclebin.CloudFileAdapter cloudMapAdapter;
    /**
     * publishLoaded, tagsLoaded and cloudFilesLoaded turn true when setPublishes, setTagSource and
     * setCloudFileSource fill their sources; initialized is only read here.
     */
    public boolean initialized, publishLoaded, tagsLoaded, cloudFilesLoaded;
    /**
     * Selection step last passed to setLoadState; while it is 0, the first cloud map selection
     * moves it to 1.
     */
    public int loadStep;
    /**
     * Index in publishList of the last publish clicked, which refreshPublish writes back to.
     */
    public int selectedPosition;
    public ListCallback listener;

    public void setListener(ListCallback callback) {
        this.listener = callback;
    }

    public void clearLocalFiles() {
        this.localFiles.clear();
    }

    public void addLocalFiles(List<CloudMapFileVO> files) {
        this.localFiles.addAll(files);
    }

    /**
     * Replaces the type 5 contents in place, keeping the same list object the adapter holds;
     * before initCloudFileList it does nothing.
     */
    public void updateCloudFiles(List<CloudMapFileVO> files) {
        if (this.cloudFiles != null && this.cloudFileAdapter != null) {
            this.cloudFiles.clear();
            this.cloudFiles.addAll(files);
            this.cloudFileAdapter.setFiles(this.cloudFiles);
        }
    }

    /**
     * count is read as the list type code: types 0, 1, 4 and 5 select or clear all items, and any
     * other value is ignored.
     */
    public void setSelectionMode(boolean isSelecting, int count) {
        switch (count) {
            case 0:
                this.localAdapter.selectAll(isSelecting);
                break;
            case 1:
                this.fileGridAdapter.selectAll(isSelecting);
                break;
            case 4:
                this.cloudMapAdapter.selectAll(isSelecting);
                break;
            case 5:
                this.cloudFileAdapter.selectAll(isSelecting);
                break;
        }
    }

    /**
     * loadStep is stored before dispatch so the cloud map listener sees the new step. Types 0 and
     * 5 get the raw step, types 1, 3 and 4 only whether it is above 0, and type 2 nothing; for
     * example, step 2 gives the type 1 adapter true.
     */
    public void setLoadState(int loadType, int loadStep, int count) {
        this.loadStep = loadStep;
        switch (loadType) {
            case 0:
                this.localAdapter.setSelectionMode(loadStep, count);
                break;
            case 1:
                this.fileGridAdapter.setSelectMode(loadStep > 0, count);
                break;
            case 3:
                this.tagAdapter.refreshSelection(loadStep > 0);
                break;
            case 4:
                this.cloudMapAdapter.setSelectMode(loadStep > 0, count);
                break;
            case 5:
                this.cloudFileAdapter.setSelectionMode(loadStep, count);
                break;
        }
    }

    /**
     * Attaches a linear list of local files; initCloudFileList builds type 5 with the same
     * listener shape.
     */
    public final void initLocalList(RecyclerView list) {
        this.localFiles = new ArrayList();
        this.localAdapter = new CloudFileAdapter(this.localFiles, new CloudFileAdapter.Listener() {
            public void onFileClick(CloudMapFileVO file) {
                if (CloudListController.this.listener != null) {
                    CloudListController.this.listener.onItemClicked(file);
                }
            }

            public void onHeaderClick() {
            }

            // Rebuilds the selected files by looking up each shown file's fileId in the adapter's
            // id map, so their order follows localFiles. The listener is called without a null
            // check, so it must be set before any selection. The flag is true only when more than
            // one id is selected: 3 of 10 gives total 10 and true, 1 of 10 gives false.
            public void onSelectionChanged(int count, int selectedCount) {
                SparseArray<Integer> selectedIds = CloudListController.this.localAdapter.getSelectedIds();
                List<CloudMapFileVO> selectedFiles = new ArrayList();
                for (CloudMapFileVO file : CloudListController.this.localFiles) {
                    if (selectedIds.get(file.fileId) != null) {
                        selectedFiles.add(file);
                    }
                }
                CloudListController.this.listener.onResultLoaded(new FileListState(selectedFiles, null, null, null, CloudListController.this.localFiles.size(), selectedIds.size() > 1));
            }

            public void onUploadStart(CloudMapFileVO file) {
                // Passes this listener object itself and the file to CloudFileActions.
                CloudFileActions.handleAction(this, file);
            }

            public void onUploadSuccess(CloudMapFileVO file) {
            }

            public void onError(String message) {
            }
        });
        list.setLayoutManager(new MyLinearLayoutManager(list.getContext()));
        list.setAdapter(this.localAdapter);
    }

    public final void initCloudFileList(RecyclerView list) {
        this.cloudFiles = new ArrayList();
        this.cloudFileAdapter = new CloudFileAdapter(this.cloudFiles, new CloudFileAdapter.Listener() {
            public void onFileClick(CloudMapFileVO file) {
                if (CloudListController.this.listener != null) {
                    CloudListController.this.listener.onItemClicked(file);
                }
            }

            public void onHeaderClick() {
            }

            // Works like the local list listener, but reads the type 5 adapter's ids against
            // cloudFiles.
            public void onSelectionChanged(int count, int selectedCount) {
                SparseArray<Integer> selectedIds = CloudListController.this.cloudFileAdapter.getSelectedIds();
                List<CloudMapFileVO> selectedFiles = new ArrayList();
                for (CloudMapFileVO file : CloudListController.this.cloudFiles) {
                    if (selectedIds.get(file.fileId) != null) {
                        selectedFiles.add(file);
                    }
                }
                CloudListController.this.listener.onResultLoaded(new FileListState(selectedFiles, null, null, null, CloudListController.this.cloudFiles.size(), selectedIds.size() > 1));
            }

            public void onUploadStart(CloudMapFileVO file) {
                CloudFileActions.handleAction(this, file);
            }

            public void onUploadSuccess(CloudMapFileVO file) {
            }

            public void onError(String message) {
            }
        });
        list.setLayoutManager(new MyLinearLayoutManager(list.getContext()));
        list.setAdapter(this.cloudFileAdapter);
    }

    /**
     * Creates the type 1 list; its click and selection callbacks are empty, so this list reports
     * nothing to the listener.
     */
    public final void initFileGrid(RecyclerView list) {
        this.fileGridList = new ArrayList();
        this.allGridFiles = new ArrayList();
        this.fileGridAdapter = new RecentFileAdapter(list.getContext(), this.fileGridList, new RecentFileAdapter.OnFileActionListener() {
            public void onFileClick(CloudMapFileVO file, int position) {
            }

            public void onSelectionChanged(List<CloudMapFileVO> list) {
            }
        });
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(this.fileGridAdapter);
    }

    /**
     * Creates the type 3 list with selection enabled; a click reports the chosen tag in the fourth
     * FileListState slot, with no file list and the flag always false.
     */
    public final void initTagList(RecyclerView list) {
        this.filteredTags = new ArrayList();
        this.tagList = new ArrayList();
        this.tagAdapter = new ShareListAdapter(new ShareListAdapter.ItemClickListener() {
            public void onItemClick(int position) {
                CloudListController.this.selectedTag = null;
                // A negative position clears the pick; otherwise the position indexes the filtered
                // list, so it matches what is shown after a search.
                if (position > -1) {
                    CloudListController.this.selectedTag = CloudListController.this.filteredTags.get(position);
                }
                if (CloudListController.this.listener != null) {
                    CloudListController.this.listener.onResultLoaded(new FileListState(null, null, null, CloudListController.this.selectedTag, CloudListController.this.filteredTags.size(), false));
                }
            }
        });
        this.tagAdapter.setSelectionEnabled(true);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(this.tagAdapter);
    }

    /**
     * Returns the adapter for a type code, or null for unknown codes; type 2 unwraps the
     * PublishListView, so it needs initPublishList first.
     */
    public RecyclerView.Adapter getAdapterForType(int listType) {
        switch (listType) {
            case 0:
                return this.localAdapter;
            case 1:
                return this.fileGridAdapter;
            case 2:
                return this.publishAdapter.getAdapter();
            case 3:
                return this.tagAdapter;
            case 4:
                return this.cloudMapAdapter;
            case 5:
                return this.cloudFileAdapter;
            default:
                return null;
        }
    }

    /**
     * Only modes 0 and 5 switch anything. Mode 5 builds its list on first use, which also sets the
     * layout manager, and other modes leave the list unchanged.
     */
    public void switchAdapter(RecyclerView list, int targetMode) {
        if (targetMode == 0) {
            list.setAdapter(this.localAdapter);
        } else if (targetMode == 5) {
            if (this.cloudFileAdapter == null) {
                initCloudFileList(list);
            } else {
                list.setAdapter(this.cloudFileAdapter);
            }
        }
    }

    /**
     * Each call creates fresh lists and a new adapter for the type, replacing any earlier ones;
     * unknown types do nothing.
     */
    public void setupList(RecyclerView list, int listType, int spanCount) {
        if (listType == 1) {
            initFileGrid(list);
        } else if (listType == 0) {
            initLocalList(list);
        } else if (listType == 2) {
            initPublishList(list, spanCount);
        } else if (listType == 3) {
            initTagList(list);
        } else if (listType == 4) {
            initCloudMapList(list);
        } else if (listType == 5) {
            initCloudFileList(list);
        }
    }

    /**
     * Applies changes to the publish last clicked, matched by position and publish type; with
     * selectedPosition 3 and a list of 2 items, nothing happens. The stored object is updated in
     * place, so every holder of it sees the new values.
     */
    public void refreshPublish(EDPublish publish) {
        if (this.publishList.size() > this.selectedPosition && this.publishList.get(this.selectedPosition).getPublishType() == publish.getPublishType()) {
            this.publishList.get(this.selectedPosition).copyFrom(publish);
            if (this.publishAdapter != null) {
                this.publishAdapter.updatePublish(publish, this.selectedPosition);
            }
        }
    }

    /**
     * Refreshes one row; type 2 has no entry here and is ignored.
     */
    public void applyItemAction(int listType, int position) {
        switch (listType) {
            case 0:
                this.localAdapter.notifyItemChanged(position);
                return;
            case 1:
                this.fileGridAdapter.notifyItemChanged(position);
                return;
            case 3:
                this.tagAdapter.notifyItemChanged(position);
                return;
            case 4:
                this.cloudMapAdapter.notifyItemChanged(position);
                return;
            case 5:
                this.cloudFileAdapter.notifyItemChanged(position);
                return;
            default:
                return;
        }
    }

    /**
     * Requires initCloudFileList to have run.
     */
    public int getCloudFileCount() {
        return this.cloudFiles.size();
    }

    /**
     * Creates the type 4 list; the adapter shows filteredCloudFiles, which stays empty until
     * searchCloudFiles copies matches in.
     */
    public final void initCloudMapList(RecyclerView list) {
        this.filteredCloudFiles = new ArrayList();
        this.cloudFileSource = new ArrayList();
        this.cloudMapAdapter = new app.recyclebin.CloudFileAdapter(this.filteredCloudFiles, new app.recyclebin.CloudFileAdapter.OnSelectionChangedListener() {
            public void onSelectionChanged(List<CloudMapFileVO> selectedFiles) {
                // The first selection while at step 0 puts the listener's current list type into
                // select mode with count -1; later selections skip this because loadStep is then
                // 1.
                if (CloudListController.this.loadStep == 0) {
                    CloudListController.this.loadStep = 1;
                    CloudListController.this.setLoadState(CloudListController.this.listener.getType(), 1, -1);
                }
                // Selected files go in the third FileListState slot; the total is the filtered
                // count and the flag is true for more than one selection.
                CloudListController.this.listener.onResultLoaded(new FileListState(null, null, selectedFiles, null, CloudListController.this.filteredCloudFiles.size(), selectedFiles.size() > 1));
            }
        });
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(this.cloudMapAdapter);
    }

    /**
     * Only fills the source and sets the flag; nothing is shown until searchCloudFiles runs.
     * Requires initCloudMapList.
     */
    public void setCloudFileSource(List<CloudMapFileVO> files) {
        this.cloudFileSource.clear();
        this.cloudFileSource.addAll(files);
        this.cloudFilesLoaded = true;
    }

    /**
     * Needs initPublishList; the shown list changes only when searchPublishes runs.
     */
    public void setPublishes(List<EDPublish> publishes) {
        this.allPublishes.clear();
        this.allPublishes.addAll(publishes);
        this.publishLoaded = true;
    }

    public void onFilesReceived(List<CloudMapFileVO> files) {
    }

    /**
     * Needs initTagList; the shown tags change only when searchTags runs.
     */
    public void setTagSource(List<TopicSummary> tags) {
        this.tagList.clear();
        this.tagList.addAll(tags);
        this.tagsLoaded = true;
    }

    public void setPublishLoaded(boolean loaded) {
        this.publishLoaded = loaded;
    }

    public void setCloudFilesLoaded(boolean loaded) {
        this.cloudFilesLoaded = loaded;
    }

    /**
     * Layout comes from the stored community_layout_type value, default 0. A value above 0 gives a
     * linear list with 1.5dp dividers, and anything else gives a staggered grid of spanCount
     * columns with insets of 8 on each side.
     */
    public final void initPublishList(RecyclerView list, final int spanCount) {
        this.publishList = new ArrayList();
        this.allPublishes = new ArrayList();
        int layoutType = ((Integer) PrefsUtils.getDocumentValue(AppController.getApplication(), "community_layout_type", Integer.valueOf(0))).intValue();
        ItemActionListener actionListener = new ItemActionListener() {
            public void onItemClick(View parent, int position) {
                // A click is ignored with no network or with an index past the end; otherwise its
                // position is kept for refreshPublish before the listener gets the publish.
                if (CloudListController.this.checkNetwork(list.getContext())) {
                    if (position < CloudListController.this.publishList.size()) {
                        EDPublish item = CloudListController.this.publishList.get(position);
                        if (item != null) {
                            CloudListController.this.selectedPosition = position;
                            if (CloudListController.this.listener != null) {
                                CloudListController.this.listener.onPublishSelected(item);
                            }
                        }
                    }
                }
            }

            // This delete callback requests a collect change: it sends the user id, the publish
            // type as work id, the collect label, and 1 if the publish is already collected, else
            // 0.
            public void onItemDelete(int position) {
                if (CloudListController.this.checkNetwork(list.getContext())) {
                    if (position < CloudListController.this.publishList.size()) {
                        EDPublish publish = CloudListController.this.publishList.get(position);
                        if (CloudListController.this.listener != null) {
                            Context context = list.getContext();
                            CloudListController.this.listener.onCollectRequested(UserSession.getInstance().getUserId(), CloudListController.this.publishList.get(position).getPublishType(), context.getString(R.string.collect_str), publish.isCollected() ? 1 : 0);
                        }
                    }
                }
            }

            public void onCancel() {
            }
        };
        if (layoutType > 0) {
            this.publishAdapter = new PublishListAdapter(list, this.publishList, spanCount, actionListener);
            list.addItemDecoration(new DividerDecoration(list.getContext(), 1, DensityUtils.dpToPx(list.getContext(), 1.5f), AppController.getColorCompat(R.color.fill_color_f6f6f6)));
            list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        } else {
            this.publishAdapter = new CommunityAdapter(list, this.publishList, spanCount, actionListener);
            list.addItemDecoration(new InsetItemDecoration(new int[]{8, 8, 8, 8}, spanCount));
            list.setLayoutManager(new WrapStaggeredGridLayoutManager(spanCount, 1));
        }
        list.setHasFixedSize(true);
        list.setAdapter(this.publishAdapter.getAdapter());
        list.setItemAnimator(new DefaultItemAnimator());
        // The cast needs the list's layout params to be ConstraintLayout params, so the list must
        // sit in a ConstraintLayout; both side margins are then set to the default 12 dimension.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) list.getLayoutParams();
        if (params != null) {
            params.leftMargin = (int) list.getContext().getResources().getDimension(R.dimen.width_size_default_12);
            params.rightMargin = (int) list.getContext().getResources().getDimension(R.dimen.width_size_default_12);
        }
    }

    public boolean isPublishLoaded() {
        return this.publishLoaded;
    }

    public boolean isTagsLoaded() {
        return this.tagsLoaded;
    }

    public boolean isCloudFilesLoaded() {
        return this.cloudFilesLoaded;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Every publish whose type equals the result's work id is synced. Collected state changes only
     * when the absolute values differ: page index 1 against collected 0 marks it, 0 against 1
     * unmarks it, and -1 against 1 leaves it. The cache and adapter are updated for each match
     * even when nothing changed.
     */
    public void onPublishStateChanged(WorkCollector.CollectResult result) {
        for (int i = 0; i < this.publishList.size(); i++) {
            EDPublish publish = this.publishList.get(i);
            if (publish.getPublishType() == result.getWorkId()) {
                if (Math.abs(result.getPageIndex()) != Math.abs(publish.getCollected())) {
                    if (result.getPageIndex() != 0) {
                        publish.markCollected();
                    } else {
                        publish.unmarkCollected();
                    }
                }
                PublishCache.getInstance().updatePublish(publish, result.getPageIndex());
                this.publishAdapter.updatePublish(publish, i);
            }
        }
    }

    /**
     * Keeps publishes whose author name contains the keyword, case-sensitively; an empty keyword
     * keeps all of them, since String.contains with an empty string is true. Returns the match
     * count.
     */
    public int searchPublishes(String keyword) {
        this.publishAdapter.setKeyword(keyword);
        this.publishList.clear();
        for (int i = 0; i < this.allPublishes.size(); i++) {
            if (this.allPublishes.get(i).getAuthorName().contains(keyword)) {
                this.publishList.add(this.allPublishes.get(i));
            }
        }
        this.publishAdapter.appendPublishes(this.publishList);
        return this.publishList.size();
    }

    /**
     * No filtering happens here: the keyword and the full local list go to the adapter, and the
     * return is the total count, not a match count.
     */
    public int searchLocalFiles(String keyword) {
        this.localAdapter.setKeyword(keyword);
        this.localAdapter.setFiles(this.localFiles);
        return this.localFiles.size();
    }

    /**
     * Matches display names from allGridFiles case-sensitively; the adapter holds fileGridList
     * itself, so notifyDataSetChanged is enough to show the result.
     */
    public int searchFileGrid(String keyword) {
        this.fileGridAdapter.setKeyword(keyword);
        this.fileGridList.clear();
        for (int i = 0; i < this.allGridFiles.size(); i++) {
            if (this.allGridFiles.get(i).getFileDisplayName().contains(keyword)) {
                this.fileGridList.add(this.allGridFiles.get(i));
            }
        }
        this.fileGridAdapter.notifyDataSetChanged();
        return this.fileGridList.size();
    }

    public int searchCloudFiles(String keyword) {
        this.cloudMapAdapter.setKeyword(keyword);
        this.filteredCloudFiles.clear();
        for (int i = 0; i < this.cloudFileSource.size(); i++) {
            CloudMapFileVO file = this.cloudFileSource.get(i);
            // A missing display name is derived from the cloud path and written back to the source
            // file, so later searches reuse it.
            if (file.getFileDisplayName() == null) {
                file.setFileDisplayName(MapFileUtils.getFileName(file.fileCloudPath));
            }
            if (file.getFileDisplayName().contains(keyword)) {
                this.filteredCloudFiles.add(file);
            }
        }
        this.cloudMapAdapter.notifyDataSetChanged();
        return this.filteredCloudFiles.size();
    }

    /**
     * Matches tag titles case-sensitively, hands the filtered list to the adapter and returns its
     * size.
     */
    public int searchTags(String keyword) {
        this.tagAdapter.setKeyword(keyword);
        this.filteredTags.clear();
        for (int i = 0; i < this.tagList.size(); i++) {
            if (this.tagList.get(i).getTitle().contains(keyword)) {
                this.filteredTags.add(this.tagList.get(i));
            }
        }
        this.tagAdapter.setItems(this.filteredTags);
        this.tagAdapter.notifyDataSetChanged();
        return this.filteredTags.size();
    }

    /**
     * A null context skips the check and counts as online; otherwise a missing network shows a
     * toast and returns false.
     */
    public boolean checkNetwork(Context context) {
        if (context == null || TokenUtils.isNetworkAvailable(context)) {
            return true;
        }
        ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_net_cannot_use), false);
        return false;
    }

    // Receives clicks, collect requests and selection results from the lists.
    public interface ListCallback {
        void onItemClicked(CloudMapFileVO file);

        /**
         * collected is 1 when the publish was already collected, else 0.
         */
        void onCollectRequested(int userId, int workId, String label, int collected);

        void onPublishSelected(EDPublish publish);

        void onResultLoaded(FileListState state);

        /**
         * Returns the list type code that the cloud map selection listener passes to setLoadState.
         */
        int getType();
    }
}
