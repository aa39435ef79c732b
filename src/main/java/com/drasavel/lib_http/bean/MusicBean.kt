/*
 * Describes one playable audio item, with equality and hashing based only on resource. Two items
 * with the same resource but a different id or name count as equal in sets and list lookups.
 */
package com.drasavel.lib_http.bean

class MusicBean {
    var id: String = ""
    var icon: String = ""
    var name: String = ""
    var resource: String = ""
    var index: Int = 0
    var listening: Int = 0
    var isPlaying: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MusicBean

        if (resource != other.resource) return false

        return true
    }

    override fun hashCode(): Int {
        return resource.hashCode()
    }
}
