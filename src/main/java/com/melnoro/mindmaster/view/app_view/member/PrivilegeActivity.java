/*
 * Shows the list of membership privileges with a pay button that forwards the chosen plan to
 * PayActivity. start packs the mode, the plan (EDActivities), a label and a community flag into
 * the intent, and onCreate reads them back, applies a transparent status bar and fills the
 * RecyclerView through refreshPrivileges. PrivilegeAdapter binds privilegeList directly, so the
 * list must be filled before the adapter is attached or notified. The pay area is hidden when no
 * plan was passed or the "use_fuser" preference is true.
 */
package com.melnoro.mindmaster.view.app_view.member;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDActivities;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lib.main.app.databinding.PrivilegeBinding;
import account.password.ui.UserSession;
import lib.main.app.module.feature.privilege.PrivilegeItem;
import app.analytics3.AppController;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeActivity extends EDBaseActivity implements View.OnClickListener {

    public PrivilegeBinding binding;
    public PrivilegeAdapter adapter;

    public List<PrivilegeItem> privilegeList;

    // 显示内容的模式
    public int mode;
    /**
     * May stay null when the caller passes none; the pay layout is then hidden and pay clicks are
     * ignored.
     */
    public EDActivities edActivities;
    public String payLabel;
    public boolean isCommunity;

    /**
     * The extra keys used here must match the ones onCreate reads.
     */
    public static void start(Context context, int mode, EDActivities edActivities, String payLabel, boolean isCommunity) {
        Intent intent = new Intent(context, PrivilegeActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("edActivities", edActivities);
        intent.putExtra("payLabel", payLabel);
        intent.putExtra("is_community", isCommunity);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PrivilegeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 跳转沉浸式
        Window window = getWindow();
        // Clears translucency and lets the window draw the bar background, so the transparent
        // color applies and the content can lay out behind the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }

        Intent intent = getIntent();
        if (null != intent) {
            // Each extra is read only when present, so missing ones keep the defaults: mode 0,
            // null plan and label, and isCommunity false.
            if (intent.hasExtra("mode")) {
                mode = intent.getIntExtra("mode", 0);
            }

            if (intent.hasExtra("edActivities")) {
                edActivities = intent.getParcelableExtra("edActivities");
            }

            if (intent.hasExtra("payLabel")) {
                payLabel = intent.getStringExtra("payLabel");
            }

            if (intent.hasExtra("is_community")) {
                isCommunity = intent.getBooleanExtra("is_community", false);
            }
        }

        if ((boolean) PrefsUtils.getDefaultValue(AppController.getAppContext(), "use_fuser", false) || edActivities == null) {
            binding.payLayout.setVisibility(View.GONE);
        } else {
            // The discount price is shown when the discount's magnitude exceeds 0.0001; for
            // example, a discount of 0.00005 shows the plain price.
            binding.payButton.setText(getString(R.string.tip_pay_now) + "¥" + (Math.abs(edActivities.getDiscount()) > 0.0001 ? edActivities.getDiscountPrice() : edActivities.getPrice()));
        }

        binding.payButton.setOnClickListener(this);
        refreshPrivileges();
        binding.backButton.setOnClickListener(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshPrivileges() {
        // A new list is assigned rather than the old one cleared; this works because the adapter
        // reads the field each time it binds.
        privilegeList = new ArrayList<>();
        switch (mode) {
            case 0:
                privilegeList.addAll(PrivilegeItem.getPrimaryList());
                break;
            case 1:
            default:
                privilegeList.addAll(PrivilegeItem.getSecondaryList());
                break;
        }

        // The adapter and layout manager are set up on the first call only; later calls just
        // notify the adapter of the new list.
        if (null == adapter) {
            adapter = new PrivilegeAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            binding.recyclerView.setLayoutManager(layoutManager);
            binding.recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        if (view.getId() == binding.backButton.getId()) {
            finish();
        } else if (view.getId() == binding.payButton.getId()) {
            // Without a plan there is nothing to pay for, so the click is only tracked.
            if (edActivities == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            if (!canClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            // paySource is a static shared with the payment flow: 2 when the plan has an activity
            // code, otherwise 0.
            if (!TextUtils.isEmpty(edActivities.getActivityCode())) {
                UserSession.paySource = 2;
            } else {
                UserSession.paySource = 0;
            }

            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra(getString(R.string.member_type), edActivities.getType());
            intent.putExtra(getString(R.string.member_title), edActivities.getTitle());
            // Here the discount price is passed whenever the discount is non-zero.
            intent.putExtra(getString(R.string.member_price), (edActivities.getDiscount() != 0) ? edActivities.getDiscountPrice() : edActivities.getPrice());
            intent.putExtra("payLabel", payLabel);
            intent.putExtra("is_community", isCommunity);
            startActivity(intent);
        }
        // Tracks back-button and fall-through clicks; the early returns above track their own.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeAdapter.PrivilegeViewHolder> {
        @NonNull
        @Override
        public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PrivilegeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_privilege_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PrivilegeViewHolder holder, int position) {
            // Each position reads icon, title and detail from privilegeList, so the list must
            // cover every index up to getItemCount.
            holder.iconView.setImageResource(privilegeList.get(position).getIconRes());
            holder.titleView.setText(privilegeList.get(position).getTitle());
            holder.detailView.setText(privilegeList.get(position).getDetail());
        }

        @Override
        public int getItemCount() {
            return privilegeList.size();
        }

        public class PrivilegeViewHolder extends RecyclerView.ViewHolder {

            public ImageView iconView;
            public TextView titleView;
            public TextView detailView;

            public PrivilegeViewHolder(@NonNull View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.iv_privilege_icon);
                titleView = itemView.findViewById(R.id.tv_privilege_title);
                detailView = itemView.findViewById(R.id.tv_privilege_detail);
            }
        }
    }
}
