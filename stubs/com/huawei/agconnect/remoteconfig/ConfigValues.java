// Stand-in for Huawei AppGallery Connect remote config (not served here): the fetch fails, so the defaults the app sets stay in force.
package com.huawei.agconnect.remoteconfig;

public interface ConfigValues {
}
