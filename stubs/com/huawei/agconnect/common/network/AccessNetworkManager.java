// Stand-in for Huawei AppGallery Connect remote config (not served here): the fetch fails, so the defaults the app sets stay in force.
package com.huawei.agconnect.common.network;

public class AccessNetworkManager {
    private static final AccessNetworkManager INSTANCE = new AccessNetworkManager();

    public static AccessNetworkManager getInstance() {
        return INSTANCE;
    }

    public void setAccessNetwork(boolean access) {
    }
}
