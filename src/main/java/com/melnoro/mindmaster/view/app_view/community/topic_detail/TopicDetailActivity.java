/*
 * Shows one topic album: its title and cover sit above a template list hosted in a
 * TemplateListFragment, with three tabs that change the list's order. The launch intent's album is
 * posted to TopicDetailViewModel's album LiveData. The album observer then fills the header,
 * caches the cover when it is not yet on disk, and creates or reuses the fragment. Tab taps go
 * through the tab LiveData, whose observer restyles the tabs and reorders the fragment; the
 * loading state of the shared PublishStateViewModel sets the lock that blocks tab taps. Publish
 * requests from that ViewModel open MapInfoActivity, and its result is posted back to the same
 * ViewModel.
 */
package com.melnoro.mindmaster.view.app_view.community.topic_detail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.melnoro.edbean.data.EDAlbum;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.community.more_topic.MoreTopicsActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.Analytics;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.core.ui.account.data.AlbumDataSource;
import app.analytics3.AppController;
import app.community.feed.FeedType;
import app.community.feed.PublishStateViewModel;
import app.community.feed.TemplateListFragment;
import app.model.holder.LabelHolder;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.livedata.SingleEventLiveData;

import java.io.File;

public class TopicDetailActivity extends EDBaseActivity implements View.OnClickListener {
    /**
     * True while a reorder is in progress. A tab change sets it, each loading value overwrites it,
     * and onClick ignores tab taps while it holds.
     */
    public boolean locked;
    public EDAlbum album;
    public TemplateListFragment templateFragment;
    /**
     * Index of the highlighted tab, 0 to 2. It starts at 0, so the tab observer ignores an initial
     * value of 0.
     */
    public int selectedTab;
    public TopicDetailViewModel viewModel;

    public AppBarLayout appBar;
    public AppCompatImageView headerImage;

    public TextView titleView;
    public AppCompatImageView backView, coverView;
    public FrameLayout topicFrame;
    public TextView moreTopicsView;
    public ConstraintLayout picLayout;
    public PublishStateViewModel pageViewModel;
    public TextView lastTab;
    public TextView viewTab;
    public TextView goodTab;
    /**
     * Pixels of app bar scrolling over which the header image fades in; initViews sets it from 80
     * dp.
     */
    public int collapseDistance;

    // Wide screens get 75% of the screen width, capped at 1200 px.
    public final void updateLayoutWidth() {
        ViewGroup.LayoutParams layoutParams = picLayout.getLayoutParams();
        int w;
        w = ScreenUtils.getScreenWidth(this);

        // Example: a 2000 px screen gives 1500, which is capped to 1200; a 1440 px screen gives
        // 1080; a 1000 px screen keeps 1000.
        if (1200 <= w) {
            int w75 = (int) (w * 0.75F);
            if (1200 <= w75) {
                w = 1200;
            } else {
                w = w75;
            }
        }
        layoutParams.width = w;
        picLayout.setLayoutParams(layoutParams);
    }

