// Stand-in for Huawei's com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo (HMS update SDK, not served).
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
