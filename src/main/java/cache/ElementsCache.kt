package cache

import com.drasavel.lib_http.bean.FourElementsCatalog

/**
 * The last validated four-elements catalog and the identity it was loaded for. Writers lock on
 * this object so identity and catalog change together.
 */
object ElementsCache {
    var cachedIdentity: String? = null
    var cachedCatalog: FourElementsCatalog? = null

    fun cachedFor(identity: String): FourElementsCatalog? = synchronized(this) {
        if (cachedIdentity == identity) cachedCatalog else null
    }

    fun clear() = synchronized(this) {
        cachedIdentity = null
        cachedCatalog = null
    }
}
