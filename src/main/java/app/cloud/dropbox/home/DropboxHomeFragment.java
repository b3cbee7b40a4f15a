/*
 * Runs the Dropbox tab of the cloud file screen: a one-page ViewPager2 that holds a
 * CloudFileListFragment, a popup with sort and account controls, and a bottom sheet that hosts the
 * file-operation fragment while a selection is active. Login state is kept in the "dropbox-sample"
 * preferences (access-token, user-id), in the default-preferences account id and in the static
 * fields of ApiClientHolder. onResume, onPermissionsResult and the popup's account row reach that
 * state through requestDropboxLogin, onLoginComplete and syncDropboxAccount. The observers set up
 * in initPresenter write to binding, sidebarBinding and bottomSheet, so initViews must have run
 * before any value reaches them. Opened files go through OpenFileContract, whose parseResult
 * returns the edited file at once and checks it for a pending download on a worker thread.
 */
package app.cloud.dropbox.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.file.file_search.SearchFileActivity;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.back_pressed.EDBackPressedDispatcher;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.download.DownloadRecord;
import app.sector.geom.ScreenScale;
import app.analytics.Analytics;
import app.executor.ThreadPools;
import app.ui.binding.DropboxFileFragmentBinding;
import app.ui.binding.SortPopupBinding;
import app.cloud.file.CloudFileResult;
import app.cloud.file.FileListViewModel;
import app.cloud.file.FileSortHelper;
import app.cloud.importer.session.DropboxAccountSession.AccountState;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ui.dialog.PasswordDialog;
import app.convert.dialog.CloudFileFragment;
import app.convert.dialog.FileOpeViewModel;
import app.convert.dialog.LayoutModes;
import app.cloud.home.CreateDocDialog;
import app.cloud.file.rename.CloudFileListFragment;
import app.cloud.file.rename.CloudFileMoveDialog;
import app.cloud.file.rename.CloudFileViewModel;
import app.home.tabs.ActivityViewModel;
import app.home.tabs.MainLaunchConfig;
import account.password.ui.UserSession;
import app.ui.decor.PopupHelper;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import app.util.TokenUtils;
import com.dropbox.core.android.Auth;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DropboxHomeFragment extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener, BackPressHost {

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, before it can reach STARTED, as the Activity Result API requires. The callback
     * is empty; all work after the viewer returns happens inside OpenFileContract.parseResult.
     */
    public ActivityResultLauncher<CloudFileViewModel.FileEvent> cloudFileLauncher = registerForActivityResult(new OpenFileContract(), new ActivityResultCallback<CloudMapFileVO>() {
        @Override
        public void onActivityResult(CloudMapFileVO cloudMapFileVO) {

        }
    });
    /**
     * All three view models are set in initPresenter and scoped to this fragment through
     * ViewModelProvider(this), so they live as long as this fragment does.
     */
    public CloudViewModel dropboxViewModel;
    public FileListViewModel fileViewModel;
    public ActivityViewModel mapFileViewModel;

    /**
     * Inflated in onCreateView and read by nearly every method, so those methods may only run once
     * the view exists.
     */
    public DropboxFileFragmentBinding binding;

    /**
     * Rebuilt for each encrypted file that is opened; it holds the password prompt for the latest
     * such file.
     */
    public PasswordDialog tipDialog;
    /**
     * Created in initViews and added to frameFileOpe under the tag "tabletFileOpeFragment" the
     * first time a selection becomes active; later activations only show it again, and onDestroy
     * removes it.
     */
    public CloudFileFragment tabletOperationFragment;

    /**
     * The only page of the pager. It is found again by its title "dropbox_file_list" in the
     * activity's fragment manager by setupFileListPager and setUserVisible.
     */
    public CloudFileListFragment dropboxFileListFragment;
    /**
     * Content of the sort/account popup, inflated once by setupSidebar; it stays null until then,
     * and resetLoginView and the account observer depend on it.
     */
    public SortPopupBinding sidebarBinding;
    /**
     * Non-null only while the move dialog opened by the clear event is showing; the observer uses
     * it to avoid showing a second dialog.
     */
    public CloudFileMoveDialog copyFileDialog;
    public BottomSheetBehavior<ConstraintLayout> bottomSheet;
    /**
     * Pager position from the last onPageSelected call (0 before any), read when choosing toolbar
     * and select-all visibility.
     */
    public int currentPage;
    /**
     * Exposed through getBackPressedDispatcher so that nested hosts can add their own back
     * callbacks here.
     */
    public final EDBackPressedDispatcher backPressedDispatcher = new EDBackPressedDispatcher(this);

    public PopupHelper sortPopup;
    /**
     * Set when the popup is shown and cleared by the popup's dismiss listener, so onClick can skip
     * opening it a second time.
     */
    public boolean sortPopupShowing;
    /**
     * True selects time ordering (loaded from FileSortHelper.isSortByTime and stored as
     * "file_sort_type"), false selects name ordering; sortByTime and sortByName hold each key's
     * toggle and drive the selected state of its arrow icon.
     */
    public boolean sortByType;
    public boolean sortByName;
    public boolean sortByTime;
    /**
     * Result of the latest permission check; syncDropboxAccount does nothing while it is false.
     */
    public boolean hasPermission = false;

    @Override
    public void onPermissionsResult(String tag, boolean isPass, List<String> showTips, List<String> denyTips) {
        // A denied result changes nothing, and hasPermission keeps the false value from the check
        // that led here.
        if (!isPass) {
            return;
        }
        onLoginComplete();
    }

    /**
     * Puts the account row back to its logged-out icon and label and resets the list data. Needs
     * sidebarBinding, so setupSidebar must have run first.
     */
    public final void resetLoginView() {
        sidebarBinding.ivAccount.setImageResource(R.drawable.vector_sidebar_dropbox);
        sidebarBinding.popupAccount.setText(AppController.getLocalizedString(R.string.login));
        fileViewModel.dataModel.reset();
    }

    /**
     * Confirming signs the account out through clearAccount; cancelling leaves everything as it
     * is.
     */
    public final void showLogoutDialog() {
        PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
        tipDetermineFragment.setTitleText(AppController.getLocalizedString(R.string.tip_exit_dropbox_account));
        tipDetermineFragment.setConfirmText(AppController.getLocalizedString(R.string.confirm));
        tipDetermineFragment.setCancelText(AppController.getLocalizedString(R.string.cancel));
        tipDetermineFragment.show(getChildFragmentManager(), "tipDetermineFragment");
        tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                clearAccount();
            }
        });
    }

    /**
     * The keys are blanked rather than removed, and isLoggedIn treats an empty string like a
     * missing one, so the login check fails afterwards even though "dropbox_account_id" is left in
     * place. Setting initialized to true after reset makes syncDropboxAccount ignore an Auth token
     * equal to ApiClientHolder.appId, and makes requestDropboxLogin start the OAuth flow on its
     * next call.
     */
    public final void clearAccount() {
        SharedPreferences prefs = getContext().getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.edit().putString("access-token", "").apply();
            prefs.edit().putString("user-id", "").apply();
        }
        resetLoginView();
        ApiClientHolder.reset();
        ApiClientHolder.initialized = true;
        sortPopup.dismissPopup();
    }

    /**
     * Both values must be non-empty: for example, a stored token with an empty
     * "dropbox_account_id" still returns false. The token and the account id come from two
     * different preference files.
     */
    public boolean isLoggedIn() {
        SharedPreferences prefs = getContext().getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        String accessToken =  prefs.getString("access-token", null);
        String accountId = (String) PrefsUtils.getDefaultValue(getContext(), "dropbox_account_id", "");
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(accountId);
    }

    /**
     * Clears the initialized flag and builds the client from the token, then empties the
     * view-model cache before asking the list to reload, so the reload comes after the client
     * change and the cache clear.
     */
    public final void onLoginSuccess(String accessToken) {
        ApiClientHolder.initialized = false;
        ApiClientHolder.init(accessToken);
        dropboxViewModel.clearCache();
        fileViewModel.dataModel.refresh();
    }

    /**
     * Sizes the sheet container to the 150 dimension by full screen width, then hides the sheet
     * and turns off dragging, so only the selection observer opens and closes it.
     */
    public final void setupBottomSheet() {
        binding.constraintFileOpe.setBackgroundColor(Color.TRANSPARENT);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.width_size_default_150);
            layoutParams.width = ScreenUtils.getScreenWidth(getContext());
        }
        bottomSheet = BottomSheetBehavior.from(binding.constraintFileOpe);
        bottomSheet.setDraggable(false);
        bottomSheet.setPeekHeight((int) getResources().getDimension(R.dimen.width_size_default_150));
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Reports 0 to match the hidden starting state; the callback below then reports the
        // sheet's pixel height on expand and 0 on hide, which lets other views offset by the space
        // the sheet takes.
        mapFileViewModel.updateTabPosition(0);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    int height = binding.constraintFileOpe.getHeight();
                    mapFileViewModel.updateTabPosition(height);
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mapFileViewModel.updateTabPosition(0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Runs its body only once, because showSortPopup calls it every time. The popup is 140 by 290
     * density units, so at a density of 2.0 it measures 280 by 580 pixels.
     */
    public final void setupSidebar() {
        if (sidebarBinding == null) {
            sidebarBinding = SortPopupBinding.inflate(LayoutInflater.from(getContext()), binding.constraintContent, false);
            PopupHelper.Builder builder = new PopupHelper.Builder(getContext());
            builder.setSize((int) (140 * ScreenScale.getDensity()), (int) (290 * ScreenScale.getDensity()));
            builder.setContentView(sidebarBinding.getRoot());
            builder.setFocusable(true);
            builder.setClippingEnabled(true);
            builder.setOutsideTouchable(true);
            builder.setIgnoreCheekPress(true);
            builder.setOnDismissListener(this::resetSortPopupShowing);
            sortPopup = builder.build();
            // Tapping time while name ordering is active switches to time with its toggle set to
            // true; tapping again only flips the toggle. For example, from name ordering: first
            // tap gives type true and time true, second tap gives time false. Both values are
            // saved before the icons are redrawn.
            sidebarBinding.viewSortTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sidebarBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
                    sidebarBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.text_color_default));
                    sidebarBinding.popupSortName.setCompoundDrawables(null, null, null, null);
                    if (!sortByType) {
                        sortByType = true;
                        sortByTime = true;
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "file_sort_type", true);
                    } else {
                        sortByTime = !sortByTime;
                    }
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "file_sort_by_time", sortByTime);
                    // The same redraw as in showSortPopup: only the active key's arrow is visible,
                    // and it shows that key's toggle as its selected state.
                    sidebarBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    sidebarBinding.ivSortTime.setSelected(sortByTime);
                    sidebarBinding.tvLineSort.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));
                    sidebarBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE: View.VISIBLE);
                    sidebarBinding.ivSortName.setSelected(sortByName);
                    sidebarBinding.popupSortName.setTextColor(AppController.getColorCompat(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    // Time ordering is posted on the refresh event, while name ordering below goes
                    // out on the loading event.
                    mapFileViewModel.cardState.getRefreshEvent().setValue(sortByTime);
                }
            });
            // Mirror of the time handler: the first tap switches to name ordering with its toggle
            // true, later taps flip sortByName.
            sidebarBinding.viewSortName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sidebarBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
                    sidebarBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.text_color_default));
                    sidebarBinding.popupSortName.setCompoundDrawables(null, null, null, null);
                    if (sortByType) {
                        sortByType = false;
                        sortByName = true;
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "file_sort_type", false);
                    } else {
                        sortByName = !sortByName;
                    }
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "file_sort_by_name", sortByName);
                    sidebarBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    sidebarBinding.ivSortTime.setSelected(sortByTime);
                    sidebarBinding.tvLineSort.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));
                    sidebarBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE: View.VISIBLE);
                    sidebarBinding.ivSortName.setSelected(sortByName);
                    sidebarBinding.popupSortName.setTextColor(AppController.getColorCompat(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    mapFileViewModel.cardState.getLoadingEvent().setValue(sortByName);
                }
            });
            // One row handles both actions: a confirmation to log out when signed in, otherwise
            // the login flow.
            sidebarBinding.viewAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoggedIn()) {
                        showLogoutDialog();
                    } else {
                        requestDropboxLogin();
                    }
                }
            });
        }
    }

    /**
     * Looks for a list fragment left in the activity's fragment manager under the title
     * "dropbox_file_list", as after a recreation, and removes it before making a fresh one.
     * commitAllowingStateLoss lets the removal go through even if the activity has already saved
     * its state.
     */
    public final void setupFileListPager() {
        List<Fragment> fragments = requireActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment instanceof CloudFileListFragment) {
                CloudFileListFragment fragment1 = (CloudFileListFragment) fragment;
                if ("dropbox_file_list".equals(fragment1.getTitle())) {
                    dropboxFileListFragment = fragment1;
                }
            }
        }
        if (dropboxFileListFragment != null) {
            transaction.remove(dropboxFileListFragment);
        }
        transaction.commitAllowingStateLoss();
        // Tab type 2 marks this list as the Dropbox one; the same 2 is passed to postSelection,
        // CloudFileFragment and CreateDocDialog elsewhere in this class.
        dropboxFileListFragment = new CloudFileListFragment();
        dropboxFileListFragment.setTitle("dropbox_file_list");
        dropboxFileListFragment.setTabType(2);
        binding.viewpagerFile.setCurrentItem(LayoutModes.MODE_START, false);
        // One page, always the same fragment instance, so createFragment returns the field set
        // just above instead of building a new one.
        binding.viewpagerFile.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return dropboxFileListFragment;
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        binding.viewpagerFile.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Any page change first clears the selection, so the operation sheet closes before
                // the toolbar is updated.
                FileOpeViewModel cardState = mapFileViewModel.cardState;
                cardState.postSelection(0, -1, 2);
                AnalyticsReporter.onScreenSizeChange(currentPage, position);
                if (position == LayoutModes.MODE_START) {
                    Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_ENTER_DOCUMENTS);
                }
                currentPage = position;
                binding.tvSearch.setVisibility(position == LayoutModes.MODE_FIRST ? View.GONE : View.VISIBLE);
                binding.ivMore.setVisibility(position == MainLaunchConfig.launchMode ? View.VISIBLE : View.GONE);
                if (position == LayoutModes.MODE_START) {
                    MapFile mapFile = dropboxViewModel.uploadHelper.getMapFile();
                    // A file id above 0 counts as a real file and its name becomes the title; a
                    // null file or an id of 0 or below falls back to the default title.
                    if (mapFile != null && mapFile.getFileId() > 0) {
                        binding.tvCloudTitle.setText(mapFile.getFileDisplayName());
                    } else {
                        binding.tvCloudTitle.setText(getString(R.string.tip_mine_file));
                    }
                } else {
                    binding.ivFileBack.setVisibility(View.GONE);
                    binding.tvCloudTitle.setText(getString(R.string.tip_mine_file));
                }
            }
        });
    }

    /**
     * The pager is set up first, then the popup, so sidebarBinding exists before any account
     * observer writes to it, and the bottom sheet last.
     */
    public final void initViews() {
        tabletOperationFragment = CloudFileFragment.newInstance(2);
        binding.ivFileBack.setOnClickListener(this);
        binding.tvSearch.setOnClickListener(this);
        binding.ivMore.setOnClickListener(this);
        binding.ivCancelSelect.setOnClickListener(this);
        binding.tvAllSelect.setOnClickListener(this);
        binding.ivCreateDoc.setOnClickListener(this);
        setupFileListPager();
        setupSidebar();
        setupBottomSheet();
    }

    /**
     * Returns false after starting the login flow, so callers such as the search and more buttons
     * stop without acting.
     */
    public final boolean checkLoginOrPrompt() {
        if (!isLoggedIn()) {
            requestDropboxLogin();
            return false;
        }
        return true;
    }

    // Stores the token and user id handed back by the Dropbox sign-in flow.
    public final void syncDropboxAccount() {
        // Without permission nothing is read or written, not even the user id.
        if (!hasPermission) {
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        // A stored token wins; the token from the last Auth flow is used only when none is stored,
        // and a null Auth token leaves the account unchanged apart from the user id.
        if (TextUtils.isEmpty(accessToken)) {
            String token = Auth.getOAuth2Token();
            if (token != null) {
                // When initialized is set and the token equals ApiClientHolder.appId, the view is
                // reset and the method returns before storing anything, so the user id below is
                // not updated either.
                if (ApiClientHolder.initialized && token.equals(ApiClientHolder.appId)) {
                    resetLoginView();
                    return;
                }
                prefs.edit().putString("access-token", token).apply();
                onLoginSuccess(token);
            }
        } else {
            onLoginSuccess(accessToken);
        }
        // The user id is written only when Auth returns a non-empty value that differs from the
        // stored one.
        String uid = Auth.getUid();
        String storedUid = prefs.getString("user-id", null);
        if (!TextUtils.isEmpty(uid) && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }

    /**
     * Records the granted permission, clears the list data and publishes the flag on refreshState
     * before the account sync, so the list starts empty before the new token triggers a reload.
     */
    public final void onLoginComplete() {
        hasPermission = true;
        fileViewModel.dataModel.reset();
        mapFileViewModel.refreshState.setValue(hasPermission);
        if (UserSession.firstInstall) {
            List<String> list = new ArrayList<>();
            list.add("install_app");
            AnalyticsReporter.setUserTags(list);
        }
        syncDropboxAccount();
    }

    /**
     * Clears any selection before the popup opens. If the flag says the popup is showing, it is
     * dismissed and shown again anchored below the more icon.
     */
    public final void showSortPopup() {
        setupSidebar();
        FileOpeViewModel cardState = mapFileViewModel.cardState;
        cardState.postSelection(0, -1, 2);
        if (sortPopup != null) {
            if (sortPopupShowing) {
                sortPopup.dismissPopup();
            }
            sortPopupShowing = true;
            sortPopup.showAsDropDown(binding.ivMore, 0, 0, Gravity.BOTTOM);
        }
        // The flags are reloaded from saved preferences each time, so the popup reflects what the
        // click handlers last persisted.
        sortByName = FileSortHelper.getSortPref("file_sort_by_name");
        sortByTime = FileSortHelper.getSortPref("file_sort_by_time");
        sortByType = FileSortHelper.isSortByTime();
        sidebarBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
        sidebarBinding.ivSortTime.setSelected(sortByTime);
        sidebarBinding.tvLineSort.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));
        sidebarBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE: View.VISIBLE);
        sidebarBinding.ivSortName.setSelected(sortByName);
        sidebarBinding.popupSortName.setTextColor(AppController.getColorCompat(sortByType ? R.color.text_color_default : R.color.fill_color_default));
    }

    private void resetSortPopupShowing() {
        sortPopupShowing = false;
    }

    /**
     * The permission check runs first and its result is stored in hasPermission. Without
     * permission the method returns, and a later passing onPermissionsResult continues through
     * onLoginComplete. With permission, OAuth starts when the user is not logged in or when
     * initialized is set, as it is after clearAccount.
     */
    public void requestDropboxLogin() {
        String noPermission = EDPermissionChecker.getNoPermission();
        hasPermission = permissionChecker.checkPermission(getContext(), noPermission);
        if (!hasPermission) {
            return;
        }
        if (!isLoggedIn() || ApiClientHolder.initialized) {
            Auth.startOAuth2Authentication(getActivity(), "YOUR_DROPBOX_APP_KEY");
        }
    }

    @Override
    public void initPresenter() {
        dropboxViewModel = new ViewModelProvider(this).get(CloudViewModel.class);
        fileViewModel = new ViewModelProvider(this).get(FileListViewModel.class);
        mapFileViewModel = new ViewModelProvider(this).get(ActivityViewModel.class);
        fileViewModel.setViewMode(2);
        // Every new list result resets the loading state, whatever the result holds.
        fileViewModel.dataModel.getResults().observe(this, new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult cloudFileResult) {
                refreshFileList();
            }
        });
        dropboxViewModel.mapCache.accountState.observe(this, new Observer<AccountState>() {
            @Override
            public void onChanged(AccountState state) {
                // A failed account state signs out and restarts the login flow, and the avatar and
                // label are left as clearAccount set them.
                if (state.isFailed()) {
                    clearAccount();
                    requestDropboxLogin();
                    return;
                }
                if (TextUtils.isEmpty(state.getAccountId())) {
                    sidebarBinding.ivAccount.setImageResource(R.drawable.vector_sidebar_dropbox);
                } else {
                    // The account id string is handed to ImageLoader as the image source for the
                    // avatar view.
                    ImageLoader.loadImage(getActivity(), state.getAccountId(), sidebarBinding.ivAccount);
                }
                sidebarBinding.popupAccount.setText(AppController.getLocalizedString(isLoggedIn() ? R.string.exit_login : R.string.login));
            }
        });
        mapFileViewModel.dataCache.getTaskEvents().observe(this, new Observer<CloudFileViewModel.FileEvent>() {
            @Override
            public void onChanged(CloudFileViewModel.FileEvent fileEvent) {
                // Encrypted files open only after the password dialog's confirm listener fires;
                // other files open right away. Both paths log the open event only when hasName is
                // false.
                if (MapFileUtils.isEncrypted(fileEvent.file)) {
                    tipDialog = PasswordDialog.newInstance(5);
                    tipDialog.setTitleText(getString(R.string.tip_encrypt_file));
                    tipDialog.setContent(getString(R.string.tip_encrypt_need_password));
                    tipDialog.setConfirmText(getString(R.string.confirm));
                    tipDialog.setCancelText(getString(R.string.cancel));
                    tipDialog.setFile(fileEvent.file);
                    tipDialog.setDecryptListener(new PasswordDialog.OnEncryptPasswordListener() {
                        @Override
                        public void onEncryptPassword(String value) {
                            if (!fileEvent.hasName) {
                                Analytics.trackEventPairNoContext("S_Open_Success", "S_Open_Method", "Click_Personal_Cloud");
                            }
                            cloudFileLauncher.launch(fileEvent);
                            refreshFileList();
                        }
                        @Override
                        public void onDecryptSuccess() {

                        }
                    });
                    tipDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            // Cancel and dismiss both delete the local copy when fileFlag is set,
                            // then refresh the list.
                            if (fileEvent.fileFlag) {
                                FileUtils.deleteFile(new File(MapFileUtils.getLocalPath(fileEvent.file)));
                            }
                            refreshFileList();
                        }
                    });
                    tipDialog.setDismissListener(new PasswordDialog.DismissListener() {
                        @Override
                        public void dismiss() {
                            if (fileEvent.fileFlag) {
                                FileUtils.deleteFile(new File(MapFileUtils.getLocalPath(fileEvent.file)));
                            }
                            refreshFileList();
                        }
                    });
                    tipDialog.show(getChildFragmentManager(), "openEncryptFileFragment");
                } else {
                    if (!fileEvent.hasName) {
                        Analytics.trackEventPairNoContext("S_Open_Success", "S_Open_Method", "Click_Personal_Cloud");
                    }
                    cloudFileLauncher.launch(fileEvent);
                    refreshFileList();
                }
            }
        });
        // An active selection swaps the top bar for the select bar and expands the sheet;
        // select-all is hidden on the MODE_THIRD page.
        mapFileViewModel.cardState.getSelectionLive().observe(this, new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState selectionState) {
                binding.constraintFileTop.setVisibility(selectionState.isActive() ? View.INVISIBLE : View.VISIBLE);
                binding.constraintSelect.setVisibility(selectionState.isActive() ? View.VISIBLE : View.GONE);
                binding.tvAllSelect.setVisibility(currentPage == LayoutModes.MODE_THIRD ? View.GONE : View.VISIBLE);
                if (selectionState.isActive()) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    // Added once under its tag and only shown afterwards. commitNow attaches it
                    // synchronously, so it is in place before the sheet expands.
                    if (getChildFragmentManager().findFragmentByTag("tabletFileOpeFragment") == null) {
                        fragmentTransaction.add(binding.frameFileOpe.getId(), tabletOperationFragment, "tabletFileOpeFragment");
                    } else {
                        fragmentTransaction.show(tabletOperationFragment);
                    }
                    fragmentTransaction.commitNow();
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    binding.shadowCreate.setVisibility(View.GONE);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    mapFileViewModel.updateTabPosition(0);
                    binding.shadowCreate.setVisibility(View.VISIBLE);
                }
            }
        });
        // kind picks which list in the state is counted. The label becomes cancel-all when that
        // list's size equals flags. columnCount then sets the sheet height.
        mapFileViewModel.cardState.getFileListEvent().observe(this, new Observer<FileOpeViewModel.FileListState>() {
            @Override
            public void onChanged(FileOpeViewModel.FileListState fileListState) {
                int columnCount = 1;
                if (fileListState.kind == 0) {
                    binding.tvAllSelect.setText(AppController.getLocalizedString(fileListState.cloudFiles.size() == fileListState.flags ? R.string.tip_select_all_cancel : R.string.all_select));
                    if (fileListState.cloudFiles.size() > 0 &&  fileListState.cloudFiles.get(0).isFolder()) {
                        // Example: one folder selected gives columnCount 2; two or more give 1.
                        // With nothing selected, phones get 2 and tablets 1.
                        columnCount = fileListState.cloudFiles.size() == 1 ? 2: 1;
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file, fileListState.cloudFiles.size()));
                    } else {
                        columnCount = fileListState.cloudFiles.size() == 0 ? (DeviceState.getInstance().isTabletFlag() ? 1 : 2): 1;
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_folder, fileListState.cloudFiles.size()));
                    }
                } else if (fileListState.kind == 1) {
                    binding.tvAllSelect.setText(AppController.getLocalizedString(fileListState.localFiles.size() == fileListState.flags ? R.string.tip_select_all_cancel : R.string.all_select));
                    binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file, fileListState.localFiles.size()));
                } else if (fileListState.kind == 2) {
                    binding.tvAllSelect.setText(AppController.getLocalizedString(fileListState.selectedFiles.size() == fileListState.flags ? R.string.tip_select_all_cancel : R.string.all_select));
                    if (fileListState.selectedFiles.size() > 0 && fileListState.selectedFiles.get(0).isFolder()) {
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file, fileListState.selectedFiles.size()));
                    } else {
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_folder, fileListState.selectedFiles.size()));
                    }
                } else if (fileListState.kind == 3) {
                    binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file, fileListState.folder == null ? 0 : 1));
                }
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
                if (layoutParams != null) {
                    int width = ScreenUtils.getScreenWidth(getActivity());
                    // The height is the 70 dimension plus the 80 dimension per column, so two
                    // columns give 70 + 160 = 230 units before conversion; the float sum is
                    // truncated to int.
                    int height = (int) ((int) getResources().getDimension(R.dimen.width_size_default_70) + getResources().getDimension(R.dimen.width_size_default_80) * columnCount);
                    layoutParams.width = width;
                    layoutParams.height = height;
                    bottomSheet.setPeekHeight(height);
                }
            }
        });
        mapFileViewModel.getCreateVisible().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean o) {
                // The create dialog appears only when requested, while resumed, and if
                // TimeUtils.isFastClick() is false.
                if (o && !TimeUtils.isFastClick() && isResumed()) {
                    CreateDocDialog createDocDialog = CreateDocDialog.newInstance(2);
                    createDocDialog.show(getChildFragmentManager(), "CreateDocDialogFragment");
                }
            }
        });
        mapFileViewModel.cardState.getClearLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A non-negative value shows the move dialog unless one is already open; a
                // negative value dismisses it and clears the field so the next non-negative value
                // opens a new one.
                if (integer >= 0) {
                    if (copyFileDialog != null) {
                        return;
                    }
                    copyFileDialog = new CloudFileMoveDialog(2);
                    copyFileDialog.show(getChildFragmentManager(), "CopyFileDialogFragment");
                } else {
                    if (copyFileDialog != null) {
                        copyFileDialog.dismiss();
                        copyFileDialog = null;
                    }
                }
            }
        });
        mapFileViewModel.dataCache.getRefreshFlag().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                MapFile mapFile = mapFileViewModel.dataCache.getMapFile();
                // The title shows the cached file's name only when the flag is true and the file
                // has a non-empty cloud path; every other case uses the default title.
                if (aBoolean && mapFile != null && !TextUtils.isEmpty(mapFile.getFileCloudPath())) {
                    binding.tvCloudTitle.setText(mapFile.getFileDisplayName());
                } else {
                    binding.tvCloudTitle.setText(getString(R.string.tip_mine_file));
                }
            }
        });
    }

    public final void adjustLayoutForWidth(int screenWidthDpInt) {
        // Widths of 500 or less count as compact and hide both the more icon and the search box.
        boolean isCompactLayout = screenWidthDpInt <= 500;
        binding.ivMore.setVisibility(!isCompactLayout && currentPage == MainLaunchConfig.launchMode ? View.VISIBLE : View.GONE);
        binding.tvSearch.setVisibility(!isCompactLayout && currentPage != LayoutModes.MODE_FIRST ? View.VISIBLE : View.GONE);

        float density = DensityUtils.getDensity(requireContext());
        // Width left for the search box once the fixed parts of the toolbar are taken off
        int baseReduction = 96 + 320 + 52;
        // The width left after taking 468 off the screen width is capped at 200, and anything
        // under 80 drops to 40. Examples: 800 gives 200, 600 gives 132, 520 gives 40; the result
        // is then multiplied by density for pixels.
        int availableSpace = screenWidthDpInt - baseReduction;
        int iconWidth = Math.min(200, availableSpace);
        if (iconWidth < 80) {
            iconWidth = 40;
        }
        ConstraintLayout.LayoutParams layoutParams_w = (ConstraintLayout.LayoutParams) binding.tvSearch.getLayoutParams();
        if (layoutParams_w != null) {
            layoutParams_w.width = (int) (iconWidth * density);
        }
        binding.tvSearch.setLayoutParams(layoutParams_w);
        // Screen width in pixels, minus the 96 dimension on tablets, becomes the operation sheet's
        // width.
        int windowWidth = (int) (screenWidthDpInt * density) - (DeviceState.getInstance().isTabletFlag() ? ((int) getResources().getDimension(R.dimen.width_size_default_96)) : 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.width_size_default_150);
            layoutParams.width = windowWidth;
        }
        binding.coordinatorFileOpe.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback is registered only when the host implements BackPressHost, with this
        // fragment as its owner, and it forwards to onBackPressed.
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressedDispatcher().
                addCallback(this, new BackPressedCallback() {
                    @Override
                    public boolean handleBackPressed() {
                        return onBackPressed();
                    }
                });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before initViews, and the layout is fitted to the current
        // screenWidthDp before the view is returned.
        binding = DropboxFileFragmentBinding.inflate(inflater, container, false);
        initViews();
        adjustLayoutForWidth(getResources().getConfiguration().screenWidthDp);
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.ivFileBack.getId()) {
            onBackPressed();
        } else if (v.getId() == binding.tvSearch.getId()) {
            // Search and the more popup both need a login; without one, checkLoginOrPrompt starts
            // the flow and the click stops there.
            if (!checkLoginOrPrompt()) {
                return;
            }
            SearchFileActivity.start(getContext(), 0, 2);
        } else if (v.getId() == binding.ivMore.getId()) {
            if (!checkLoginOrPrompt()) {
                return;
            }
            if (!sortPopupShowing) {
                showSortPopup();
            }
        } else if (v.getId() == binding.ivCancelSelect.getId()) {
            mapFileViewModel.cardState.postSelection(0, -1, 2);
        } else if (v.getId() == binding.tvAllSelect.getId()) {
            // Compares the label on screen with the all-select string: true while it reads
            // all-select, meaning select everything, and false when it shows cancel-all.
            mapFileViewModel.cardState.postMode(binding.tvAllSelect.getText().equals(getString(R.string.all_select)), -1, 2);
        } else if (v.getId() == binding.ivCreateDoc.getId()) {
            mapFileViewModel.showCreate();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int screenWidthDp = newConfig.screenWidthDp;
        // Fits the toolbar and sheet to the new width without recreating the view.
        adjustLayoutForWidth(screenWidthDp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabletOperationFragment != null) {
            // Removed only if it was ever added under its tag; commitAllowingStateLoss allows the
            // commit even after state has been saved, then the fragment's adapter mode is reset.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (getChildFragmentManager().findFragmentByTag("tabletFileOpeFragment") != null) {
                fragmentTransaction.remove(tabletOperationFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
            tabletOperationFragment.resetAdapterMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasPermission is refreshed before it is read, so a returned token is stored before
        // requestDropboxLogin checks the login state. With permission, onLoginComplete also runs
        // syncDropboxAccount before the calls below.
        hasPermission = permissionChecker.checkPermission(getContext(), EDPermissionChecker.getNoPermission());
        if (hasPermission) {
            onLoginComplete();
        }
        syncDropboxAccount();
        requestDropboxLogin();
    }

    @NonNull
    @Override
    public EDBackPressedDispatcher getBackPressedDispatcher() {
        return backPressedDispatcher;
    }

    public boolean onBackPressed() {
        // Back is used up only while the select bar is visible, by clearing the selection;
        // otherwise false lets the host handle it.
        if (binding.constraintSelect.getVisibility() == View.VISIBLE) {
            mapFileViewModel.cardState.postSelection(0, -1, 2);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleFallback() {
        return true;
    }

    /**
     * Also called on the ThreadPools worker in parseResult and in the download listener callbacks,
     * not only on the main thread.
     */
    public void refreshFileList() {
        dropboxViewModel.resetLoadingState();
    }

    @Override
    public void setUserVisible(boolean isVisibleToUser) {
        super.setUserVisible(isVisibleToUser);
        // Passes true to the list fragment whatever isVisibleToUser is, finding it by its title in
        // the activity's fragment manager.
        FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof CloudFileListFragment) {
                CloudFileListFragment fragment1 = (CloudFileListFragment) fragment;
                if ("dropbox_file_list".equals(fragment1.getTitle())) {
                    fragment1.setUserVisible(true);
                }
            }
        }
    }

    /**
     * Turns a file event into the viewer's intent and reads back the file that was viewed, mapping
     * a null index to -1.
     */
    public class OpenFileContract extends ActivityResultContract<CloudFileViewModel.FileEvent, CloudMapFileVO> {
        @Override
        public Intent createIntent(@NonNull Context context, CloudFileViewModel.FileEvent input) {
            return ShowContainerActivity.getCreateIntent(getActivity(),
                    0,
                    input.index != null ? input.index.intValue() : -1,
                    input.file,
                    input.hasName,
                    input.name,
                    input.parentPath, null, input.extraFlag);
        }

        @Override
        public CloudMapFileVO parseResult(int resultCode, Intent intent) {
            // A null intent returns null and starts no background work.
            if (intent == null) {
                return null;
            }
            CloudMapFileVO mapFile = intent.getParcelableExtra("mapfile");
            // The file is returned at once while this task checks for a pending download record,
            // so the caller does not wait on the database or the network.
            ThreadPools.submit(new Runnable() {
                @Override
                public void run() {
                    if (mapFile != null) {
                        mapFile.getFileCloudId();
                        DownloadRecord record = DatabaseManager.getDropboxStore().getFile(mapFile.getFileId());
                        // Only a record marked modified leads on: offline it just refreshes the
                        // list, online it starts a download and refreshes again when that finishes
                        // or fails.
                        if (record != null && record.isModified()) {
                            if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                                refreshFileList();
                                return;
                            }
                            TaskManager.getInstance().startDownloadTask(mapFile, new EmptyFileSyncListener() {
                                @Override
                                public void onFinish(TaskManager.TaskKey key) {
                                    super.onFinish(key);
                                    refreshFileList();
                                    fileViewModel.dataModel.refresh();
                                }

                                @Override
                                public void onFail(TaskManager.TaskKey key, int errCode, String msg) {
                                    super.onFail(key, errCode, msg);
                                    // Only the toast moves to the UI thread; the refresh calls
                                    // after it run on the listener's own thread.
                                    DropboxHomeFragment.this.runOnUiThread(() -> onAuthError(msg));
                                    refreshFileList();
                                    fileViewModel.dataModel.refresh();
                                }

                                private void onAuthError(String exception) {
                                    DropboxHomeFragment.this.showToastMessage(exception);
                                }
                            });
                        }
                    }
                }
            });
            return mapFile;
        }
    }
}
