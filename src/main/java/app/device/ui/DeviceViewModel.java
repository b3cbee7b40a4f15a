/*
 * Holds the list, delete and add repositories that the device dialog and adapter share, and
 * forwards their calls.
 */
package app.device.ui;

import android.app.Application;

import androidx.annotation.NonNull;

import androidx.lifecycle.AndroidViewModel;

import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;

public class DeviceViewModel extends AndroidViewModel {
    public SingleEventLiveData<Boolean> dismissEvent = new SingleEventLiveData<>();
    public DeviceListRepository repository = new DeviceListRepository();
    public DeviceDeleteRepository deleteRepository = new DeviceDeleteRepository();
    public DeviceAddRepository addRepository = new DeviceAddRepository();

    /**
     * Static, so shared by every instance; it starts true, and addCurrentDevice clears it before
     * sending the request.
     */
    public static boolean sAddPending = true;

    public DeviceViewModel(@NonNull Application application) {
        super(application);
    }

    public void addCurrentDevice() {
        sAddPending = false;
        // Registers this device with its Android ID, its device name and the type "android", which
        // the list repository counts as mobile.
        addRepository.addDevice(AppController.getApplication().getAndroidId(), AppController.getApplication().getDeviceName(),
                "android");
    }

    public void refreshDeviceList() {
        repository.refreshDevices();
    }

    public void deleteDevice(String versionCode, boolean isMobile) {
        deleteRepository.deleteDevice(versionCode, isMobile);
    }

    public void notifyDismiss() {
        // setValue must run on the main thread.
        dismissEvent.setValue(true);
    }
}
