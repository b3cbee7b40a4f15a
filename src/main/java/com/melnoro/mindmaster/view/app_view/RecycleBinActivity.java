/*
 * Lists the files in the user's recycle bin, lets the user pick several and restore or delete
 * them, and filters the list by name while a search field is open. FileManager supplies the data:
 * loadFileData asks for the listing, and onListResult, called back on this activity as its
 * FileOperateListener, reverses it into allFiles, which backs the FileAdapter. Long-pressing a row
 * enters select mode, and the restore and delete buttons then copy the chosen rows into
 * selectedFiles and issue one manager call per file. Each result appends a success flag to
 * resultFlags in onDeleteResult or onOperateResult. Once there are as many flags as selected
 * files, the activity reports failures, leaves select mode and reloads. Searching snapshots
 * allFiles into filteredFiles and refills allFiles from that snapshot on every text change.
 */
package com.melnoro.mindmaster.view.app_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.common.data.model.RecycleFile;
import core.common.data.result.FileCopyResult;
import core.common.data.result.FileDeleteResult;
import core.common.data.result.FileEmptyResult;
import core.common.data.result.FileInfoResult;
import app.model.holder.FileListResult;
import core.common.data.result.FileLoadResult;
import core.common.data.result.FileMoveResult;
import core.common.data.result.FileOperateCallback;
import core.common.data.result.FileOperateError;
import core.common.data.result.FileOperateResult;
import core.common.data.result.FileQueryResult;
import core.common.data.result.FileRenameResult;
import core.common.data.result.FileRestoreResult;
import core.common.data.result.FileSearchResult;
import core.common.data.result.FileShareResult;
import core.common.app.file.FileManager;
import core.common.app.file.FileManagerImpl;
import core.common.app.file.FileOperateListener;
import core.common.app.ui.adapter.FileAdapter;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.mindmap.layout.ColorUtils;
import core.common.widget.BottomSheet;
import core.common.widget.BottomSheetBuilder;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * setSelectMode, the select-all click and the restore and delete clicks all dereference
 * fileAdapter, which is first created in onListResult, so they depend on at least one listing
 * having arrived.
 */
public class RecycleBinActivity extends EDBaseActivity implements FileOperateListener, View.OnClickListener {
    public ImageView backButton;
    public RecyclerView recyclerView;
    public TextView tvDelete;

    public ObjectAnimator hideLoadingAnimator;
    public FileManager fileManager;
    public FileAdapter fileAdapter;
    public FrameLayout loadingLayout;
    /**
     * The list the adapter shows, in the reverse of the order the manager returned, and during a
     * search only the matching files. It is cleared and refilled but never reassigned, because the
     * adapter was constructed with this instance and only notifyDataSetChanged follows each
     * change.
     */
    public List<RecycleFile> allFiles;
    /**
     * Snapshot of allFiles in the manager's original order, taken on entering search mode and
     * cleared on each successful load; while it is empty the text watcher does nothing.
     */
    public List<RecycleFile> filteredFiles;

    public DeleteFileFragment deleteFileFragment;
    public ProgressBar loadingProgress;
    /**
     * True while rows can be checked; it decides whether the bottom sheet is shown and which
     * header controls are visible.
     */
    public boolean isSelectMode;
    public BottomSheet bottomSheet;
    public ConstraintLayout operateLayout;
    public LinearLayout restoreLayout, deleteLayout;
    public ImageView restoreIcon, deleteIcon,emptyIcon;
    public TextView tvRestore,emptyText;
    public TextView selectAllText;
    public TextView cancelSelectText;
    public TextView tvTitle;
    public SwipeRefreshLayout swipeRefresh;
    public EditText searchEdit;
    public ImageView searchClearIcon;


    /**
     * Guards the search animations so a repeated tap or clear does not restart them or flip the
     * state twice.
     */
    public boolean isSearching;
    public ValueAnimator searchExpandAnimator;
    public ValueAnimator searchCollapseAnimator;
    /**
     * Expanded width in pixels; after enterSearchMode it holds the screen width minus the back
     * button and 16 dp, and the collapse animation starts from it.
     */
    public int searchStartWidth;
    public int searchStartHeight;

