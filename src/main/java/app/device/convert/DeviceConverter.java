/*
 * Turns the server's device records into a list of ClientInfo objects, one per record and in the
 * same order.
 */
package app.device.convert;

import com.melnoro.ednet.retrofit.model.device.DeviceData;

import app.mindmap.model.ClientInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceConverter {

    // maps the server's device list to ClientInfo entries
    public static ArrayList<ClientInfo> convert(List<DeviceData> deviceList) {
        ArrayList<ClientInfo> originClientInfo = new ArrayList<>();
        ClientInfo info = null;
        for (int i = 0; i < deviceList.size(); i++) {
            // Each entry gets a new ClientInfo: the id goes to channel, the name to version, the
            // type to user agent and the platform to device type.
            info = new ClientInfo();
            info.setChannel(deviceList.get(i).getDeviceId());
            info.setVersion(deviceList.get(i).getDeviceName());
            info.setUserAgent(deviceList.get(i).getDeviceType());
            info.setDeviceType(deviceList.get(i).getPlatform());
            originClientInfo.add(info);
        }

        return originClientInfo;
    }
}
