/*
 * Bound property reference on MediaPlayerHelper whose get returns the receiver's runtime class. It
 * throws if boundReceiver is null.
 */
package com.drasavel.answer.base

import kotlin.jvm.internal.PropertyReference0Impl

/**
 * 绑定到 [MediaPlayerHelper] 的 javaClass 属性引用
 */
internal class MediaPlayerHelperCreatePlayerInstance1 : PropertyReference0Impl(
    MediaPlayerHelper,
    Class.forName("kotlin.jvm.JvmClassMappingKt"),
    "javaClass",
    "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;",
    1
) {
    override fun get(): Any {
        return boundReceiver!!.javaClass
    }
}
