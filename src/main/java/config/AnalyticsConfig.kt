package config

/**
 * Analytics settings, filled in by BaseApplication.
 */
object AnalyticsConfig {
    @JvmField
    var channel: String = ""

    @JvmField
    var appKey: String = ""

    /** Drives the analytics SDK's log switch. */
    @JvmField
    var logEnabled: Boolean = false

    /** When set, no analytics events are sent. */
    @JvmField
    var isAnalyticsDisabled: Boolean = false
}
