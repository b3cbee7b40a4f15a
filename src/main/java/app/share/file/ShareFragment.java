/*
 * Shows the current user's shared files in a pull-to-refresh list and drives actions on the tapped
 * item through an activity-scoped ViewModel. refreshData asks ItemModel for the list; the result
 * comes back through DataCallback off the main thread and is passed to MessageHandler, which calls
 * updateList on the main thread. items is what the adapter shows, and allItems is the full sorted
 * snapshot that search filters from and restores from. Observers on the ViewModel's card state
 * handle search text, search mode, selection mode and the open, share and cancel-share actions.
 * These observers rely on setupAdapter having created adapter, items and allItems.
 */
package app.share.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import account.password.ui.UserSession;
import app.account2.DataCallback;
import app.account2.DownloadCallback;
import app.account2.FileDownloader;
import app.account2.ItemApi;
import app.account2.ItemModel;
import app.account2.TaskCallback;
import app.analytics3.BaseFragment2;
import app.community.home.ShareDialog;
import app.convert.dialog.FileOpeViewModel;
import app.convert.dialog.LayoutModes;
import app.home.tabs.ActivityViewModel;
import app.mindmap.model.TopicSummary;
import app.model.holder.CloudMapFileResult;
import app.model.holder.CodedEmptyResult;
import app.model.holder.FileEntryHolder;
import app.model.holder.HeadTailHolder;
import app.model.holder.ItemsWithMeta;
import app.model.holder.ObjectListResult;
import app.model.holder.PieceListHolder;
import app.model.holder.RecentViewListHolder;
import app.model.holder.TextResult;
import app.model.holder.TimeSpanHolder;
import app.net.url.NetConfig;
import app.ui.binding.FragmentShareBinding;
import app.ui.decor.DividerDecoration;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

/**
 * 分享
 */
public class ShareFragment extends BaseFragment2 implements DataCallback, TaskCallback {
	/**
	 * Holds the fragment weakly so a queued message does not keep a destroyed fragment alive. Only
	 * messages with what 1 that carry an ObjectListResult are acted on.
	 */
	public static class MessageHandler extends Handler {
		private final WeakReference<ShareFragment> fragmentRef;

		MessageHandler(ShareFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareFragment storageFragment = fragmentRef.get();
			// If the fragment has been collected, the list result is dropped.
			if (storageFragment != null && msg.what == 1) {
				if (msg.obj instanceof ObjectListResult) {
					storageFragment.updateList(((ObjectListResult) msg.obj));
				}
			}
		}
	}

	public FragmentShareBinding binding;
	private ShareListAdapter adapter;
	/**
	 * The list the adapter shows; it is rebuilt in place while searching.
	 */
	private List<TopicSummary> items;
	/**
	 * Full sorted copy of the last loaded list, which the search filter reads from.
	 */
	private List<TopicSummary> allItems;
	public ActivityViewModel viewModel;
	/**
	 * Item last tapped, or null after a tap at position -1; the open, share and cancel actions
	 * read it.
	 */
	public TopicSummary selectedItem;
	private ItemApi itemApi;
	public ShareDialog progressDialog;
	private ShareListAdapter.ItemClickListener adapterListener;
	/**
	 * Mirrors whether selection mode is active; while true, taps post no selection change.
	 */
	public boolean shareEnabled;

	private MessageHandler handler;

	/**
	 * Follows the success flag of the last search-mode event; pull-to-refresh is disabled while it
	 * is true.
	 */
	public boolean filterActive;

	public ShareFragment() {
		new Stack<>();
	}

