/*
 * Shows the user's collected publishes and hands list state, views and item actions to a
 * CollectListController subclass created in the constructor. That subclass's abstract hooks read
 * this fragment's view models, network check and loading flag. onResume asks CollectViewModel for
 * the list, and the controller observes the result. Events from the activity-scoped cardState
 * drive author filtering and a loading mode in which the full list is backed up. initPresenter
 * must set both view models, and onCreateView must bind the views, before initData or onResume
 * run; otherwise those methods dereference null fields.
 */
package app.community.collect;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.edbean.data.EDPublish;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.BaseFragment2;
import app.convert.dialog.FileOpeViewModel;
import app.convert.dialog.LayoutModes;
import app.ui.binding.CollectFragmentBinding;

/**
 * Displays publishes the current user has marked as favourite.
 */
public class CollectFragment extends BaseFragment2 {

    /**
     * Set in onCreateView. The observers registered in initData dereference it, so they need the
     * view to exist.
     */
    public CollectFragmentBinding binding;

    /**
     * Scoped to this fragment, so it lives as long as the fragment's ViewModelStore does.
     */
    public CollectViewModel collectViewModel;

    /**
     * Obtained from the host activity's ViewModelProvider, so any other fragment of the same
     * activity gets this same instance and its cardState events.
     */
    public app.home.tabs.ActivityViewModel activityViewModel;

    /**
     * Registered in the constructor because launchers must be registered before the fragment is
     * created; the controller launches it when an item is clicked.
     */
    public final ActivityResultLauncher<EDPublish> mapLauncher;

    public final CollectListController listController;

    /**
     * Copies the success flag of the last matching toast event. While true, the full list sits in
     * the controller's backup, pull-to-refresh is disabled and deletes are refused.
     */
    public boolean mLoading;

    public CollectFragment() {
        mapLauncher = registerForActivityResult(new MapInfoContract(), new ActivityResultCallback<EDPublish>() {
            @Override
            public void onActivityResult(EDPublish publish) {
                // Writes the publish returned by the detail screen back into the row that launched
                // it, which the controller tracks by selectedIndex.
                getListController(CollectFragment.this).updatePublish(publish);
            }
        });
        listController = new CollectListController(mapLauncher) {
            @Override
            public app.home.tabs.ActivityViewModel getActivityViewModel() {
                return CollectFragment.this.getActivityViewModel(CollectFragment.this);
            }

            @Override
            public CollectViewModel getViewModel() {
                return CollectFragment.this.getCollectViewModel(CollectFragment.this);
            }

            @Override
            public boolean isSelectionBlocked() {
                // Blocked whenever checkNetwork reports false; item clicks, deletes and
                // pull-to-refresh all consult this.
                return !CollectFragment.this.checkNetwork();
            }

            @Override
            public boolean canSelect() {
                // Deletes are refused during the loading mode, and a MODE_SECOND toast is posted
                // instead.
                if (mLoading) {
                    CollectFragment.this.getActivityViewModel(CollectFragment.this).cardState.postToast(LayoutModes.MODE_SECOND);
                    return false;
                }
                return true;
            }
        };
    }

    public static CollectListController getListController(CollectFragment fragment) {
        return fragment.listController;
    }

    public static CollectViewModel getCollectViewModel(CollectFragment fragment) {
        return fragment.collectViewModel;
    }

    public static app.home.tabs.ActivityViewModel getActivityViewModel(CollectFragment fragment) {
        return fragment.activityViewModel;
    }

    @Override
    public void initData() {
        // The controller's observers are attached to the view lifecycle, so they detach when the
        // view is destroyed and are attached again by the next initData.
        listController.observeData(getViewLifecycleOwner());
        activityViewModel.cardState.getDialogEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ToastState>() {
            @Override
            public void onChanged(FileOpeViewModel.ToastState state) {
                // Events that carry any other messageRes belong to other screens and are ignored.
                // A matching event narrows the list to authors containing tabName.
                if (state.messageRes != LayoutModes.MODE_SECOND) return;
                binding.emptyStateView.setState(6);
                getListController(CollectFragment.this).filter(state.tabName);
            }
        });
        activityViewModel.cardState.getToastEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ToastState>() {
            @Override
            public void onChanged(FileOpeViewModel.ToastState state) {
                // A success event backs up the full list before filtering starts. A failure event
                // restores it, but only if a session was active.
                if (state.messageRes != LayoutModes.MODE_SECOND) return;
                if (state.success) {
                    getListController(CollectFragment.this).backupAll();
                } else {
                    if (mLoading) {
                        getListController(CollectFragment.this).restoreAll();
                        binding.emptyStateView.setState(3);
                        // After restoring, the empty view shows only when the restored list has no
                        // items.
                        binding.emptyStateView.setVisibility(getListController(CollectFragment.this).getPublishes().size() > 0
                                ? View.GONE : View.VISIBLE);
                    }
                }

                // mLoading is updated after the branch above, so that branch sees the state from
                // before this event.
                mLoading = state.success;
                binding.swipeRefreshLayout.setEnabled(!mLoading);
            }
        });
        activityViewModel.cardState.getHideEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean updated) {
                // Clears the displayed list rather than reloading it.
                getListController(CollectFragment.this).refreshList();
            }
        });
        getPresenter().loginState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean serverData) {
                // Logging in fetches the collect list; logging out empties the screen.
                if (serverData) {
                    getCollectViewModel(CollectFragment.this).requestCollectList();
                } else {
                    getListController(CollectFragment.this).refreshList();
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // Creates or reuses the view models; all later callbacks depend on these two fields being
        // non-null.
        collectViewModel = new ViewModelProvider(this).get(CollectViewModel.class);
        activityViewModel = new ViewModelProvider(requireActivity()).get(app.home.tabs.ActivityViewModel.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the layout manager and span count are rebuilt; the adapter and its data stay as
        // they are.
        listController.onConfigChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle saved) {
        binding = CollectFragmentBinding.inflate(inflater, group, false);
        // Binding the controller here, before returning the root, ensures its views exist before
        // initData attaches observers that touch them.
        listController.bindViews(binding.container);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout preference may have changed while the fragment was paused. The list is then
        // fetched again on every resume.
        listController.loadLayoutType();
        collectViewModel.requestCollectList();
    }
}
