/*
 * Singleton whose string form is "kotlin.Unit", for use as a no-result value.
 */
package app.common

/**
 * 表示无返回值的单例。
 */
object UnitObject {

    override fun toString(): String {
        return "kotlin.Unit"
    }
}