    /**
     * Must run after setContentView. It binds the views, routes clicks to onClick, styles the
     * first tab as selected and sizes the picture layout.
     */
    public final void initViews() {
        appBar = findViewById(R.id.appbar_topic_detail);
        headerImage = findViewById(R.id.iv_topic_detail);

        titleView = findViewById(R.id.tv_more_topic_title);
        backView = (AppCompatImageView) findViewById(R.id.iv_more_topic_back);
        backView.setOnClickListener(this);

        coverView = (AppCompatImageView) findViewById(R.id.iv_item_more_topic);
        topicFrame = (FrameLayout) findViewById(R.id.frame_topic_detail);
        moreTopicsView = (TextView) findViewById(R.id.tv_view_more_topic);
        moreTopicsView.setOnClickListener(this);


        picLayout = (ConstraintLayout) findViewById(R.id.layout_topic_pic);
        initTabs();
        updateLayoutWidth();

        collapseDistance = DensityUtils.dpToPx(this, 80.0F);
        // Fade in the header image while the app bar collapses.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offsets are zero or negative as the bar collapses. Example: at density 3 the
                // distance is 240 px, so an offset of -120 gives alpha 0.5, anything past -240
                // gives 1, and a fully expanded bar (offset 0) leaves the image transparent.
                int absOffset = Math.abs(offset);
                float alpha = absOffset <= collapseDistance ? Math.min((float) absOffset / collapseDistance, 1.0f) : 1.0f;
                headerImage.setAlpha(alpha);
            }
        });
    }

    /**
     * Finishes when there is no intent or no "album" extra. Otherwise it posts the album so the
     * album observer refreshes the page, then logs a column-page event with the album name.
     * viewModel must already be set by initData, since it is dereferenced here.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        album = intent.getParcelableExtra("album");
        if (album == null) {
            finish();
            return;
        }
        viewModel.getAlbumLiveData().setValue(album);

        Analytics.trackEventPairNoContext("S_Column_Page", "S_Column_Name", album.getName());
    }

    public PublishStateViewModel getPageViewModel() {
        return pageViewModel;
    }

    private int setSelectedTab(int index) {
        this.selectedTab = index;
        return index;
    }

    private int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Goes through the tab LiveData instead of setting selectedTab directly, so the tab observer
     * does the restyle and the reorder in one place.
     */
    public final void requestTab(int index) {
        viewModel.getTabLiveData().setValue(index);
    }

    private AppCompatImageView getCoverView() {
        return coverView;
    }

    private TextView getTitleView() {
        return titleView;
    }

    private TopicDetailViewModel getViewModel() {
        return viewModel;
    }


    @Override
    public void initData() {
        // Both ViewModels are scoped to this activity, so they and their LiveData outlive
        // recreation on configuration changes.
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        pageViewModel = new ViewModelProvider(this).get(PublishStateViewModel.class);

        viewModel.getDataSource().getCoverUpdates().observe(this, new androidx.lifecycle.Observer<LabelHolder>() {
            @Override
            public void onChanged(LabelHolder labelHolder) {
                // Only a successful update whose label equals the current album's cover URL
                // reloads the cover. That URL is the value the album observer passes as the label
                // to cacheImage, so updates for any other album are dropped.
                if (!labelHolder.isSuccess()) {
                    return;
                }
                if (!album.getCoverUrl().equals(labelHolder.getLabel())) {
                    return;
                }

                ImageLoader.loadUrl(TopicDetailActivity.this, album.getCoverPath(), getCoverView());
            }
        });

        viewModel.getAlbumLiveData().observe(this, new androidx.lifecycle.Observer<EDAlbum>() {
            @Override
            public void onChanged(EDAlbum edAlbum) {
                getTitleView().setText(edAlbum.getName());
                // The cover path names a local file. If the file is missing, caching starts and
                // the cover-update observer shows the image later.
                File file = new File(edAlbum.getCoverPath());
                if (!file.exists()) {
                    getViewModel().cacheImage(edAlbum.getCoverUrl(), file.getAbsolutePath());
                } else {
                    ImageLoader.loadUrl(TopicDetailActivity.this, edAlbum.getCoverPath(), getCoverView());
                }

                FragmentManager manager = getSupportFragmentManager();
                // After recreation the fragment manager restores the fragment under its tag.
                // Looking it up first keeps a single list fragment; only when none exists is a new
                // one (topic feed, order 0) added to topicFrame.
                if (templateFragment == null) {
                    if (manager.findFragmentByTag("templateListFragment") != null) {
                        templateFragment = (TemplateListFragment) manager
                                .findFragmentByTag("templateListFragment");
                    } else {
                        templateFragment = TemplateListFragment.newInstanceWithOrder(FeedType.TOPIC, 0);
                        templateFragment.setAlbum(edAlbum);
                        getPageViewModel().setFlag(true);
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(topicFrame.getId(), templateFragment, "templateListFragment");
                        transaction.commit();
                    }
                }
                if (templateFragment != null) {
                    // This is a reference comparison, so a different album object, such as one
                    // from onNewIntent, resets the list. If another tab is selected, posting 0
                    // lets the tab observer do the reorder. If tab 0 is already selected, that
                    // observer would return early, so the order and the flag are set here instead.
                    if (templateFragment.getAlbum() != edAlbum) {
                        templateFragment.setAlbum(edAlbum);
                        if (getSelectedTab() != 0) {
                            getViewModel().getTabLiveData().setValue(0);
                        } else {
                            templateFragment.setOrderIndex(getSelectedTab());
                            getPageViewModel().setFlag(true);
                        }
                    }
                }
            }
        });

        viewModel.getTabLiveData().observe(this, new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Repeated values are ignored, including an initial 0, because selectedTab starts
                // at 0.
                if (getSelectedTab() == integer) {
                    return;
                }
                setSelectedTab(integer);
                refreshTabStyles();
                // The reorder sets pendingResult, the new order index and the flag on the shared
                // page ViewModel. locked then blocks further tab taps until the loading LiveData
                // posts false.
                if (templateFragment != null) {
                    getPageViewModel().pendingResult.setValue(true);
                    templateFragment.setOrderIndex(integer);
                    getPageViewModel().setFlag(true);
                    locked = true;
                }
            }
        });

        getPageViewModel().getLoadingLiveData().observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                TopicDetailActivity.this.locked = aBoolean;
            }
        });

        getPageViewModel().publishState.observe(this, new androidx.lifecycle.Observer<EDPublish>() {
            @Override
            public void onChanged(EDPublish publish) {
                // Each publish request opens MapInfoActivity through publishLauncher.
                publishLauncher.launch(publish);
            }
        });
    }

    public androidx.activity.result.ActivityResultLauncher<EDPublish> publishLauncher = null;

    {
        // Registration happens in an instance initializer, during construction, because the
        // Activity Result API requires callers to register before the activity is created. The
        // returned publish is written to publishLiveData.
        publishLauncher = registerForActivityResult(new PublishContract(), new androidx.activity.result.ActivityResultCallback<EDPublish>() {
            @Override
            public void onActivityResult(EDPublish result) {
                getPageViewModel().publishLiveData.setValue(result);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Removes this activity from the application's activity list, then finishes, running the
        // reverse shared-element transition if one is set.
        AppController.getApplication().removeActivity(TopicDetailActivity.this);
        supportFinishAfterTransition();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == backView.getId()) {
            onBackPressed();
        } else if (v.getId() == lastTab.getId()) {
            // A tap while locked still records the click but returns before requestTab; without
            // the call here, the early return would skip the tracking call at the end.
            if (locked) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            requestTab(0);
        } else if (v.getId() == viewTab.getId()) {
            if (locked) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            requestTab(1);
        } else if (v.getId() == goodTab.getId()) {
            if (locked) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            requestTab(2);
        } else if (v.getId() == moreTopicsView.getId()) {
            startActivityWithExtras(this, MoreTopicsActivity.class, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutWidth();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        handleIntent(getIntent());
        initViews();

        // Resumes any enter transition that was postponed.
        supportStartPostponedEnterTransition();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. handleIntent then posts its
        // album, and the album observer swaps it into the existing fragment.
        setIntent(intent);
        handleIntent(intent);
    }

    public final void refreshTabStyles() {
        // The selected tab gets the selected state and the highlight colour, and the other two get
        // the default text colour. A selectedTab outside 0 to 2 leaves no tab highlighted.
        lastTab.setSelected(selectedTab == 0);
        viewTab.setSelected(selectedTab == 1);
        goodTab.setSelected(selectedTab == 2);
        lastTab.setTextColor(AppController.getColorCompat(selectedTab == 0 ? R.color.fill_color_00C4A1 : R.color.text_color_default));
        viewTab.setTextColor(AppController.getColorCompat(selectedTab == 1 ? R.color.fill_color_00C4A1 : R.color.text_color_default));
        goodTab.setTextColor(AppController.getColorCompat(selectedTab == 2 ? R.color.fill_color_00C4A1 : R.color.text_color_default));
    }

    public final void initTabs() {
        lastTab = (TextView) findViewById(R.id.tv_community_last);
        viewTab = (TextView) findViewById(R.id.tv_community_view);
        goodTab = (TextView) findViewById(R.id.tv_community_good);

        lastTab.setOnClickListener(this);
        viewTab.setOnClickListener(this);
        goodTab.setOnClickListener(this);

        lastTab.setSelected(true);
        refreshTabStyles();
    }

    /**
     * Sends the EDPublish to MapInfoActivity under "edPublish" and reads the same key back. The
     * result code is ignored, so any result that carries an intent yields its extra, and a result
     * with no intent yields null.
     */
    public class PublishContract extends androidx.activity.result.contract.ActivityResultContract<EDPublish, EDPublish> {
        @Override
        public Intent createIntent(Context context, EDPublish input) {
            Intent intent = new Intent(TopicDetailActivity.this, MapInfoActivity.class);
            intent.putExtra("edPublish", input);
            return intent;
        }

        @Override
        public EDPublish parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }

            return intent.getParcelableExtra("edPublish");
        }
    }

    /**
     * cache is a ServerApiClient built over the same dataSource whose cover updates the activity
     * observes.
     */
    public static class TopicDetailViewModel extends androidx.lifecycle.AndroidViewModel {

        public final AlbumDataSource dataSource;
        public final WorkView cache;
        public final SingleEventLiveData<EDAlbum> albumLiveData;
        public final androidx.lifecycle.MutableLiveData<Integer> tabLiveData;

        public TopicDetailViewModel(@NonNull Application application) {
            super(application);

            this.dataSource = new AlbumDataSource();
            this.cache = new ServerApiClient(this.dataSource);

            this.albumLiveData = new SingleEventLiveData<>();
            this.tabLiveData = new androidx.lifecycle.MutableLiveData<>();
        }

        public AlbumDataSource getDataSource() {
            return dataSource;
        }

        public void cacheImage(String label, String path) {
            // Passes the cover URL as the label, together with the target file path, to
            // cache.showWorkUser.
            this.cache.showWorkUser(label, path);
        }

        public SingleEventLiveData<EDAlbum> getAlbumLiveData() {
            return albumLiveData;
        }

        public androidx.lifecycle.MutableLiveData<Integer> getTabLiveData() {
            return tabLiveData;
        }
    }

}
