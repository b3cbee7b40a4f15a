/*
 * Shows the account's devices in a RecyclerView, marks the row of the device the app runs on, and
 * lets the user delete any other row. The dialog fills the list through setDevices. A delete tap
 * asks the shared view model to remove the device on the server and drops the row from the list at
 * once.
 */
package app.device.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.mindmap.model.ClientInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>{
    /**
     * Owned by the adapter: setDevices copies into it and delete taps remove from it, so the views
     * and this list must change together.
     */
    public List<ClientInfo> devices;
    public DeviceViewModel viewModel;

    public DeviceListAdapter(DeviceViewModel viewModel) {
        this.viewModel = viewModel;
        this.devices = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        ClientInfo clientInfo   = devices.get(position);
        String deviceMsg   = devices.get(holder.getLayoutPosition()).getVersion();
        // A row counts as current when its version text equals the app's device name; the list
        // repository renames the matched row to that name so this check finds it.
        boolean isCurrentDevice = AppController.getApplication().getDeviceName().equals(deviceMsg);
        if (isCurrentDevice) {
            deviceMsg = deviceMsg + "(" + holder.itemView.getContext().getString(R.string.tip_current_device) + ")";
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.title.setText(deviceMsg);
        // The divider is hidden only under the last row.
        holder.divider.setVisibility(holder.getLayoutPosition() != devices.size() -1 ?View.VISIBLE :View.GONE);
        // Rows that are neither desktop nor mobile get no image set here.
        if(clientInfo.isDesktop()){
            holder.icon.setImageResource(R.drawable.vector_device_pc);
        }else if(clientInfo.isMobile()){
            holder.icon.setImageResource(R.drawable.vector_device_android);
        }
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false));
    }
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon;
        public TextView title;
        public TextView deleteButton;

        public View divider;
        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.iv_device);
            this.title = itemView.findViewById(R.id.tv_ai_title);
            this.deleteButton = itemView.findViewById(R.id.tv_device_delete);
            this.divider = itemView.findViewById(R.id.view_line);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    // getLayoutPosition gives -1 while the holder is not laid out, and the row may
                    // already be gone, so such a tap is only tracked and otherwise ignored.
                    if (position < 0 || position >= devices.size()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    ClientInfo deviceInfo = devices.get(position);
                    // The device's channel is what the server is told to delete; the row is
                    // removed without waiting for the reply.
                    viewModel.deleteDevice(deviceInfo.getChannel(), deviceInfo.isMobile());
                    devices.remove(position);
                    notifyItemRemoved(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public void setDevices(List<ClientInfo> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }
}
