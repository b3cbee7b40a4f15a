/*
 * Shows topic albums in a grid whose column count depends on device type and orientation. Tapping
 * a thumbnail opens the album's detail screen with a shared-element animation. A TopicViewModel
 * owns an AlbumDataSource that receives a ServerApiClient's answers, and the activity observes two
 * of its streams: the album list and finished cover downloads. When the list arrives, the grid is
 * redrawn and a download is requested for each cover missing on disk. Each finished download
 * refreshes its matching row, which decodes the cover from the file.
 */
package com.melnoro.mindmaster.view.app_view.community.more_topic;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDAlbum;
import com.melnoro.mindmaster.view.app_view.community.topic_detail.TopicDetailActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.model.holder.AlbumListHolder;
import app.model.holder.LabelHolder;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.core.ui.account.data.AlbumDataSource;
import app.analytics3.AppController;
import app.util.BitmapUtils;
import app.util.DeviceState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreTopicsActivity extends EDBaseActivity implements View.OnClickListener {
    /**
     * Assigned in initData, not initViews. initViews calls loadAlbums on it, so initData must
     * already have run.
     */
    public TopicViewModel viewModel;

    public AppCompatImageView backButton;
    public RecyclerView topicRecycler;

    public GridLayoutManager layoutManager;
    /**
     * Tablets get 2 columns in portrait and 4 in landscape, phones 1 and 2; onConfigurationChanged
     * recomputes it.
     */
    public int spanCount;
    public AlbumAdapter adapter;
    /**
     * Read by position in the adapter and by getItemCount, so it must be non-null before the grid
     * lays out.
     */
    public List<EDAlbum> albums;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        setContentView(R.layout.activity_more_topic);
        initViews();
    }

    public final void initViews() {
        backButton = (AppCompatImageView) findViewById(R.id.iv_more_topic_back);
        backButton.setOnClickListener(this);
        topicRecycler = (RecyclerView) findViewById(R.id.recycler_more_topic);
        // Tablets show more columns than phones, landscape more than portrait
        if (DeviceState.getInstance().isTabletFlag()) {
            spanCount = AppController.getApplication().isPortrait() ? 2 : 4;
        } else {
            spanCount = AppController.getApplication().isPortrait() ? 1 : 2;
        }
        layoutManager = new GridLayoutManager(this, spanCount);
        topicRecycler.setLayoutManager(layoutManager);

        adapter = new AlbumAdapter();
        topicRecycler.setAdapter(adapter);
        albums = new ArrayList<>();
        viewModel.loadAlbums();
    }

    @Override
    public void initData() {
        // ViewModelProvider keeps the same TopicViewModel across configuration changes, and both
        // observers are bound to this activity's lifecycle.
        viewModel = new ViewModelProvider(this).get(TopicViewModel.class);
        viewModel.repository.getAlbums().observe(this, new Observer<AlbumListHolder>() {
            @Override
            public void onChanged(AlbumListHolder albumListHolder) {
                // A failed result leaves the current grid unchanged.
                if (!albumListHolder.isSuccess()) {
                    return;
                }
                // Results may arrive while albums is still null, so the list is created here if
                // needed.
                if (albums != null) {
                    albums.clear();
                } else {
                    albums = new ArrayList<>();
                }
                albums.addAll(albumListHolder.getAlbums());
                // Redraws every row. Covers not yet on disk are bound from their missing paths and
                // refreshed later by the cover observer.
                adapter.notifyDataSetChanged();
                // Download the covers that are not stored locally yet
                for (int i=0; i < albums.size(); i++) {
                    File file = new File(albums.get(i).getCoverPath());
                    if (!file.exists()) {
                        // The cover is fetched into exactly the path that onBindViewHolder later
                        // decodes from.
                        viewModel.downloadCover(albums.get(i).getCoverUrl(), file.getAbsolutePath());
                    }
                }

            }
        });
        viewModel.repository.getCoverUpdates().observe(this, new Observer<LabelHolder>() {
            @Override
            public void onChanged(LabelHolder labelHolder) {
                if (!labelHolder.isSuccess()) {
                    return;
                }
                // The label is compared with each album's cover URL to find the finished download.
                // Only the first matching row is rebound, and rebinding makes it decode the
                // now-present file.
                for (int i=0; i < albums.size(); i++) {
                    if (albums.get(i).getCoverUrl().equals(labelHolder.getLabel())) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DeviceState.getInstance().isTabletFlag()) {
            spanCount = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4;
        } else {
            spanCount = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        }
        layoutManager.setSpanCount(spanCount);
    }

    /**
     * Wires the client to the data source so that results land in the repository's streams, which
     * the activity observes.
     */
    public static class TopicViewModel extends AndroidViewModel {
        public final AlbumDataSource repository;
        public final WorkView albumService;

        public TopicViewModel(Application application) {
            super(application);
            repository = new AlbumDataSource();
            albumService = new ServerApiClient(repository);
        }

        /**
         * Starts the album list request. The answer comes through the repository's album stream,
         * not as a return value.
         */
        public void loadAlbums() {
            albumService.showWorkEmpty();
        }

        /**
         * Takes the cover URL and the destination file path, and completion is reported through
         * the repository's cover stream.
         */
        public void downloadCover(String coverLabel, String filepath) {
            albumService.showWorkUser(coverLabel, filepath);
        }
    }

    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_topic, parent, false);
            return new AlbumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            // The bitmap is decoded from disk on every bind, so a row shows a new cover only after
            // it is rebound.
            Bitmap bitmap = BitmapUtils.decodeBitmap(albums.get(position).getCoverPath());
            holder.thumbnail.setImageBitmap(bitmap);
            holder.titleView.setText(albums.get(position).getTitle());
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        public class AlbumViewHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView thumbnail;
            public TextView titleView;
            public CardView cardView;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                thumbnail = (AppCompatImageView) itemView.findViewById(R.id.iv_item_more_topic);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                cardView = (CardView) itemView.findViewById(R.id.card_topic_bg);
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // getLayoutPosition maps the tapped holder back to its album in the
                        // current list.
                        int position = getLayoutPosition();
                        Intent intent = new Intent(MoreTopicsActivity.this, TopicDetailActivity.class);
                        intent.putExtra("album", albums.get(position));
                        // Both views are shared elements keyed by string resources. The detail
                        // screen must use the same transition names for the animation to link
                        // them.
                        Pair<View, String> thumbPair = Pair.create(thumbnail, getString(R.string.album_thumb));
                        Pair<View, String> cardPair = Pair.create(cardView, getString(R.string.album_thumb_card));
                        ActivityOptionsCompat transition = ActivityOptionsCompat.makeSceneTransitionAnimation(MoreTopicsActivity.this, thumbPair, cardPair);
                        startActivity(intent, transition.toBundle());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }
}
