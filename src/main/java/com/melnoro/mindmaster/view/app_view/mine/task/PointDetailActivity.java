package com.melnoro.mindmaster.view.app_view.mine.task;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.ednet.retrofit.model.task.PointDetailListData;
import com.melnoro.mindmaster.view.base.EDBaseActivity;

import account.password.ui.UserSession;
import app.checkin.ui.PointDetailAdapter;
import app.task.points.PointDetailLoader;
import app.ui.binding.PointDetailBinding;

/**
 * 积分明细: the signed-in user's remaining points and gifted AI points, then the list of point
 * records, as PointDetailLoader returns them.
 */
public class PointDetailActivity extends EDBaseActivity {

    public PointDetailBinding binding;
    public PointDetailAdapter adapter;
    public PointDetailLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PointDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.titleBar.tvTitlebarTitle.setText("积分明细");
        binding.titleBar.ivTitlebarBack.setOnClickListener(v -> finish());

        adapter = new PointDetailAdapter();
        binding.recyclerPoint.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerPoint.setAdapter(adapter);

        loader = new PointDetailLoader();
        // A failed load leaves the page as it is; data is null only on failure.
        loader.liveData.observe(this, result -> {
            PointDetailListData data = result.data;
            if (data == null) return;
            binding.tvAllPoint.setText(String.valueOf(data.getRemain_points()));
            binding.tvAiCounts.setText(String.valueOf(data.getGift_ai_points()));
            adapter.setItems(data.list);
        });
        loader.loadDetails(UserSession.getInstance().getUserId());
    }
}
