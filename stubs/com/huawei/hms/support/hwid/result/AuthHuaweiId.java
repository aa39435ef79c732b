// Stand-in for Huawei's com.huawei.hms.support.hwid.result.AuthHuaweiId (HMS account kit, not served).
package com.huawei.hms.support.hwid.result;

import android.net.Uri;

public class AuthHuaweiId {
    private String displayName;
    private Uri avatarUri;
    private String unionId;

    public String getDisplayName() {
        return displayName;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public String getUnionId() {
        return unionId;
    }
}
