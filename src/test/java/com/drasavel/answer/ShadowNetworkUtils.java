package com.drasavel.answer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app's availability check (utilcode NetworkUtils) resolves a public host and pings a public address; no run here
 * may do that. This shadow answers it from the host's emulated connectivity (Robolectric's ConnectivityManager), so
 * switching connectivity off there is what the app sees. Registered for every test in robolectric.properties.
 */
@Implements(NetworkUtils.class)
public class ShadowNetworkUtils {
    @SuppressWarnings("deprecation")
    private static boolean connected() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Implementation
    protected static boolean isAvailable() {
        return connected();
    }

    @Implementation
    protected static void isAvailableAsync(Utils.Consumer<Boolean> consumer) {
        boolean available = connected();
        new Handler(Looper.getMainLooper()).post(() -> consumer.accept(available));
    }
}