	@Override
	public void initData() {
		// Search text changes. Only events whose messageRes is MODE_THIRD belong to this list.
		// items is rebuilt from allItems, keeping titles that contain the text, which is
		// case-sensitive because it uses String.contains; empty text restores every item. For
		// example, titles "Plan A", "Budget" and "Plan B" with the text "Plan" leave two items.
		viewModel.cardState.getDialogEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ToastState>() {
			@Override
			public void onChanged(FileOpeViewModel.ToastState toastState) {
				if (allItems == null) return;
				if (toastState.messageRes != LayoutModes.MODE_THIRD) return;

				binding.emptyStateStub.setState(6);
				items.clear();

				if (TextUtils.isEmpty(toastState.tabName)) {
					items.addAll(allItems);
				} else {
					for (int i = 0; i < allItems.size(); i++) {
						if (allItems.get(i).getTitle().contains(toastState.tabName)) {
							items.add(allItems.get(i));
						}
					}
				}

				if (adapter != null) {
					adapter.setKeyword(toastState.tabName);
					adapter.notifyDataSetChanged();
				}

				binding.emptyStateStub.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
			}
		});
		// Search mode events. When success is true, the snapshot is reset from the items currently
		// shown and the highlight is cleared. When it is false and a filter was active, the full
		// list is restored and the empty view returns to state 0.
		viewModel.cardState.getToastEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ToastState>() {
			@Override
			public void onChanged(FileOpeViewModel.ToastState toastState) {
				if (toastState.messageRes != LayoutModes.MODE_THIRD) return;

				if (toastState.success) {
					adapter.setKeyword("");
					allItems.clear();
					allItems.addAll(items);
				} else if (filterActive) {
					items.clear();
					items.addAll(allItems);

					adapter.setKeyword("");
					adapter.notifyDataSetChanged();

					binding.emptyStateStub.setState(0);
					binding.emptyStateStub.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
				}

				filterActive = toastState.success;
				binding.refreshLayout.setEnabled(!filterActive);
			}
		});

		viewModel.cardState.getSelectionLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.SelectionState>() {
			@Override
			public void onChanged(FileOpeViewModel.SelectionState selectionState) {
				shareEnabled = selectionState.isActive();
				adapter.refreshSelection(shareEnabled);
			}
		});

		// Action events are ignored while the fragment is not resumed. Code 10 opens the item, 11
		// shares its link and 12 asks to cancel its share.
		viewModel.cardState.getPositionEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer event) {
				if (!isResumed()) {
					return;
				}

				switch (event) {
					case 10:
						// The item's address is its tag followed by its name.
						openUri(selectedItem.getTag() + selectedItem.getName(), selectedItem.getTitle());
						break;
					case 11:
						shareLink();
						break;
					case 12:
						confirmCancelShare(selectedItem);
						break;
					default:
						break;
				}
			}
		});

		viewModel.getTabPosition().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer footerHeight) {
				// The tab position value is passed to the adapter as its footer height.
				adapter.setFooterHeight(footerHeight);
			}
		});

		viewModel.cardState.getHideEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean code) {
				refreshData();
			}
		});

		viewModel.getIntentState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean event) {
				// Only a true value triggers a reload.
				if (event) refreshData();
			}
		});
	}

	@Override
	public void initPresenter() {
		// Obtained from the activity, so the same instance is shared with the activity's other
		// fragments.
		viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		binding = FragmentShareBinding.inflate(inflater, container, false);

		// setupRecyclerView shows the loading frame; setupAdapter creates the handler, both lists,
		// ItemModel and the adapter.
		setupRecyclerView();
		setupAdapter();

		return binding.getRoot();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapterListener = null;

		// Clearing the handler makes onListResult and onItemResult ignore results from requests
		// that finish later.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (null != progressDialog) progressDialog.dismiss();
	}

	@Override
	public void onItemResult(CodedEmptyResult response) {
		// After a successful cancel, the selection is reset to position -1 and the list is
		// reloaded. A failure changes nothing.
		// The result arrives on the network thread; the selection LiveData must be set on the main
		// thread, through the handler that also carries list results.
		if (response.isSuccess() && handler != null) {
			handler.post(() -> {
				UserSession.tipEnabled = true;
				viewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);

				refreshData();
			});
		}
	}

	/**
	 * Called off the main thread; the result is wrapped in a what-1 message so updateList runs on
	 * the handler's thread.
	 */
	@Override
	public void onListResult(ObjectListResult response) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1, response));
		}
	}

	/**
	 * 设置适配器
	 */
	public void setupAdapter() {
		// The no-argument Handler binds to the looper of the calling thread, the main thread when
		// reached from onCreateView.
		handler = new MessageHandler(this);

		items = new ArrayList<>();
		allItems = new ArrayList<>();

		// ItemModel reports back to this fragment through the DataCallback and TaskCallback
		// methods.
		itemApi = new ItemModel(this);

		adapterListener = new ShareListAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// A position of -1 clears the selection; any other position picks from items, the
				// list the adapter shows.
				selectedItem = null;
				if (position > -1) {
					selectedItem = items.get(position);
				}

				// With selection mode off, a tap posts selection 1 for that position. The
				// file-list state, with the tapped item and the item count, is posted in either
				// case.
				if (!shareEnabled) {
					viewModel.cardState.postSelection(
							1, position,
							DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
				}
				viewModel.cardState.postFileList(new FileOpeViewModel.FileListState(null, null, null, selectedItem, items.size()));
			}
		};


		adapter = new ShareListAdapter(adapterListener);
		binding.sharesList.setAdapter(adapter);

	}

	private void setupRecyclerView() {
		binding.emptyStateStub.setState(0);

		binding.sharesList.setLayoutManager(new LinearLayoutManager(getContext()));
		binding.sharesList.addItemDecoration(
				new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL,
						4,
						getResources().getColor(R.color.fill_color_00C4A1)));

		binding.refreshLayout.setColorSchemeResources(R.color.fill_color_default);
		binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});

		// The loading frame stays visible until a list result reaches updateList.
		showProgress();
	}

	@Override
	public void onItemsWithMeta(ItemsWithMeta response) {

	}

	@Override
	public void onTextResult(TextResult response) {

	}

	@Override
	public void onFileEntry(FileEntryHolder response) {

	}

	@Override
	public void onPieceList(PieceListHolder response) {
	}

	@Override
	public void onRecentViewList(RecentViewListHolder response) {

	}

	@Override
	public void onHeadTail(HeadTailHolder response) {

	}

	@Override
	public void onCloudMapFile(CloudMapFileResult response) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is reloaded each time the fragment resumes.
		refreshData();
	}

	public void refreshData() {
		// No request is made when the permission check fails.
		if (!EDPermissionChecker.hasPermission(requireContext(),
				EDPermissionChecker.getNoPermission())) {
			return;
		}

		itemApi.fetchList(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
	}

	/**
	 * Asks for confirmation; on confirm, ItemModel's updateLike is sent for the item and its
	 * result arrives in onItemResult.
	 */
	private void confirmCancelShare(final TopicSummary item) {
		PasswordDialog dialog = PasswordDialog.newInstance(2);
		dialog.setTitleText(getString(R.string.confirm_to_cancel_share));
		dialog.setConfirmText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				itemApi.updateLike(UserSession.getInstance().getUserId(), item);
			}
		});

		dialog.show(getChildFragmentManager(), "tipDetermineFragment");
	}

	private void shareLink() {
		if (selectedItem == null) {
			return;
		}

		// The current time in milliseconds is appended after "?v", so links for the same item made
		// at different times differ.
		final String shareUri = selectedItem.getTag() + selectedItem.getName() + "?v" + System.currentTimeMillis();
		final String title = selectedItem.getTitle();

		// Held in a one-element array so the download callback can read it; the file name is the
		// current time in milliseconds under the temp directory.
		final String[] pngPath = new String[]{FileUtils.getTempPath() + System.currentTimeMillis() + ".png"};

		final String thumbUrl = NetConfig.getAssetBaseUrl() + selectedItem.getSubtitle() + "thumb.png";

		StringBuilder path = new StringBuilder();
		path.append("pages/andriod/cm_share/cm_share?shareurl=");

		final String img = thumbUrl;

		try {

			String shareUrl2 = "https://wmp.share.example/wx.html?work_id=" + selectedItem.index + "&from=wechat";

			// The work link and the thumbnail URL are URL-encoded as UTF-8; the title is appended
			// as it is.
			path.append(URLEncoder.encode(shareUrl2, "utf-8"));

			path.append("&title=").append(title)
			 .append("&img=").append(URLEncoder.encode(img, "utf-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Kept in a field so onDestroy can dismiss it; show is posted to the root view so it runs
		// on a later pass of the main thread.
		progressDialog = new ShareDialog(requireContext(), true, 51);
		progressDialog.setShareUrl(shareUri);
		progressDialog.setShareTitle(title);

		binding.getRoot().post(new Runnable() {
			@Override
			public void run() {
				progressDialog.show();
			}
		});

		// The thumbnail is saved to pngPath; when a progress report is paused or flagged, the
		// dialog is given that local image path.
		new FileDownloader(new DownloadCallback() {
			@Override
			public void onDownloadProgress(TimeSpanHolder progress) {
				if (progress.isPaused() || progress.isFlagged()) {
					progressDialog.setShareImage(pngPath[0]);
				}
			}
		}).download(thumbUrl, pngPath[0]);
	}

	/**
	 * Runs on the main thread through MessageHandler. A null or failed response empties items but
	 * leaves allItems and the adapter unchanged; in every case the empty view, refresh spinner and
	 * loading frame are updated.
	 */
	private void updateList(ObjectListResult response) {
		items.clear();
		if (response != null && response.isSuccess()) {
			items.addAll(response.getItems());

			// newest first
			Collections.sort(items, new Comparator<TopicSummary>() {
				public int compare(TopicSummary o1, TopicSummary o2) {
					// Sorts by time, descending. With o1 at 2000 and o2 at 1000, time is 1000 and
					// -1 puts o1 first. Returning the sign, rather than casting the long
					// difference to int, keeps large gaps from being truncated.
					long time = o1.getTimeMillis() - o2.getTimeMillis();

					if (time > 0) {
						return -1;
					} else if (time < 0) {
						return 1;
					}
					return 0;
				}

			});

			// The search snapshot is refreshed here from the new items, and is rebuilt again the
			// next time search mode starts.
			allItems.clear();
			allItems.addAll(items);
			if (adapter != null) {
				// Selection is cleared because the old positions no longer match the new list.
				adapter.clearSelection();
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
		}

		binding.emptyStateStub.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
		binding.refreshLayout.setRefreshing(false);

		hideProgress();
	}

	private void showProgress() {
		binding.loadingFrame.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		binding.loadingFrame.setVisibility(View.GONE);
	}

	private void openUri(String url, String title) {
		final Intent intent = new Intent();
		intent.setAction(getString(R.string.action_view));
		intent.setData(Uri.parse(url));

		// If nothing resolves, the intent is started from the fragment, and nothing happens when
		// no activity can handle it. If it resolves to a non-exported activity, nothing is started.
		final ActivityInfo info = intent.resolveActivityInfo(getContext().getPackageManager(), 0);
		if (info == null) {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

		} else if (info.exported) {
			// Started from the context rather than from the fragment.
			getContext().startActivity(intent);

		}
	}
}
