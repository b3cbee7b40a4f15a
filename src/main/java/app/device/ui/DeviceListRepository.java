/*
 * Fetches the account's devices, finds the row for the device the app runs on, sorts the list and
 * posts it as a DeviceListResult. refreshDevices runs the request on an IO thread. On success it
 * converts the server data to ClientInfo rows, renames the first matching mobile row to this
 * device's name and puts it first; on failure it posts an empty, unmatched result. The matched
 * flag tells the dialog whether this device still needs to be added.
 */
package app.device.ui;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.device.DeviceData;
import com.melnoro.ednet.retrofit.service.device.DeviceApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.device.convert.DeviceConverter;
import app.http.HttpClientHolder;
import app.mindmap.model.ClientInfo;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListRepository {
    public DeviceApiService deviceApiService;
    /**
     * Written with postValue from the IO thread; observers on the main thread get only the latest
     * value.
     */
    public MutableLiveData<DeviceListResult> result = new MutableLiveData<>();

    public DeviceListRepository() {
        deviceApiService = ServiceFactory.createService(DeviceApiService.class);
    }

    public MutableLiveData<DeviceListResult> getResult() {
        return result;
    }

    public class DeviceListResult extends SimpleResult {
        public List<ClientInfo> devices;
        /**
         * True when some mobile row was matched to this device by Android ID or by name.
         */
        public boolean matched;

        public DeviceListResult(boolean isSuccess, String msg, boolean matched, List<ClientInfo> devices) {
            super(isSuccess, msg);
            this.matched = matched;
            this.devices = devices;
        }

        public List<ClientInfo> getDevices() {
            return devices;
        }

        public boolean getMatched() {
            return matched;
        }
    }

    public void refreshDevices() {
        deviceApiService.getDeviceList(HttpClientHolder.getInstance().getVersionCode(),
                HttpClientHolder.getInstance().getBaseUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<DeviceData>>>() {
                    @Override
                    public void onFailure(BaseResponse deviceListBaseResponse) {
                        super.onFailure(deviceListBaseResponse);
                        // A failure yields an empty list with matched false and a null message.
                        result.postValue(new DeviceListResult(false, null, false,
                                new ArrayList<>()));
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<DeviceData>> deviceListBaseResponse) {
                        //convert result
                        List<ClientInfo> devices = DeviceConverter.convert(deviceListBaseResponse.data);
                        final String currentVersionCode = AppController.getApplication().getAndroidId();
                        final String currentDeviceName = AppController.getApplication().getDeviceName();
                        boolean matched = false;
                        // check & fix if current/login device is accepted.
                        for (int idx = 0; idx < devices.size(); ++idx) {
                            ClientInfo device = devices.get(idx);
                            // Only rows typed android, mobile or pad, ignoring case, can match
                            // this device; rows of any other type are skipped.
                            if (!isMobileDevice(DeviceListRepository.this, device.getDeviceType())) {
                                continue;
                            }
                            // A row matches if its channel equals this device's Android ID or its
                            // version equals the device name. Renaming the row to the current name
                            // makes both the comparator and the adapter treat it as current. The
                            // loop stops at the first match, so later rows keep their names.
                            if (currentVersionCode.equals(device.getChannel()) || currentDeviceName.equals(device.getVersion())) {
                                device.setVersion(currentDeviceName);
                                matched = true;
                                break;
                            }
                        }
                        // sort to put the current device on top, mobile devices before desktop ones.
                        Collections.sort(devices, new Comparator<ClientInfo>() {
                            @Override
                            public int compare(ClientInfo left, ClientInfo right) {
                                // Rows named like the current device come first, then mobile,
                                // then other rows, then desktop. Collections.sort
                                // is stable, so server order is kept within each group.
                                boolean leftCurrent = currentDeviceName.equals(left.getVersion());
                                boolean rightCurrent = currentDeviceName.equals(right.getVersion());
                                if (leftCurrent != rightCurrent) {
                                    return leftCurrent ? -1 : 1;
                                }
                                if (leftCurrent) {
                                    return 0;
                                }

                                // For example, desktop A, other B, mobile C and the current row D
                                // sort to D, C, B, A.
                                return Integer.compare(rank(left), rank(right));
                            }

                            // Mobile wins over desktop when a row reports both.
                            private int rank(ClientInfo device) {
                                if (device.isMobile()) {
                                    return 0;
                                }
                                return device.isDesktop() ? 2 : 1;
                            }
                        });
                        result.postValue(new DeviceListResult(true, deviceListBaseResponse.getMsg(), matched, devices));
                    }
                });
    }

    /**
     * Static wrapper that delegates to the given repository's isMobileType.
     */
    public static boolean isMobileDevice(DeviceListRepository repository, String deviceType) {
        return repository.isMobileType(deviceType);
    }

    /**
     * A null name returns false, since equalsIgnoreCase with a null argument is false.
     */
    public final boolean isMobileType(String name) {
        return "android".equalsIgnoreCase(name) ||
                "mobile".equalsIgnoreCase(name) ||
                "pad".equalsIgnoreCase(name);
    }
}
