/*
 * Handles results of a Huawei app-update check. The companion holds a nullable shared
 * AppUpdateClient and the device manufacturer. UpdateCallback receives results as
 * CheckUpdateCallBack: onUpdateInfo reads the result Intent and shows the Huawei update dialog
 * when upgrade info is present and the context still exists. It ends the process if a compulsory
 * update was cancelled.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.os.Build
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.hms.jos.JosApps
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack
import java.lang.ref.WeakReference

/**
 * 版本更新检查工具类
 *
 * 功能说明：
 * 1. 收到更新信息后弹出华为更新对话框
 * 2. 强制更新被取消时退出应用
 */
class UpdateChecker {

    companion object {
        /** 华为应用更新客户端 */
        var updateClient: AppUpdateClient? = null

        /** 设备制造商 */
        val manufacturer = Build.MANUFACTURER

        /**
         * 更新回调处理
         */
        class UpdateCallback(context: Context) : CheckUpdateCallBack {

            /** 持有上下文的弱引用 */
            val contextRef = WeakReference(context)

            override fun onUpdateInfo(intent: Intent?) {
                if (intent == null) return

                val status = intent.getIntExtra("status", -99)
                val client = updateClient
                val rtnCode = intent.getIntExtra("failcause", -99)
                val rtnMessage = intent.getStringExtra("failreason")
                val compulsoryUpdateCancel = intent.getBooleanExtra("compulsoryUpdateCancel", false)

                // Only an ApkUpgradeInfo payload leads to a dialog; a missing extra or one of
                // another type becomes null and skips it.
                val updateInfo = intent.getSerializableExtra("updatesdk_update_info")
                val appInfo = if (updateInfo is ApkUpgradeInfo) {
                    updateInfo
                } else {
                    null
                }

                appInfo?.let {
                    // The weak reference lets the context be collected; if it already was, the
                    // dialog is skipped without notice.
                    contextRef.get()?.let { context ->
                        JosApps.getAppUpdateClient(context)
                            .showUpdateDialog(context, it, false)
                    }
                }

                // 如果是强制更新且用户取消，退出应用
                if (compulsoryUpdateCancel) {
                    // This check runs after the dialog step whether or not a dialog was shown, and
                    // it stops the process with status 0.
                    System.exit(0)
                }
            }

            override fun onMarketInstallInfo(intent: Intent) {
                // 市场安装信息
            }

            override fun onMarketStoreError(responseCode: Int) {
                // 市场存储错误
            }

            override fun onUpdateStoreError(responseCode: Int) {
                // 更新存储错误
            }
        }
    }
}
