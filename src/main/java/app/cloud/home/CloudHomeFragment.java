/*
 * Builds the create panel of the cloud home screen: tiles and a horizontal list of layouts that
 * open a new map in the current cloud folder, buttons that pass folder and import requests to an
 * activity-scoped view model, AI and poster entries, and a row of up to six published works.
 * onCreate reads cloudType and type from the arguments. onCreateView inflates the binding and
 * wires the listeners. initPresenter and initData fetch the activity-scoped view models and
 * observe them. Opening a map passes two login checks, builds the file on a ThreadPools thread,
 * then posts the file task and closes the panel on the main thread.
 */
package app.cloud.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import ai.chat.ui.AiChatViewModel;
import account.password.ui.UserSession;
import app.ai.dialog.SpeechOptionsDialog;
import app.ai.route.AiRouter;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.cloud.file.FileListViewModel;
import app.community.feed.PublishStateViewModel;
import app.config.ConfigBizHelper;
import app.convert.dialog.TemplateManager;
import app.executor.ThreadPools;
import app.home.tabs.ActivityViewModel;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishWorkDialog;
import app.ui.binding.CreateDocumentBinding;
import app.util.DeviceState;

import java.util.List;

public class CloudHomeFragment extends BaseFragment2 {
    
    /**
     * Inflated in onCreateView; the view references and listeners in this class all go through it.
     */
    public CreateDocumentBinding binding;

    /**
     * The view models below come from ViewModelProvider(requireActivity()) in initPresenter, so
     * they belong to the host activity and stay null until initPresenter runs.
     */
    public ActivityViewModel homeViewModel;
    public CreateDocAdapter recentAdapter;
    public PublishAdapter publishAdapter;
    public PublishStateViewModel sharedViewModel;

    public FileListViewModel fileViewModel;
    /**
     * Mirror of homeViewModel.getRefreshState(), read by openOrCreateMap.
     */
    public boolean isLoggedIn;
    /**
     * Launch option from the arguments; the value "ai" opens the AI text dialog once in setupViews
     * and is then cleared to an empty string.
     */
    public String type;
    /**
     * Passed to TemplateManager when a file is created, and posted as the payload of the folder
     * and import events.
     */
    public int cloudType;
    public CloudHomeViewModel cloudHomeViewModel;
    

    /**
     * 根据参数创建新的实例对象
     *
     * @param cloudType 第一个参数
     * @return {@link app.cloud.home.CloudHomeFragment}
     */
    public static CloudHomeFragment newInstance(int cloudType, String type) {
        // Both values travel in the arguments Bundle, so onCreate can read them again when the
        // system recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("cloudType", cloudType);
        args.putString("type", type);
        CloudHomeFragment fragment = new CloudHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or key falls back to 0 for cloudType and the empty string for type.
        this.cloudType = getArguments() != null && getArguments().containsKey("cloudType") ? getArguments().getInt("cloudType") : 0;
        this.type = getArguments() != null && getArguments().containsKey("type") ? getArguments().getString("type") : "";
    }
    


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // 初始化ViewBinding
        binding = CreateDocumentBinding.inflate(inflater, container, false);


        
        // 初始化UI
        setupViews();

