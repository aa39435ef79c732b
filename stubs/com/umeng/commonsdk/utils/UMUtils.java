// Stand-in for the Umeng SDK's UMUtils (no served package). The app runs in one process.
package com.umeng.commonsdk.utils;

import android.content.Context;

public class UMUtils {
    public static boolean isMainProgress(Context context) {
        return true;
    }
}