    /**
     * Files captured from the selected positions when a restore or delete starts; its size is the
     * number of results the callbacks wait for.
     */
    public List<RecycleFile> selectedFiles;
    public ItemLongClickListener itemLongClickListener;
    /**
     * One success flag per finished file operation, in arrival order; its size is compared with
     * selectedFiles.size() to detect completion, and its false entries are counted as failures.
     */
    public List<Boolean> resultFlags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);

        tvTitle = (TextView) findViewById(R.id.tv_recycle_bin_title);
        searchEdit=(EditText)findViewById(R.id.et_recycle_bin_search);
        searchClearIcon=(ImageView)findViewById(R.id.iv_recycle_bin_search_clear);

        // The field starts unfocusable so a tap reaches onClick and opens search mode instead of
        // raising the keyboard at once; enterSearchMode makes it focusable.
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        searchEdit.setOnClickListener(this);
        searchEdit.setBackgroundColor(Color.WHITE);
        searchClearIcon.setOnClickListener(this);

        float d=DensityUtils.getDensity(this);
        Drawable searchDraw=getResources().getDrawable(R.drawable.icon_search);
        // Bounds in dp as left, top, right, bottom, scaled by density: at density 2 the icon gets
        // (16, 0, 56, 40), a 20 dp square placed 8 dp from the left. setCompoundDrawables draws
        // nothing useful without explicit bounds, unlike its WithIntrinsicBounds variant.
        int[] ints={8,0,28,20};
        searchDraw.setBounds((int)(ints[0]*d),(int)(ints[1]),(int)(ints[2]*d),(int)(ints[3]*d));
        searchEdit.setCompoundDrawables(searchDraw,null,null,null);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With no snapshot there is nothing to filter from, so typing outside search mode,
                // or the setText("") in exitSearchMode right after a load, leaves allFiles
                // untouched.
                if (filteredFiles == null || filteredFiles.size() <= 0) {
                    return;
                }
                allFiles.clear();
                // Empty text restores the whole snapshot; otherwise a file is kept when its name
                // contains the text as a case-sensitive substring. For example, "plan" keeps
                // "project plan" but not "Plan A".
                if (TextUtils.isEmpty(editable)) {
                    allFiles.addAll(filteredFiles);
                } else {
                    for (int i = 0; i < filteredFiles.size(); i++) {
                        if (filteredFiles.get(i).getName().contains(editable)) {
                            allFiles.add(filteredFiles.get(i));
                        }
                    }
                }
                // The snapshot is in manager order, so reversing the matches restores the order
                // allFiles normally shows.
                Collections.reverse(allFiles);
                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });

        // Shared by both animators: each frame writes the animated int as the field's width in
        // pixels and requests a new layout.
        final ValueAnimator.AnimatorUpdateListener animatorUpdateListener=animation -> {
            int w=(Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams=searchEdit.getLayoutParams();
            layoutParams.width=w;
            searchEdit.requestLayout();
        };

        // The views are not laid out yet in onCreate, so both values read 0. Both are
        // recomputed in enterSearchMode, and the height is used as the collapsed width.
        searchStartWidth=tvTitle.getWidth();
        searchStartHeight=searchEdit.getHeight();
        // Both animators receive their int range just before they start, in enterSearchMode and
        // exitSearchMode.
        searchExpandAnimator=new ValueAnimator();
        searchExpandAnimator.setInterpolator(new LinearInterpolator());
        searchExpandAnimator.setDuration(150);
        searchExpandAnimator.addUpdateListener(animatorUpdateListener);

        searchCollapseAnimator=new ValueAnimator();
        searchCollapseAnimator.setInterpolator(new LinearInterpolator());
        searchCollapseAnimator.setDuration(150);
        searchCollapseAnimator.addUpdateListener(animatorUpdateListener);

        backButton = (ImageView) findViewById(R.id.iv_recycle_bin_back);

        cancelSelectText = (TextView) findViewById(R.id.tv_recycle_bin_select_cancel);

        selectAllText = (TextView) findViewById(R.id.tv_recycle_bin_all);
        selectAllText.setText(getString(R.string.all_select));

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_recycle_bin);
        swipeRefresh.setColorSchemeResources(R.color.fill_color_default);

        recyclerView = (RecyclerView) findViewById(R.id.recycleview_recycle_bin_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        operateLayout = (ConstraintLayout) findViewById(R.id.constraint_recycle_bin_ope);
        restoreLayout = (LinearLayout) findViewById(R.id.ll_recycle_bin_restore);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_recycle_bin_delete);
        restoreIcon = (ImageView) findViewById(R.id.iv_recycle_bin_restore);
        deleteIcon = (ImageView) findViewById(R.id.iv_recycle_bin_delete);
        tvRestore = (TextView) findViewById(R.id.tv_recycle_bin_restore);
        emptyIcon=(ImageView)findViewById(R.id.iv_recyclebin_no);
        emptyText=(TextView)findViewById(R.id.tv_recyclebin_no);
        tvDelete = (TextView) findViewById(R.id.tv_recycle_bin_delete);

        loadingLayout = (FrameLayout) findViewById(R.id.framelayout_recyclebin_loading);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_recyclebin);

        // All four states get the same color, so the spinner looks the same whatever its state.
        ColorStateList csl = ColorUtils.createColorStateList(getResources().getColor(R.color.fill_color_default)
                , getResources().getColor(R.color.fill_color_default)
                , getResources().getColor(R.color.fill_color_default)
                , getResources().getColor(R.color.fill_color_default));
        loadingProgress.setIndeterminateTintList(csl);


        // Created before the first loadFileData so that onListResult always has lists to fill.
        allFiles = new ArrayList<>();
        filteredFiles = new ArrayList<>();

        fileManager = new FileManagerImpl(this);//必须在loadFileData()方法之前调用

        restoreLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelSelectText.setOnClickListener(this);

        setStatusBarColor(getResources().getColor(R.color.white),true);

        // Select mode is refused while there is no network; the file argument is unused and only
        // the row position is passed on through setSelectMode to the adapter.
        itemLongClickListener = new ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecycleFile file, int position) {
                if (!isNetworkAvailable()) {
                    return;
                }
                setSelectMode(true, position);
            }
        };

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network no reload is requested.
                if (!isNetworkAvailable()) {
                    return;
                }
                loadFileData();
            }
        });

        // First load of the listing; when onListResult answers it builds the adapter and hides the
        // overlay.
        loadFileData();

        initHideLoadingAnimator();

        // The bar holding the restore and delete buttons becomes a bottom sheet that starts hidden
        // and is shown only in select mode; its slide and state callbacks do nothing.
        BottomSheetBuilder builder = new BottomSheetBuilder(operateLayout);
        class SheetCallback implements BottomSheet.BottomSheetCallback.OnSlideListener, BottomSheet.BottomSheetCallback.OnStateListener {
            @Override
            public void onStateChanged(int i) {

            }

            @Override
            public void onSlide(float v) {

            }
        }
        builder.setCallback(new SheetCallback());
        builder.setPeekHeight(120);
        builder.setMinHeight(80);
        builder.setDraggable(true);
        builder.setState(BottomSheet.BottomSheetState.HIDDEN);
        bottomSheet = builder.build();

        // The overlay stays up until a listing result calls hideLoading.
        showLoading();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // hideSoftKeyboard returns early by itself if the field is no longer attached to a window.
        hideSoftKeyboard();

        itemLongClickListener=null;

        // The delete progress dialog is dismissed and released so it does not outlive the
        // activity.
        if (deleteFileFragment != null) {
            deleteFileFragment.dismiss();
            deleteFileFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the manager to list the current user's recycle folder; the answer comes back through
     * onListResult, which posts its work to the UI thread.
     */
    public final void loadFileData() {
        fileManager.loadFiles(AppController.getApplication().getRecyclePath(), AppController.getApplication().getUserKey());
    }

    /**
     * Leaving select mode also clears the restore and delete highlights through
     * updateTabSelection(-1), and hide is called only if the sheet is showing.
     */
    public final void updateBottomSheet() {
        if (isSelectMode) {
            bottomSheet.show();
        } else {
            updateTabSelection(-1);
            if (bottomSheet.isShowing()) {
                bottomSheet.hide();
            }
        }
    }

    /**
     * Below KitKat no animator is built. Otherwise it fades the overlay to transparent over 150
     * ms, then sets it GONE and restores full opacity, so a later showLoading, which only changes
     * visibility, shows it opaque again.
     */
    public final void initHideLoadingAnimator() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        hideLoadingAnimator = ObjectAnimator.ofFloat(loadingLayout, View.ALPHA, 0.0F);
        hideLoadingAnimator.setDuration(150);
        hideLoadingAnimator.setInterpolator(new AccelerateInterpolator());
        hideLoadingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loadingLayout.setVisibility(View.GONE);
                loadingLayout.setAlpha(1);
            }
        });
    }

    /**
     * Returns while the views are not yet bound; otherwise hiding always goes through the fade
     * animator.
     */
    public final void hideLoading() {
        if (loadingProgress==null){
            return;
        }

        hideLoadingAnimator.start();
    }

    /**
     * Shows both the spinner and its overlay; it runs on the first load and when a restore starts,
     * while deletes show a progress dialog instead.
     */
    public final void showLoading() {
        if (loadingProgress==null){
            return;
        }
        loadingProgress.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is told first, then the flag and the views change. In select mode the search
     * field and back button are hidden and the cancel and select-all texts are shown; leaving the
     * mode closes the keyboard and the sheet.
     */
    public void setSelectMode(boolean isSelectMode, int position) {
        fileAdapter.setSelectMode(isSelectMode, position);
        this.isSelectMode = isSelectMode;

        if (searchEdit != null) {
            searchEdit.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
            if (!isSelectMode) {
                hideSoftKeyboard();
            }
        }

        updateBottomSheet();

        if (isSelectMode) {
            backButton.setVisibility(View.GONE);
            cancelSelectText.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            cancelSelectText.setVisibility(View.GONE);
            selectAllText.setVisibility(View.GONE);
        }
    }

    /**
     * 0 highlights restore, 1 highlights delete, and any other value, such as -1, clears both.
     */
    public final void updateTabSelection(int position) {
        switch (position) {
            case 0:
                restoreIcon.setSelected(true);
                deleteIcon.setSelected(false);
                tvRestore.setTextColor(getResources().getColor(R.color.fill_color_default));
                tvDelete.setTextColor(getResources().getColor(R.color.text_color_default));
                break;
            case 1:
                restoreIcon.setSelected(false);
                deleteIcon.setSelected(true);
                tvRestore.setTextColor(getResources().getColor(R.color.text_color_default));
                tvDelete.setTextColor(getResources().getColor(R.color.fill_color_default));
                break;
            default:
                restoreIcon.setSelected(false);
                deleteIcon.setSelected(false);
                tvRestore.setTextColor(getResources().getColor(R.color.text_color_default));
                tvDelete.setTextColor(getResources().getColor(R.color.text_color_default));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each of the seven views registered with this listener in onCreate is matched by its id.
        if (view.getId() == selectAllText.getId()) {
            fileAdapter.selectAll();
        } else if (view.getId() == backButton.getId()) {
            hideSoftKeyboard();
            finish();
        } else if (view.getId() == cancelSelectText.getId()) {
            setSelectMode(false, -1);
        } else if (view.getId() == restoreLayout.getId()) {
            if (!isNetworkAvailable()) {
                return;
            }

            // The restore highlight is set even when nothing is selected, before the empty check
            // returns.
            updateTabSelection(0);
            List<Integer> positions = fileAdapter.getSelectedPositions();
            if (positions.size() <= 0) {
                return;
            }

            // Both lists are reset before any manager call, since this batch's results are counted
            // against them; they are also created here on first use.
            clearResultFlags();
            clearSelectedFiles();

            showLoading();

            // Positions at or past the end of allFiles are skipped, so selectedFiles can be
            // shorter than positions, and completion is measured against selectedFiles. For
            // example, positions [0, 5] with 3 files yield one selected file and one expected
            // result.
            for (int i = 0; i < positions.size(); i++) {
                if (positions.get(i) < allFiles.size()) {
                    selectedFiles.add(allFiles.get(positions.get(i)));
                }
            }

            // One restore call per file with its path and id; completion is tracked by the result
            // callbacks.
            for (int j = 0; j < selectedFiles.size(); j++) {
                fileManager.restoreFile(selectedFiles.get(j).getPath(), selectedFiles.get(j).getId());
            }

        } else if (view.getId() == deleteLayout.getId()) {
            if (!isNetworkAvailable()) {
                return;
            }

            updateTabSelection(1);
            List<Integer> positions = fileAdapter.getSelectedPositions();
            if (positions.size() <= 0) {
                return;
            }


            clearResultFlags();
            clearSelectedFiles();


            for (int i = 0; i < positions.size(); i++) {
                if (positions.get(i) < allFiles.size()) {
                    selectedFiles.add(allFiles.get(positions.get(i)));
                }
            }

            // The dialog starts at "0/N" for N files and onOperateResult advances it. It is shown
            // before the delete calls are issued so that early results have a dialog to update.
            deleteFileFragment = new DeleteFileFragment("0/" + selectedFiles.size());
            deleteFileFragment.show(getSupportFragmentManager(), "deleteFileFragment");
            for (int j = 0; j < selectedFiles.size(); j++) {
                fileManager.deleteFile(selectedFiles.get(j).getPath(), selectedFiles.get(j).getId());
            }
        } else if (view.getId()==searchEdit.getId()){
            // Taps while already searching are ignored.
            if (isSearching){
               return;
            }
            enterSearchMode();
        } else if (view.getId()==searchClearIcon.getId()){
            exitSearchMode();
        }
    }

    /**
     * The clear icon, focus and background are set on every call. The expand animation and the
     * snapshot happen only when search is not already active and no expand is running. A running
     * collapse is cancelled so the two animators do not both write the width.
     */
    public void enterSearchMode(){
        if (recyclerView!=null){
            recyclerView.setEnabled(false);
        }

        if (searchClearIcon==null || searchEdit==null){
            return;
        }
        searchClearIcon.setVisibility(View.VISIBLE);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.setBackgroundResource(R.drawable.bg_search_focusable);



        if (isSearching){
            return;
        }

        if (searchExpandAnimator.isStarted()){
            return;
        }

        if (searchCollapseAnimator.isStarted()){
            searchCollapseAnimator.cancel();
        }

        tvTitle.setVisibility(View.GONE);

        // Target width is the screen width minus the back button and 16 dp. On a 1080 px screen
        // with a 144 px button at density 3 this is 1080 − 144 − 48 = 888 px, reached from a start
        // value equal to the field's height.
        searchStartWidth= ScreenUtils.getScreenWidth(RecycleBinActivity.this) - backButton.getWidth()- DensityUtils.dpToPx(RecycleBinActivity.this,16.0F);
        searchStartHeight=searchEdit.getHeight();
        searchExpandAnimator.setIntValues(searchStartHeight, searchStartWidth);
        searchExpandAnimator.start();
        isSearching=true;

        // Snapshot of the current list in load order, which the text watcher filters from and
        // reverses back to display order.
        filteredFiles.clear();
        filteredFiles.addAll(allFiles);
        Collections.reverse(filteredFiles);
        // The keyboard is requested only after the field is visible and focused, since
        // showSoftInput acts on the focused view.
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        showSoftKeyboard();
    }

    /**
     * The views are reset on every call, but the collapse and the isSearching change happen only
     * if search was active and no collapse is running. Clearing the text fires the watcher, which
     * restores the full snapshot into allFiles when one exists.
     */
    public void exitSearchMode(){
        if (recyclerView!=null){
            recyclerView.setEnabled(true);
        }

        if (searchClearIcon==null || searchEdit==null){
            return;
        }

        searchClearIcon.setVisibility(View.GONE);
        searchEdit.setText("");
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        tvTitle.setVisibility(View.VISIBLE);
        searchEdit.setBackgroundColor(Color.WHITE);

        if (!isSearching){
            return;
        }

        if (searchCollapseAnimator.isStarted()){
            return;
        }

        if (searchExpandAnimator.isStarted()){
            searchExpandAnimator.cancel();
        }
        // Shrinks from the width computed in enterSearchMode back to the field height stored at
        // the same time.
        searchCollapseAnimator.setIntValues(searchStartWidth,searchStartHeight);
        searchCollapseAnimator.start();
        isSearching=false;


        hideSoftKeyboard();
    }

    public void showSoftKeyboard(){
        if (searchEdit==null){
            return;
        }

        InputMethodManager systemService=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (systemService!=null){
            systemService.showSoftInput(searchEdit,0);
        }
    }

    @Override
    public void hideSoftKeyboard(){
        if (searchEdit==null){
            return;
        }

        // A view not attached to a window has no token, so there is no keyboard to hide for it.
        IBinder windowToken=searchEdit.getWindowToken();
        if (windowToken==null){
            return;
        }

        InputMethodManager systemService=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (systemService!=null){
            systemService.hideSoftInputFromWindow(windowToken,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onMoveResult(FileMoveResult result) {

    }

    @Override
    public void onRestoreResult(FileRestoreResult result) {

    }

    @Override
    public void onRenameResult(FileRenameResult result) {

    }

    @Override
    public void onCopyResult(FileCopyResult result) {

    }

    /**
     * The success runnable is chosen only for a non-null result that reports success; anything
     * else, including null, takes the failure runnable. Both run on the UI thread and end by
     * hiding the loading overlay.
     */
    @Override
    public void onListResult(FileListResult result) {
        runOnUiThread(result != null && result.isSuccess() ? new Runnable() {
            @Override
            public void run() {
                // The snapshot is cleared before exitSearchMode so that its setText("") leaves the
                // new list alone instead of overwriting it with the stale snapshot.
                filteredFiles.clear();
                allFiles.clear();
                allFiles.addAll(result.getFiles());
                // Reversed so that the manager's last entry is shown first.
                Collections.reverse(allFiles);

                exitSearchMode();

                if (allFiles.size()>0){
                    emptyIcon.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                }else{
                    emptyIcon.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }

                // The adapter is built on the first answer with allFiles, and later loads only
                // notify it.
                if (fileAdapter == null) {
                    fileAdapter = new FileAdapter(allFiles, itemLongClickListener);
                    recyclerView.setAdapter(fileAdapter);
                } else {
                    fileAdapter.notifyDataSetChanged();
                }
                swipeRefresh.setRefreshing(false);
                hideLoading();
            }
        } : new Runnable() {
            @Override
            public void run() {
                // On failure allFiles keeps its previous contents and the empty-state views are
                // shown. The error dialog appears only when a non-null result reports an error.
                exitSearchMode();

                if (result != null && result.isError()) {
                    showErrorDialog();
                }

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                if (emptyIcon!=null){
                    emptyIcon.setVisibility(View.VISIBLE);
                }

                if (emptyText!=null){
                    emptyText.setVisibility(View.VISIBLE);
                }

                if (fileAdapter == null) {
                    fileAdapter = new FileAdapter(allFiles, itemLongClickListener);
                    recyclerView.setAdapter(fileAdapter);
                } else {
                    fileAdapter.notifyDataSetChanged();
                }
                hideLoading();
            }
        });
    }

    @Override
    public void onQueryResult(FileQueryResult result) {

    }

    /**
     * One flag per non-null result; null results are dropped and never count toward completion.
     * When the count reaches the number of selected files, the summary runs on the UI thread: a
     * failure toast, leaving select mode, a reload, and setting the application's dataLoaded flag.
     */
    @Override
    public void onDeleteResult(FileDeleteResult result) {
        if (result == null) {
            return;
        }
        AppController.getApplication().resetState();

        resultFlags.add(result.isSuccess());
        // Only the result that makes the two counts equal triggers the summary; any result after
        // that leaves them unequal and triggers nothing.
        if (resultFlags.size() == selectedFiles.size()) {
            RecycleBinActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int failNum = 0;
                    //首先判断有多少个操作失败了
                    for (int i = 0; i < resultFlags.size(); i++) {
                        if (!resultFlags.get(i)) {
                            failNum++;
                        }
                    }

                    if (failNum != 0) {
                        // The toast shows the failure count directly followed by the tip string,
                        // for example 2 failures give "2" plus that text.
                        showToast(failNum + getString(R.string.tip_num_file_ope_fail));
                    }

                    setSelectMode(false, -1);
                    loadFileData();

                    hideLoading();
                    AppController.getApplication().dataLoaded = true;
                }
            });
        }
    }

    @Override
    public void onFileOperateError(FileOperateError errorResult) {

    }

    @Override
    public void onSearchResult(FileSearchResult result) {

    }

    @Override
    public void onEmptyResult(FileEmptyResult result) {

    }

    @Override
    public void onShareResult(FileShareResult result) {

    }

    /**
     * resetState runs even for a null result, unlike in onDeleteResult. Every non-null result adds
     * a flag and advances the delete dialog.
     */
    @Override
    public void onOperateResult(FileOperateResult result) {
        AppController.getApplication().resetState();

        if (result == null) {
            return;
        }
        resultFlags.add(result.isSuccess());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deleteFileFragment != null) {
                    deleteFileFragment.updateNumText(resultFlags.size() + "/" + selectedFiles.size());
                    // The percentage is computed as a float and then truncated: 3 of 4 gives 75,
                    // and 1 of 3 gives 33.33, shown as 33.
                    deleteFileFragment.updateProgress(((int) (resultFlags.size() * 100f / selectedFiles.size())));
                }
            }
        });

        // On the final result the manager is asked to refresh the recycle folder. The UI thread
        // then closes the dialog, reports failures, leaves select mode and reloads the list.
        if (resultFlags.size() == selectedFiles.size()) {
            fileManager.refreshFiles(AppController.getApplication().getRecyclePath(), AppController.getApplication().getUserKey(), null);

            RecycleBinActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deleteFileFragment != null) {
                        deleteFileFragment.dismiss();
                    }

                    int failNum = 0;
                    //首先判断有多少个删除失败了
                    for (int i = 0; i < resultFlags.size(); i++) {
                        if (!resultFlags.get(i)) {
                            failNum++;
                        }
                    }

                    if (failNum != 0) {
                        showToast(failNum + getString(R.string.tip_num_file_ope_fail));
                    }

                    setSelectMode(false, -1);
                    loadFileData();

                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onLoadResult(FileLoadResult result) {

    }

    @Override
    public void onInfoResult(FileInfoResult result) {

    }

    @Override
    public void onOperateCallback(FileOperateCallback callback) {

    }

    /**
     * Creates the list on first use and otherwise empties it, so callers always get an empty,
     * non-null list.
     */
    public void clearResultFlags() {
        if (resultFlags == null) {
            resultFlags = new ArrayList<Boolean>();
        } else {
            resultFlags.clear();
        }
    }

    public void clearSelectedFiles() {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        } else {
            selectedFiles.clear();
        }
    }

    /**
     * Handed to FileAdapter together with allFiles; the activity's implementation uses only the
     * position.
     */
    public interface ItemLongClickListener {
        void onItemLongClick(RecycleFile file, int position);
    }

    @Override
    public void onBackPressed() {
        // Back first closes search, so only a press outside search mode reaches the default
        // handling.
        if (isSearching){
            exitSearchMode();
        }else{
            super.onBackPressed();
        }
    }
}