        return binding.getRoot();
    }
    
    /**
     * Asks TemplateManager for a new file in the folder fileViewModel currently shows, typed by
     * cloudType; openCloudMap treats a null result as nothing to open.
     */
    public final CloudMapFileVO loadCloudMapFile() {
        return TemplateManager.getInstance().createCloudFile(fileViewModel.getCurrentFolderId(), cloudType);
    }

    /**
     * isCreate picks the task: true posts the full task with title and summary, false posts only
     * the map type. Either way the create panel is then hidden.
     */
    private void openCloudMap(boolean isCreate, int mapType, String title, String summary) {
        CloudMapFileVO cloudMapFileVO = loadCloudMapFile();
        if (cloudMapFileVO != null) {
            // Runs on a pool thread: the view model events are set on the main thread.
            runOnUiThread(() -> {
            if (isCreate) {
                homeViewModel.dataCache.postFileTaskFull(cloudMapFileVO, false, "", mapType, title, summary, isCreate);
            } else {
                homeViewModel.dataCache.postFileTaskWithIndex(cloudMapFileVO, false, "", mapType);
            }
            homeViewModel.hideCreate();
            });
        }
    }

    /**
     * isLoggedIn is only set by the homeViewModel.refreshState observer in initData. It stays false until a
     * value arrives, so taps before that take the first branch. The map is opened only when both
     * checks pass.
     */
    public void openOrCreateMap(int mapType, String title, String summary, boolean isCreate) {
        if (!isLoggedIn) {
            // The callers in this class are click listeners, so this setValue runs on the main
            // thread, as LiveData.setValue requires.
            homeViewModel.cardState.getSyncState().setValue(true);
        } else if (!UserSession.getInstance().isLoggedIn()) {
            // Reached when the refresh state is true but UserSession reports no login;
            // onSignInClick is inherited.
            onSignInClick();
        } else {
            // The open is handed to ThreadPools.submit rather than run inline in the click.
            ThreadPools.submit(() -> openCloudMap(isCreate, mapType, title, summary));
        }
    }

    /**
     * 初始化recyclerview控件
     */
    public final void initRecyclerViews() {
        // Horizontal and not reversed, so the layout tiles scroll sideways.
        binding.recycleCreateFile.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));


        // Each tile passes its mode straight through as mapType with isCreate false, so the
        // index-based file task is posted.
        recentAdapter = new CreateDocAdapter(TemplateManager.getInstance().getLayoutItems(), new CreateDocAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int mode) {
                openOrCreateMap(mode, null, null, false);
            }
        });

        binding.recycleCreateFile.setAdapter(recentAdapter);

        binding.recyclerTemplate.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // A publish click hands the item to the activity-scoped PublishStateViewModel for its
        // observers and closes the panel; nothing is opened here.
        publishAdapter = new PublishAdapter(new PublishAdapter.OnPublishClickListener() {
            @Override
            public void onPublishClick(EDPublish data) {
                sharedViewModel.publishState.setValue(data);
                homeViewModel.hideCreate();
            }
        });
        binding.recyclerTemplate.setAdapter(publishAdapter);
    }

    /**
     * 初始化UI控件
     */
    public void setupViews() {
        // The cast needs tvCreateTitle to sit directly in a LinearLayout. Tablets get the 24
        // dimension as top margin and phones get the 4 one.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.tvCreateTitle.getLayoutParams();
        if (params != null) {
            params.topMargin = (int) AppController.getDimensionPx(DeviceState.getInstance().isTabletFlag() ? R.dimen.width_size_default_24 : R.dimen.width_size_default_4);
            binding.tvCreateTitle.setLayoutParams(params);
        }
        binding.createFile.setOnClickListener(v -> {
            AnalyticsReporter.reportCanvasVisit("App_homePage_createlocalmindmap");
            // Map type 0 with no title or summary; like the tiles, this takes the index-based
            // branch.
            openOrCreateMap(0, null, null, false);
        });


        //新建文件夹
        binding.createFolder.setOnClickListener(v -> {
            // Folder creation and import are not handled here: each posts cloudType to a different
            // cardState event on the activity view model.
            homeViewModel.cardState.getSizeEvent().setValue(cloudType);
        });

        //导入
        binding.createImport.setOnClickListener(v -> {
            homeViewModel.cardState.getModeFlag().setValue(cloudType);
        });
        //AI新建
        binding.createAi.setOnClickListener(v -> {
            // Same dialog and argument as the "ai" launch option at the end of setupViews.
            AiRouter.showGeneratedTextDialog(getActivity().getSupportFragmentManager(), 1);
            Analytics.trackEvent("S_Add_GPT", "S_GPT_New", "OneClick");
        });
        binding.createPoster.setOnClickListener(v -> {
            // Both analytics events are sent before the branch, whichever dialog then opens.
            Analytics.trackEvent("S_Add_GPT", "S_GPT_New", "Poster");
            Analytics.trackEvent("S_Poster", "S_Poster_Method", "New");
            // The same ConfigBizHelper.isAiEnabled() flag also hides the AI entries at the end of
            // setupViews.
            if (ConfigBizHelper.isAiEnabled()) {
                SpeechOptionsDialog speechOptionsDialog = SpeechOptionsDialog.newInstance(2,0.25f);
                speechOptionsDialog.show(getActivity().getSupportFragmentManager(), "createPosterDialog");
            } else {
                PublishWorkDialog.show(getActivity().getSupportFragmentManager(), PublishMode.POSTER);
            }
            homeViewModel.hideCreate();
        });

        //AI绘图
        binding.createPaint.setOnClickListener(v -> {
            // With DeviceState.getInstance().isTabletFlag() true the result is
            // "/aiDraw/home?isFromNative=1&insertMap=0&isPopupWindow=1", and it is opened via
            // AiRouter.routeAiPath. Otherwise it ends "&isPopupWindow=0" and goes to AiRouter.openAiDraw.
            String path = "/aiDraw/home?isFromNative=1&insertMap=0";
            if (DeviceState.getInstance().isTabletFlag()) {
                path += "&isPopupWindow=1";
            } else {
                path += "&isPopupWindow=0";
            }
            if (DeviceState.getInstance().isTabletFlag()) {
                AiRouter.routeAiPath(requireActivity(), path);
            } else {
                AiRouter.openAiDraw(requireActivity(), path);
            }
            homeViewModel.hideCreate();
        });
        //查看更多模板
        binding.tvToTemplate.setOnClickListener(v -> {
            // The panel is closed before homeViewModel is reset.
            homeViewModel.hideCreate();
            homeViewModel.reset();

        });
        initRecyclerViews();

        // setupViews runs on every onCreateView, so type "ai" is cleared once the AI dialog is
        // shown, and a recreated view does not open it again.
        if ("ai".equals(type)) {
            AiRouter.showGeneratedTextDialog(getActivity().getSupportFragmentManager(), 1);
            type = "";
            if (getArguments() != null) {
                // Writing back into the arguments matters because onCreate rereads type from them
                // when the fragment itself is recreated, which would otherwise bring back "ai".
                getArguments().putString("type", "");
            }
        }
        if (!ConfigBizHelper.isAiEnabled()) {
            binding.tvCreateTitleAi.setVisibility(View.GONE);
            binding.createAi.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Observed with the fragment as owner, so isLoggedIn keeps updating across view
        // recreations until the fragment is destroyed.
        homeViewModel.getRefreshState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                isLoggedIn = aBoolean;
            }
        });

        homeViewModel.cardState.getSubtitleEvent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String dirId) {
                // The subtitle event carries a directory id, which is handed on to
                // TemplateManager.
                TemplateManager.getInstance().onTemplateChanged(dirId);
            }
        });


        // Both lists feed showPublishes, so whichever of hotWorks or publishList emits last
        // decides the row. getViewLifecycleOwner() throws until onCreateView has returned a view.
        cloudHomeViewModel.recentCache.hotWorks.observe(this.getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> edPublishes) {
                dispatchPublishes(CloudHomeFragment.this, edPublishes);
            }
        });

        cloudHomeViewModel.publishList.observe(this.getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> edPublishes) {
                dispatchPublishes(CloudHomeFragment.this, edPublishes);
            }
        });
    }
    /**
     * Static bridge used by both observers; it only forwards to showPublishes on the given
     * fragment.
     */
    public static void dispatchPublishes(CloudHomeFragment fragment, List<EDPublish> data) {
        fragment.showPublishes(data);
    }

    @Override
    public void initPresenter() {
        homeViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
        fileViewModel = new ViewModelProvider(requireActivity()).get(FileListViewModel.class);
        AiChatViewModel aiChatViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
        cloudHomeViewModel = new ViewModelProvider(requireActivity()).get(CloudHomeViewModel.class);
        // refresh either re-emits cached hot works or starts a load into publishList; results
        // arrive through the observers set in initData.
        cloudHomeViewModel.refresh();
    }

    public final void showPublishes(List<EDPublish> data){
        // An empty list hides the title, the more-templates link and the list together. The three
        // are only touched when the list's visibility differs from the target, so they change as a
        // group.
        int visibility = data.size() == 0 ? View.GONE : View.VISIBLE;
        if (binding.recyclerTemplate.getVisibility() != visibility) {
            binding.tvToTemplate.setVisibility(visibility);
            binding.tvCreateTitleTemplate.setVisibility(visibility);
            binding.recyclerTemplate.setVisibility(visibility);
        }
        // At most six items are shown: with 10 items subList(0, 6) keeps the first six, and with 4
        // all four pass. subList is a view over data, not a copy.
        List<EDPublish> list = data.size() > 6 ? data.subList(0, 6) : data;
        // publishAdapter is null until setupViews has run initRecyclerViews.
        if (publishAdapter != null) {
            publishAdapter.submitList(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
