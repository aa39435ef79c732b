package com.drasavel.answer.elements

import android.app.Application
import androidx.activity.k
import androidx.lifecycle.r_2
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.AstrologyElement
import com.drasavel.lib_http.bean.FourElementsCatalog
import com.drasavel.lib_utils.MMkvSPUtils
import identity.CurrentIdentity
import cache.ElementsCache
import request.RequestToken
import wa.b_2

/**
 * Loads the four-elements catalog for the current identity and drops state kept for a previous
 * identity before any load.
 */
class FourElementsViewModel(application: Application) : BaseViewModel(application) {
    val catalogState = r_2<FourElementsCatalog?>()
    val loadState = r_2(ElementsLoadState.Idle)
    /**
     * The element whose id matches the value under "four_elements_selected" is chosen first;
     * otherwise AstrologyElement.forSign picks one.
     */
    val selectedElement = r_2(
        AstrologyElement.values().firstOrNull {
            it.id == MMkvSPUtils.b("four_elements_selected", "")
        } ?: AstrologyElement.forSign(MMkvSPUtils.d().b(6, "constellation_index"))
    )

    private val requestToken = RequestToken()
    private var identity: String? = null
    private var disposable: b_2? = null

    fun loadCatalog(force: Boolean) {
        val current = CurrentIdentity.current()
        // On an identity change the running request is invalidated and state is reset before the
        // cache lookup, so a catalog of another identity is never shown.
        if (identity != current) {
            cancelCurrentRequest()
            identity = current
            catalogState.k(null)
            loadState.k(ElementsLoadState.Idle)
        }
        if (!force) {
            val cached = ElementsCache.cachedFor(current)
            if (cached != null) {
                catalogState.k(cached)
                loadState.k(ElementsLoadState.Ready)
                return
            }
            // A request for this identity is already running.
            if (loadState.d() == ElementsLoadState.Loading) return
        }
        disposable?.a()
        if (force) {
            // A forced load empties the cache so a stale catalog cannot be served while the new
            // request runs.
            ElementsCache.clear()
        }
        catalogState.k(null)
        // Every request records its identity and a new sequence number; callbacks compare both and
        // ignore anything older.
        requestToken.token = current
        val sequence = ++requestToken.sequence
        loadState.k(ElementsLoadState.Loading)

        HttpEngine.getFourElements(object : SimpleObservable<ResponseObject>() {
            override fun onError(e: Throwable) {
                // Stale errors are ignored so they cannot overwrite the state of a newer request.
                if (isLatestRequest(sequence, current)) {
                    showError()
                }
            }

            override fun onNext(t: ResponseObject?) {
                if (!isLatestRequest(sequence, current)) return
                if (t == null || t.status != 200) {
                    showError()
                    if (t != null) {
                        k.E(t.status)
                    }
                    return
                }
                val data = t.data as FourElementsCatalog?
                if (data == null) {
                    ElementsCache.clear()
                    catalogState.k(null)
                    loadState.k(ElementsLoadState.Empty)
                } else {
                    // If validated() throws IllegalArgumentException, this is reported as an error
                    // and nothing is cached.
                    try {
                        val validated = data.validated()
                        // Identity and catalog are written together under the ElementsCache lock
                        // so readers holding that lock see a matching pair.
                        synchronized(ElementsCache) {
                            ElementsCache.cachedIdentity = current
                            ElementsCache.cachedCatalog = validated
                        }
                        catalogState.k(validated)
                        loadState.k(ElementsLoadState.Ready)
                    } catch (error: IllegalArgumentException) {
                        error.message
                        showError()
                    }
                }
            }

            override fun onSubscribe(d: b_2?) {
                // A subscription for a superseded request is not kept, so it cannot replace the
                // handle of the current one.
                if (isLatestRequest(sequence, current)) {
                    disposable = d
                } else {
                    d?.a()
                }
            }
        })
    }

    override fun onCleared() {
        cancelCurrentRequest()
    }

    private fun showError() {
        catalogState.k(null)
        ElementsCache.clear()
        loadState.k(ElementsLoadState.Error)
    }

    /**
     * Returns false when the identity or the sequence has moved on.
     */
    private fun isLatestRequest(sequence: Long, identity: String): Boolean {
        val current = CurrentIdentity.current()
        if (current != identity) {
            // The identity changed while the request was running: drop the state kept for the old one.
            if (this.identity == identity) {
                cancelCurrentRequest()
                this.identity = current
                ElementsCache.cachedFor(current)
                catalogState.k(null)
                loadState.k(ElementsLoadState.Idle)
            }
            return false
        }
        return sequence == requestToken.sequence &&
            current == requestToken.token
    }

    private fun cancelCurrentRequest() {
        // Bumping the sequence makes callbacks of an already running request fail isLatestRequest.
        requestToken.sequence += 1
        requestToken.token = null
        disposable?.a()
    }
}
