/*
 * Lists requested permissions in a dialog, one row per permission, each with a description and a
 * switch showing whether that permission is granted. The host sets the permissions array and a
 * listener. Flipping a switch calls the listener with that permission and the new state, and the
 * host then calls notifyPermissionChanged to rebind the matching row. onViewCreated sets up the
 * list and sizes the dialog from the row count, onStart builds the permission-to-description map
 * read when rows are bound, and the cancel text dismisses the dialog.
 */
package app.dialog;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.binding.RequestPermissionDialogBinding;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Map;

public class PermissionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * setPermissions turns null into an empty array; the adapter, the height calculation and the
     * row callbacks all read this array.
     */
    public String[] permissions = new String[0];
    /**
     * Keys are permission strings. A permission without an entry shows its raw name instead.
     */
    public Map<String, String> tips;
    public RequestPermissionDialogBinding binding;

    /**
     * Rebinds every row whose permission equals the argument, so duplicate entries all refresh. It
     * does nothing before the view and adapter exist.
     */
    public void notifyPermissionChanged(String permission) {
        if (permissions == null || binding == null || binding.recyclerPermission.getAdapter() == null) {
            return;
        }

        for (int i = 0; i < permissions.length; i++) {
            if (!TextUtils.isEmpty(permissions[i]) && permissions[i].equals(permission)) {
                binding.recyclerPermission.getAdapter().notifyItemChanged(i);
            }
        }
    }

    public interface OnPermissionSwitchListener {
        void onPermissionSwitch(String permission, boolean isOpen);
    }

    public void setListener(OnPermissionSwitchListener listener) {
        this.listener = listener;
    }

    public OnPermissionSwitchListener listener;


    /**
     * Call before the view is created, because onViewCreated computes the dialog height from the
     * array length.
     */
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
        if (this.permissions == null) {
            this.permissions = new String[0];
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks on any other view are only tracked, not handled.
        if (v.getId() == binding.tvCancel.getId()) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RequestPermissionDialogBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Rebuilt on every onStart from string resources, so the descriptions follow the current
        // locale.
        tips = new HashMap<>();
        tips.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,getString(R.string.tip_write_permission));
        tips.put(Manifest.permission.CAMERA,getString(R.string.tip_camera_permission));
        tips.put(Manifest.permission.RECORD_AUDIO,getString(R.string.tip_audio_permission));
        tips.put(Manifest.permission.WRITE_CALENDAR,getString(R.string.tip_calendar_permission));
        tips.put(Manifest.permission.BLUETOOTH_CONNECT, getString(R.string.tip_bluetooth_permission));
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.tvCancel.setOnClickListener(this);

        PermissionAdapter adapter = new PermissionAdapter();
        binding.recyclerPermission.setAdapter(adapter);
        binding.recyclerPermission.setNestedScrollingEnabled(false);
        binding.recyclerPermission.setLayoutManager(new LinearLayoutManager(requireContext()));

        ViewGroup.LayoutParams params = binding.getRoot().getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(requireContext());
        int screenHeight = ScreenUtils.getScreenHeight(requireContext());
        int minSize = Math.min(screenWidth, screenHeight);
        int width;
        // Tablets cap the width at 800 px; phones use 80% of the shorter side. Example: a 1600 x
        // 2560 tablet gets min(800, 1280) = 800, and a 1080 x 2340 phone gets 864.
        if (ScreenUtils.isTablet(requireContext())) {
            width = Math.min(800, (int) (minSize * 0.8f));
        } else {
            width = (int) (minSize * 0.8f);
        }
        // A fixed 180 dp plus 50 dp per row. With 3 permissions at density 3 that is 540 + 450 =
        // 990 px.
        int height = DensityUtils.dpToPx(requireContext(),180) + permissions.length * DensityUtils.dpToPx(requireContext(), 50);
        // The root may have no params yet, because it was inflated without a parent.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }

        binding.getRoot().setLayoutParams(params);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {

        public TextView descriptionView;
        public SlideSwitch switchView;

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);

            descriptionView = itemView.findViewById(R.id.tv_permission_des);

            switchView = itemView.findViewById(R.id.switch_permission);
            switchView.setSlideListener(new SlideSwitch.SlideListener() {
                @Override
                public void open() {
                    if (listener != null) {
                        // getLayoutPosition maps the holder back to its index in permissions, so
                        // the array must not change while rows are shown.
                        listener.onPermissionSwitch(permissions[getLayoutPosition()], true);
                    }
                    // After being opened, the switch is locked, so this row cannot be switched off
                    // again. A later rebind unlocks it only if the permission is still not
                    // granted.
                    switchView.setSlideable(false);
                }

                @Override
                public void close() {
                    if (listener != null) {
                        listener.onPermissionSwitch(permissions[getLayoutPosition()], false);
                    }
                }
            });
        }

    }

    public class PermissionAdapter extends RecyclerView.Adapter<PermissionViewHolder> {

        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new PermissionViewHolder(LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_permission, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {

            String permission = permissions[position];

            holder.descriptionView.setText(tips.containsKey(permission) ?
                    tips.get(permission) : permission);

            // Grant state is read live at each bind, which is why notifyPermissionChanged
            // refreshes a row. Granted rows show on and locked; other rows show off and slidable.
            boolean hasPermission = EDPermissionChecker.hasPermission(holder.switchView.getContext(), permission);
            holder.switchView.setStateOnly(hasPermission);
            holder.switchView.setSlideable(!hasPermission);
        }

        @Override
        public int getItemCount() {
            return permissions.length;
        }
    }

}
