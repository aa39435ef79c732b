// Stand-in for Huawei's com.huawei.hms.jos.JosAppsClient (HMS, not served): initialisation finishes at once.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    public Task<Void> init(AppParams params) {
        return new Task<>(null, null);
    }
}
