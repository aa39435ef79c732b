// Stand-in for Huawei AppGallery Connect's AccessNetworkManager (no served package; analytics service: does nothing).
package com.huawei.agconnect.common.network;

public class AccessNetworkManager {
    private static final AccessNetworkManager INSTANCE = new AccessNetworkManager();

    public static AccessNetworkManager getInstance() {
        return INSTANCE;
    }

    public void setAccessNetwork(boolean allowed) {
    }
}
