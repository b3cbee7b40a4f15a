/*
 * Shows the saved versions of one mind object, whose path arrives as an intent extra, and lets the
 * user preview, revert or delete one of them. The presenter does the loading, rendering, reverting
 * and deleting, and reports back through the listener callbacks; each callback posts its view
 * changes with runOnUiThread. Tapping a row stores selectedIndex and calls loadPreview. That
 * method either reuses SVG pages cached under tempVersionPath or asks the presenter to render
 * them; either way the pages reach the pager through showPages. The versions list and
 * selectedIndex are shared by the adapter, the dialogs and the callbacks, and every use of the
 * index checks it against the list first.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common.data.AccountUtils;
import app.common.data.event.CopyEvent;
import app.common.data.event.DeleteEvent;
import app.common.data.event.ImportEvent;
import app.common.data.event.LoadEvent;
import app.common.data.event.RenameEvent;
import app.common.data.event.RevertEvent;
import app.common.data.event.SaveEvent;
import app.common.data.event.ShareEvent;
import app.common.data.event.VersionListEvent;
import app.common.data.manager.DataManager;
import app.common.data.model.VersionItem;
import app.common.transfer.callback.ProgressCallback;
import app.common.ui.presenter.ConvertHelper;
import app.common.ui.presenter.ConvertHelperImpl;
import app.common.ui.presenter.VersionEventListener;
import app.common.ui.presenter.VersionOperationListener;
import app.common.ui.presenter.VersionPresenter;
import app.common.ui.presenter.VersionPresenterImpl;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.analytics3.BaseFragment;
import app.common.ui.view.base.TrackingHelper;
import app.common.ui.view.fragment.SvgPageFragment;
import app.ui.dialog.PasswordDialog;
import app.mindmap.layout.ColorUtils;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import com.melnoro.mindmaster.view.custom_view.ExpandableTextView;
import com.melnoro.mindmaster.view.custom_view.LockBottomSheetBehavior;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkVersionActivity extends EDBaseActivity implements View.OnClickListener, VersionOperationListener, VersionEventListener {

    public ConstraintLayout itemContainer;
    public ImageView backButton;
    public ImageView itemBackButton;
    public TextView unlockButton;
    public TextView syncStateView;
    public TextView deleteView;
    public TextView titleView;
    public TextView revertView;
    public TextView lineView;
    public TextView horizontalLineView;
    /**
     * Root of the preview cache, ending in a slash; each version gets a subdirectory named after
     * its file. The whole tree is wiped whenever the list reloads.
     */
    public String tempVersionPath;
    public RecyclerView versionListView;
    public ConstraintLayout workVersionContainer;
    public ConstraintLayout rootContainer;
    public BottomSheetBehavior<ConstraintLayout> bottomSheet;
    public VersionPresenter presenter;
    /**
     * CopyOnWriteArrayList shared by the adapter, the dialogs and the presenter callbacks.
     * Position 0 gets the highest version number in the titles.
     */
    public List<VersionItem> versions;
    public VersionAdapter versionAdapter;
    public String mindObjectPath;
    public FrameLayout revertFrame;
    /**
     * Fragments backing the pager. showPages clears and refills the same list, and PagesAdapter
     * reads it live.
     */
    public List<BaseFragment> pages;
    public PagesAdapter pagerAdapter;
    public NoScrollViewPager pager;
    public FrameLayout previewFrame;
    public TextView pageNumView;
    public SvgPageFragment.OnLoadListener pageLoadListener;
    /**
     * Flipped by every page's onLoaded call; true while the header and action buttons are hidden.
     */
    public boolean showingPages;
    public ConvertHelper convertHelper;
    public ProgressBar loadingProgress;
    /**
     * Index into versions of the row being previewed; -1 means none. Java leaves it at 0 until the
     * first list load resets it.
     */
    public int selectedIndex;
    public ProgressBar revertProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_version);
        backButton = findViewById(R.id.iv_work_version_back);
        itemContainer = findViewById(R.id.constraint_show_item_work_version);
        itemBackButton = findViewById(R.id.iv_item_work_version_back);
        unlockButton = findViewById(R.id.tv_unlock_work_version);
        syncStateView = findViewById(R.id.tv_sync_states);
        deleteView = findViewById(R.id.tv_item_work_version_delete);
        titleView = findViewById(R.id.tv_item_work_version_title);
        revertView = findViewById(R.id.tv_item_work_verison_revert);
        lineView = findViewById(R.id.tv_line);
        horizontalLineView = findViewById(R.id.tv_horizentor_line);
        versionListView = findViewById(R.id.recycleview_work_version_list);
        workVersionContainer = findViewById(R.id.constraint_work_version);
        rootContainer = findViewById(R.id.constraint_root_version);
        revertFrame = findViewById(R.id.frame_revert_version);
        previewFrame = findViewById(R.id.frame_work_version);
        loadingProgress = findViewById(R.id.progressBar_work_version);
        revertProgress = findViewById(R.id.progressBar_revert_version);
        pager = findViewById(R.id.viewpager_svg);
        pageNumView = findViewById(R.id.tv_template_pagenum);

        // Every colour slot gets the same fill colour, so the spinner looks the same whatever its
        // state.
        loadingProgress.setIndeterminateTintList(
                ColorUtils.createColorStateList(
                        getResources().getColor(R.color.fill_color_default),
                        getResources().getColor(R.color.fill_color_default),
                        getResources().getColor(R.color.fill_color_default),
                        getResources().getColor(R.color.fill_color_default)
                )
        );


        revertProgress.setIndeterminateTintList(
                ColorUtils.createColorStateList(
                        getResources().getColor(R.color.fill_color_default),
                        getResources().getColor(R.color.fill_color_default),
                        getResources().getColor(R.color.fill_color_default),
                        getResources().getColor(R.color.fill_color_default)
                )
        );

        backButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        revertView.setOnClickListener(this);
        itemBackButton.setOnClickListener(this);
        // Created before the intent checks so the list exists before any adapter or callback reads
        // it.
        versions = new CopyOnWriteArrayList<>();
        Intent intent = getIntent();
        // Finishing and returning stops all setup below, so the presenter and bottom sheet are
        // never created.
        if(intent == null){
            finish();
            return;
        }

        // The trailing slash lets loadPreview append a version name directly.
        tempVersionPath = FileUtils.getTempDir(AppController.getApplication().getUserDir())+"tempVersionPath/";
        mindObjectPath = intent.getStringExtra(getString(R.string.version_mind_obj));

        versionListView.setLayoutManager(new LinearLayoutManager(this));
        versionAdapter = new VersionAdapter();
        // The adapter is attached before the path check, so the list view has an adapter even on
        // the early-finish path.
        versionListView.setAdapter(versionAdapter);
        if(TextUtils.isEmpty(mindObjectPath)) {
            finish();
            return;
        }
        convertHelper = new ConvertHelperImpl(this);
        presenter = new VersionPresenterImpl(this);
        // The result comes back in onVersionListLoaded, which fills versions and refreshes the
        // adapter.
        presenter.loadVersions(AppController.getApplication().getUserId(), AppController.getApplication().getToken(), mindObjectPath);
        // The sheet starts hidden and is expanded only by loadPreview once a version is chosen.
        initBottomSheet();

        // One-time tip: the pref stays 0 until the user confirms, so dismissing the dialog any
        // other way shows it again next time.
        if(((Integer) PrefsUtils.getDefaultValue(AppController.getApplication().getUserDir(), "show_work_ope_tip", 0)) == 0){
            PasswordDialog fragment = new PasswordDialog();
            fragment.setMessage(getString(R.string.tip_can_save_workversion));
            fragment.setListener(new PasswordDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    PrefsUtils.putDefaultValue(AppController.getApplication().getUserDir(), "show_work_ope_tip", 1);
                }
            });
            fragment.show(getSupportFragmentManager(), "TipWorkOpeFragment");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync label is visible only while isSyncPending returns false; refreshButtons may
        // hide it again for a logged-out user.
        syncStateView.setVisibility(AppController.getApplication().isSyncPending() ? View.GONE : View.VISIBLE);
        refreshButtons();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Leaves 160dp for the controls beside the title; for example, a 1080px-wide screen at
        // density 3 gives 1080 - 480 = 600px.
        titleView.setMaxWidth(screenWidth - DensityUtils.dpToPx(this, 160.0f));
    }

    /**
     * Applies one of three button layouts. Logged out, every action is hidden. A subscriber (pref
     * value 1) sees delete and revert. Any other logged-in user sees revert and unlock but not
     * delete, and a pending subscription convert is started once here. Clearing the flag right
     * after the convert call stops later resumes from starting it again.
     */
    public final void refreshButtons() {
        if(AccountUtils.isLoggedIn()) {
            if(((Integer) PrefsUtils.getDefaultValue(AppController.getApplication().getUserDir(), "subscription", 0)) == 1) {
                deleteView.setVisibility(View.VISIBLE);
                revertView.setVisibility(View.VISIBLE);
                horizontalLineView.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.GONE);
            }else{
                if(AppController.needsSubscriptionSync) {
                    convertHelper.convert(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
                    AppController.needsSubscriptionSync = false;
                }
                deleteView.setVisibility(View.GONE);
                revertView.setVisibility(View.VISIBLE);
                horizontalLineView.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
            }
            // The divider shows for both logged-in layouts.
            lineView.setVisibility(View.VISIBLE);
        }else{
            deleteView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            horizontalLineView.setVisibility(View.GONE);
            revertView.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            syncStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id against each button wired up in onCreate.
        if(v.getId() == backButton.getId()){
            finish();
        }else if(v.getId() == itemBackButton.getId()){
            // Null when onCreate finished early, before initBottomSheet ran.
            if(bottomSheet != null){
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }else if(v.getId() == deleteView.getId()){
            showDeleteDialog();
        }else if(v.getId() == revertView.getId()){
            showRevertDialog();
        }else if(v.getId() == unlockButton.getId()){
            openActivity(this, UnlockActivity.class, null);
        }
    }

    @Override
    public void onBackPressed() {
        // An open sheet is closed first, and that consumes the back press.
        if(bottomSheet != null){
            if(bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN){
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                return;
            }
        }
        // From Lollipop on, the default back handling is used; older versions finish with a fade
        // transition instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            super.onBackPressed();
        }else{
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the preview so the pages and title fit the new configuration. It does nothing
        // when no version is selected, and it re-expands the sheet when one is.
        loadPreview();
    }

    /**
     * Revert is offered to everyone logged in, so the subscription is checked again here. When the
     * pref is missing it reads as 0 and the unlock snackbar is shown instead of the dialog.
     */
    public final void showRevertDialog() {
        if(((Integer) PrefsUtils.getDefaultValue(AppController.getApplication().getUserDir(), "subscription", 0)) == 0){
            // Both the snackbar showing and its action tap are logged as separate tracking events.
            TrackingHelper.logEvent(this, TrackingHelper.EVENT_UNLOCK_TIP_SHOW);
            Snackbar snackbar = Snackbar.make(workVersionContainer, R.string.tip_should_unlock, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
            snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingHelper.logEvent(WorkVersionActivity.this, TrackingHelper.EVENT_UNLOCK_TIP_CLICK);
                    openActivity(WorkVersionActivity.this, UnlockActivity.class, null);
                }
            });
            snackbar.show();
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.tip_convert_version));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is checked again at confirm time because a list reload while the
                // dialog is open resets it to -1. The overlay and the disabled button stay until
                // onRevertResult ends the attempt.
                if(selectedIndex >= 0 && selectedIndex < versions.size()) {
                    revertFrame.setVisibility(View.VISIBLE);
                    revertView.setEnabled(false);
                    presenter.revertVersion(AppController.getApplication().getUserId(), AppController.getApplication().getToken(), versions.get(selectedIndex).getVersionId());
                }
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog creates its buttons only in show(), so the colours are applied after
        // showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                setTextColor(dialog.getContext().getResources().getColor(R.color.fill_color_default));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                setTextColor(dialog.getContext().getResources().getColor(R.color.fill_color_default));
    }

    /**
     * Reached only from the delete button, which refreshButtons shows to subscribers alone, so
     * there is no subscription check here.
     */
    public final void showDeleteDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.tip_delete_cannot_undo));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On a valid selection the app selection is cleared and the sheet hidden before
                // the delete request; the outcome arrives in onDeleteResult. Either branch closes
                // the dialog.
                if(selectedIndex >= 0 && selectedIndex < versions.size()) {
                    AppController.getApplication().clearSelection();
                    if(bottomSheet != null){
                        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                    presenter.deleteVersion(AppController.getApplication().getUserId(), versions.get(selectedIndex).getVersionId());
                    dialog.dismiss();
                }else{
                    dialog.dismiss();
                }
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                setTextColor(dialog.getContext().getResources().getColor(R.color.fill_color_default));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                setTextColor(dialog.getContext().getResources().getColor(R.color.fill_color_default));

    }

    @Override
    public void onSaveResult(SaveEvent event) {
        // Only a successful save that changed something refreshes the buttons, which picks up any
        // new subscription state.
        if(event.isSuccess() && event.isChanged()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshButtons();
                }
            });
        }
    }

    public final void initBottomSheet(){
        // The cast needs the layout to give workVersionContainer a LockBottomSheetBehavior.
        // Hideable must be true for the STATE_HIDDEN used here, by back presses and by delete.
        bottomSheet = BottomSheetBehavior.from(workVersionContainer);
        bottomSheet.setHideable(true);
        bottomSheet.setSkipCollapsed(false);
        ((LockBottomSheetBehavior)bottomSheet).setLocked(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onShareResult(ShareEvent event) {

    }

    @Override
    public void onRenameResult(RenameEvent event) {

    }

    @Override
    public void onDeleteResult(DeleteEvent event) {
        // The row is removed locally and the index reset on the UI thread, while a full reload is
        // requested at once; when it arrives, onVersionListLoaded replaces the list again.
        if(event.isSuccess()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(selectedIndex >= 0 && versions.size() > selectedIndex) {
                        versions.remove(selectedIndex);
                    }
                    versionAdapter.notifyDataSetChanged();
                    selectedIndex = -1;
                }
            });
            presenter.loadVersions(AppController.getApplication().getUserId(), AppController.getApplication().getToken(), mindObjectPath);
        }
    }
    @Override
    public void onCopyResult(CopyEvent event) {

    }

    @Override
    public void onImportResult(ImportEvent event) {

    }

    @Override
    public void onVersionListLoaded(VersionListEvent event) {
        if(event.isSuccess()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A successful reload drops the preview cache, because positions and files can
                    // change. The selection is also reset, so a stale index never points at a
                    // different version.
                    if(versionAdapter != null) {
                        clearTempDir();
                        selectedIndex = -1;
                        versions.clear();
                        versions.addAll(event.getVersions());
                        versionAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onRevertResult(RevertEvent event) {
        // On success the work and version directories are made sure to exist, then the version
        // file is downloaded into the work dir. Completion sets result 1 and closes the screen;
        // failure only hides the overlay and re-enables revert.
        if(event.isSuccess()){
            String userDir = DataManager.getInstance().getStorage().getWorkDir();
            FileUtils.ensureDirectory(userDir);
            FileUtils.ensureDirectory(DataManager.getInstance().getStorage().getVersionDir(AppController.getApplication().getUserDir()));
            presenter.downloadVersion(event.getVersionFile(), userDir, new ProgressCallback() {
                @Override
                public void onProgress(long offset, long length, boolean done, boolean failed, String path, String serial) {
                    if(done){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                revertView.setEnabled(true);
                                setResult(1);
                                finish();
                            }
                        });
                    }
                    if(failed){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(revertFrame != null) {
                                    revertFrame.setVisibility(View.GONE);
                                }
                                revertView.setEnabled(true);
                            }
                        });
                    }
                }
            });
        }else{
            // An unsuccessful revert event is handled like a failed download: the overlay goes and
            // the button works again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(revertFrame != null) {
                        revertFrame.setVisibility(View.GONE);
                    }
                    revertView.setEnabled(true);
                }
            });

        }
    }
    @Override
    public void onLoadResult(LoadEvent event) {

    }

    /**
     * Titles the sheet, then shows the cached pages or renders new ones. The number is
     * versions.size() - selectedIndex, so with 5 versions index 0 reads 5 and index 4 reads 1. The
     * cache folder takes the file name without its extension: "x/y/v2.ext" gives "v2", so
     * previewDir is tempVersionPath + "v2".
     */
    public final void loadPreview() {
        if(selectedIndex >= 0 && selectedIndex < versions.size()) {
            titleView.setText(getString(R.string.tip_first)
                    + (versions.size() - selectedIndex) + getString(R.string.tip_version));
            int indexToName = versions.get(selectedIndex).getFilePath().lastIndexOf(File.separator);
            String name = versions.get(selectedIndex).getFilePath();
            name = name.substring(indexToName + 1);
            int indexToSuffix = name.lastIndexOf(".");
            name = name.substring(0, indexToSuffix);
            String previewDir = tempVersionPath + name;
            boolean shouldRenderPreview = false;
            File previewFile = new File(previewDir);
            // Cached pages are reused only when their count matches the version's page count
            if(previewFile.exists()){
                File[] files = previewFile.listFiles();
                if(files != null && versions.get(selectedIndex).getPageCount() == files.length){
                    shouldRenderPreview = false;
                }else{
                    shouldRenderPreview = true;
                }
            }else{
                // Created so the renderer's output path previewDir/0.svg has a parent folder.
                previewFile.mkdirs();
                shouldRenderPreview = true;
            }

            // Cache hit: the existing files are listed and ordered, then passed to showPages, and
            // the loading frame is hidden at once.
            if(!shouldRenderPreview){
                File[] files = previewFile.listFiles();
                List<String> sortedPath = new ArrayList<>();
                for(int i = 0; i < files.length; ++i) {
                    sortedPath.add(files[i].getAbsolutePath());
                }
                // Same ordering as SortedPathComparator: shorter names first, so ".../9.svg" comes
                // before ".../11.svg".
                Collections.sort(sortedPath, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        if(s1.length() != s2.length()) {
                            return s1.length() - s2.length();
                        }
                        return s1.compareTo(s2);
                    }
                });
                showPages(sortedPath);
                previewFrame.setVisibility(View.GONE);
            }else{
                // The loading frame stays visible until LoadVersionFilesTask hides it through the
                // callback's activity. The render starts at page file 0.svg inside previewDir.
                previewFrame.setVisibility(View.VISIBLE);
                presenter.renderPreview(versions.get(selectedIndex).getFilePath(),
                        versions.get(selectedIndex).getFileKey(),
                        versions.get(selectedIndex).getFileToken(),
                        previewDir + "/" + 0 + ".svg",
                        new VersionRevertCallback(this, previewDir));
            }


            // Both branches expand the sheet, so it opens with the loading frame over it while
            // pages render.
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.VersionViewHolder> {

        @Override
        public void onBindViewHolder(final VersionAdapter.VersionViewHolder holder, final int position) {
            // Numbered from the list size down, so with 3 versions the rows read 3, 2, 1; this
            // matches the sheet title in loadPreview.
            holder.titleView.setText(getString(R.string.tip_first)
                    + (versions.size() - position) + getString(R.string.tip_version));
            holder.timeView.setText(versions.get(position).getTime());
            // Empty descriptions hide the view entirely, so recycled rows never keep an old
            // description.
            if(TextUtil.isEmpty(versions.get(position).getDescription())){
                holder.descriptionView.setVisibility(View.GONE);
            }else{
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(versions.get(position).getDescription());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; notifyDataSetChanged rebinds rows
                    // after any list change.
                    selectedIndex = position;
                    loadPreview();
                }
            });

        }

        @Override
        public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VersionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_work_version, parent, false));
        }

        @Override
        public int getItemCount() {
            return versions.size();
        }

        public class VersionViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView timeView;
            public ExpandableTextView descriptionView;

            public VersionViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_work_version_title);
                timeView = itemView.findViewById(R.id.tv_work_version_time);
                descriptionView = itemView.findViewById(R.id.tv_work_version_description);
            }
        }
    }

    /**
     * Deletes the whole cache tree, then recreates the empty root so loadPreview can create
     * version folders beneath it.
     */
    public final void clearTempDir(){
        File file = new File(tempVersionPath);
        if(file.exists()){
            FileUtils.deleteFile(file);
        }
        new File(tempVersionPath).mkdirs();
    }

    /**
     * Rebuilds the pager from the given paths in their order, one SvgPageFragment per path, and
     * resets it to page 1. The counter reads "1/N" and is hidden when there is at most one page.
     */
    public final synchronized void showPages(List<String> paths){

        // Toggles between the plain page view and the normal layout
        pageLoadListener = new SvgPageFragment.OnLoadListener() {
            @Override
            public void onLoaded() {
                if(!showingPages){
                    titleView.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    itemContainer.setVisibility(View.GONE);
                    itemBackButton.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    horizontalLineView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    revertView.setVisibility(View.GONE);
                    showingPages = true;
                }else{
                    titleView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    itemContainer.setVisibility(View.VISIBLE);
                    itemBackButton.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    refreshButtons();
                    showingPages = false;
                }
            }
        };
        // The same list instance is kept and refilled, because PagesAdapter reads the activity's
        // pages field.
        if(pages == null) {
            pages = new CopyOnWriteArrayList<>();
        }else{
            pages.clear();
        }
        for(int i = 0; i < paths.size(); ++i){
            SvgPageFragment page = new SvgPageFragment();
            page.setOnLoadListener(pageLoadListener);
            page.setSvgPath(paths.get(i));
            pages.add(page);
        }

        // A fresh adapter is set on each call so the pager drops the fragments of the previous
        // version.
        pagerAdapter = new PagesAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pageNumView.setText("1" + "/" + pages.size());
        pageNumView.setVisibility(paths.size() <= 1 ? View.GONE : View.VISIBLE);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based position to a 1-based counter: position 2 of 5 pages shows
                // "3/5".
                pageNumView.setText((position + 1) + "/" + pages.size());
            }
        });
    }

    /**
     * Serves the pre-built fragments from pages instead of creating new ones, and gives every page
     * an empty title.
     */
    public class PagesAdapter extends FragmentStatePagerAdapter {

        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
