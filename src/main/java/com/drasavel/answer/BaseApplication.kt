package com.drasavel.answer

import android.app.Application
import android.content.Context
import app.update.Analytics
import com.blankj.utilcode.util.Utils
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_utils.MMkvSPUtils
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import config.AnalyticsConfig

/**
 * BaseApplication
 *
 * 说明：
 * - 应用入口（Application）。
 * - 负责：
 *   1) 全局单例管理（sInstance/appContext）。
 *   2) 配置 HttpEngine 渠道信息。
 *   3) 初始化 MMKV（轻量级持久化）。
 *   4) 配置并预初始化数据统计 SDK。
 * 注意：
 * - Analytics.init() 在 onCreate 仅在隐私协议同意的情况下初始化；未同意则不初始化。
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // 单例与上下文
        sInstance = this
        appContext = applicationContext

        // 1) HttpEngine 设置渠道
        HttpEngine.channel = "other"

        // 2) 初始化 MMKV 持久化框架
        MMKV.initialize(this)

        // 3) 配置数据统计
        AnalyticsConfig.channel = "other"
        AnalyticsConfig.appKey = "YOUR_UMENG_APP_KEY"
        AnalyticsConfig.logEnabled = false

        // 日志开关
        UMConfigure.setLogEnabled(AnalyticsConfig.logEnabled)

        // 数据统计 SDK 预初始化
        UMConfigure.preInit(this, AnalyticsConfig.appKey, AnalyticsConfig.channel)

        // 4) 根据隐私协议同意与否决定是否初始化 Analytics
        if (MMkvSPUtils.getMmkv().decodeBool("is_agree_privacy", false)) {
            // 已同意隐私协议
            Analytics.init()
        }
    }

    companion object {
        /**
         * 全局应用实例（单例）
         */
        lateinit var sInstance: BaseApplication

        /**
         * 全局应用上下文（applicationContext）
         */
        lateinit var appContext: Context
    }
}
