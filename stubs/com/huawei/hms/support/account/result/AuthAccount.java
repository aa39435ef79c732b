// Stand-in for Huawei's com.huawei.hms.support.account.result.AuthAccount (HMS account kit, not served).
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private String displayName;
    private String avatarUriString;
    private String unionId;

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }

    public String getUnionId() {
        return unionId;
    }
}
