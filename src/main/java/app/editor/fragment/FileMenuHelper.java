/*
 * Backs a phone file screen's host: it picks light or dark menu backgrounds, reports whether a
 * keyboard-class Bluetooth device is connected, and sets the screen layout. It also checks whether
 * the app for a share target index is installed, picking the overseas or domestic package list
 * once and caching it on the instance.
 */
package app.editor.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.widget.LinearLayout;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModel;

import app.analytics3.AppController;
import app.theme.ThemeColors;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import share.ShareHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

public class FileMenuHelper implements ViewModelHost {

    /**
     * Null until the first supportsOrientation call, which picks the list from isMindMasterGFlag
     * at that moment and keeps it for the life of the instance.
     */
    public String[] shareTargetPackages;

    @Override
    public void applyLayout(Activity activity, LinearLayout linearLayout, boolean z) {
        if (linearLayout != null) {
            if (z) {
                linearLayout.setBackgroundResource(R.drawable.bg_show_file_menu_dark);
            } else {
                linearLayout.setBackgroundResource(R.drawable.bg_show_file_menu);
            }
        }

    }

    @Override
    public boolean isSupported(Context context) {
        boolean found = false;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            PrefsUtils.putDefaultValue(context, "is_show_alt_ope_tip", 1);
            return false;
        }
        try {
            Collection<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            // The fallback runs in order: GATT connections, then GATT_SERVER connections, then
            // bonded devices. Each is tried only when the previous list is non-null and empty.
            if (connectedDevices != null && connectedDevices.size() == 0) {
                connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
            }
            if (connectedDevices != null && connectedDevices.size() == 0) {
                connectedDevices = adapter.getBondedDevices();
            }
            if (connectedDevices == null) {
                return false;
            }
            // Stops at the first match. A bonded device counts only if isDeviceConnected is also
            // true.
            for (BluetoothDevice dev : connectedDevices) {
                BluetoothClass classBT = dev.getBluetoothClass();
                // 1344: peripheral keyboard device class
                if (isDeviceConnected(dev) && (classBT != null && classBT.getDeviceClass() == 1344)) {
                    found = true;
                    break;
                }
            }
            return found;

        } catch (NoSuchMethodException e) {
            return false;
        } catch (InvocationTargetException e2) {
            return false;
        } catch (IllegalAccessException e3) {
            return false;
        }
    }

    /**
     * Invokes BluetoothDevice's non-public isConnected method by reflection. A missing method
     * surfaces as NoSuchMethodException, which isSupported turns into false.
     */
    private Boolean isDeviceConnected(BluetoothDevice bluetoothDevice) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // 获取连接状态
        return (Boolean) BluetoothDevice.class.getDeclaredMethod("isConnected").invoke(bluetoothDevice);
    }

    @Override
    public <VM extends ViewModel> void bindToActivity(Activity activity, VM viewModel) {
        // Sets the phone layout first, then loads the activity's dark-mode setting. The view model
        // is not used.
        activity.setContentView(R.layout.activity_show_file_phone);
        ThemeColors.loadDarkModeSetting(activity);
    }

    @Override
    public <VM extends ViewModel> void bindViewModel(VM viewModel, boolean isScreenSharing) {

    }

    @Override
    public boolean supportsOrientation(Context context, int i) {
        if (shareTargetPackages == null) {
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                shareTargetPackages = ShareHelper.overseasPackages;
            } else {
                shareTargetPackages = ShareHelper.domesticPackages;
            }
        }

        if (i >= 3 || (!DeviceState.getInstance().isMindMasterGFlag() && this.shareTargetPackages[i].equals(AppController.getLocalizedString(R.string.wechat_pkg)))) {
            return AppController.getWxApi().isWXAppInstalled();
        }
        return ScreenUtils.isAppInstalled(context, this.shareTargetPackages[i]);
    }

    @Override
    public void applyLayoutMode(Activity activity, LinearLayout linearLayout, boolean z) {
        if (linearLayout != null) {
            if (z) {
                linearLayout.setBackgroundResource(R.drawable.bg_show_file_menu_dark);
            } else {
                linearLayout.setBackgroundResource(R.drawable.bg_show_file_menu);
            }
        }

    }
}
