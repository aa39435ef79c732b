/*
 * Loads the four-elements catalog for the current identity over HTTP and publishes it, along with
 * a load state, through LiveData. loadCatalog serves the shared ElementsCache unless forced.
 * Otherwise it starts a request tagged with the identity and a sequence number held in
 * requestToken. Every callback checks isLatestRequest, so results from superseded requests or from
 * an identity that has since changed are dropped. cancelCurrentRequest bumps the sequence and
 * disposes the subscription. Validated data is written to ElementsCache under a lock on that
 * object, and every error path clears both the cache and the published catalog.
 */
package com.drasavel.answer.elements

import android.app.Application
import androidx.lifecycle.MutableLiveData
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
import io.reactivex.disposables.Disposable
import util.ResponseUtils

class FourElementsViewModel(application: Application) : BaseViewModel(application) {
    val catalogState = MutableLiveData<FourElementsCatalog?>()
    val loadState = MutableLiveData(ElementsLoadState.Idle)
    /**
     * The first selection is the element whose id equals the saved string; if none matches,
     * AstrologyElement.forSign is applied to the stored int.
     */
    val selectedElement = MutableLiveData(
        AstrologyElement.values().firstOrNull {
            it.id == MMkvSPUtils.decodeString("four_elements_selected", "")
        } ?: AstrologyElement.forSign(MMkvSPUtils.getMmkv().getInt(6, "constellation_index"))
    )

    /**
     * Holds the identity and sequence number of the only request whose callbacks may still change
     * state.
     */
    private val requestToken = RequestToken()
    /**
     * Holds the identity the published state belongs to; it is null until the first call, so the
     * first loadCatalog always resets state.
     */
    private var identity: String? = null
    private var disposable: Disposable? = null

    fun loadCatalog(force: Boolean) {
        val current = CurrentIdentity.current()
        // On an identity switch, the running request is cancelled and the old catalog is withdrawn
        // before anything else happens.
        if (identity != current) {
            cancelCurrentRequest()
            identity = current
            catalogState.value = null
            loadState.value = ElementsLoadState.Idle
        }
        // A non-forced call returns cached data for this identity, or leaves an already running
        // request alone.
        if (!force) {
            val cached = ElementsCache.cachedFor(current)
            if (cached != null) {
                catalogState.value = cached
                loadState.value = ElementsLoadState.Ready
                return
            }
            // A request for this identity is already running.
            if (loadState.value == ElementsLoadState.Loading) return
        }
        // The old subscription is disposed; its callbacks would fail the sequence check anyway,
        // because the sequence is incremented below.
        disposable?.dispose()
        if (force) {
            ElementsCache.clear()
        }
        catalogState.value = null
        requestToken.token = current
        // For example, the sequence goes from 4 to 5, so any callback that captured 4 is ignored.
        val sequence = ++requestToken.sequence
        loadState.value = ElementsLoadState.Loading

        HttpEngine.getFourElements(object : SimpleObservable() {
            override fun onError(e: Throwable) {
                if (isLatestRequest(sequence, current)) {
                    showError()
                }
            }

            override fun onNext(value: Any?) {
                val response = value as ResponseObject<*>?
                if (!isLatestRequest(sequence, current)) return
                // A null or non-200 response becomes the Error state; only a real status is passed
                // on to handleStatus.
                if (response == null || response.status != 200) {
                    showError()
                    if (response != null) {
                        ResponseUtils.handleStatus(response.status)
                    }
                    return
                }
                val data = response.data as FourElementsCatalog?
                if (data == null) {
                    ElementsCache.clear()
                    catalogState.value = null
                    loadState.value = ElementsLoadState.Empty
                } else {
                    try {
                        // validated() may throw IllegalArgumentException, which the catch below
                        // turns into the Error state.
                        val validated = data.validated()
                        synchronized(ElementsCache) {
                            ElementsCache.cachedIdentity = current
                            ElementsCache.cachedCatalog = validated
                        }
                        catalogState.value = validated
                        loadState.value = ElementsLoadState.Ready
                    } catch (error: IllegalArgumentException) {
                        error.message
                        showError()
                    }
                }
            }

            // Only the latest request keeps its Disposable; a stale subscription is disposed
            // immediately.
            override fun onSubscribe(d: Disposable?) {
                if (isLatestRequest(sequence, current)) {
                    disposable = d
                } else {
                    d?.dispose()
                }
            }
        })
    }

    override fun onCleared() {
        cancelCurrentRequest()
    }

    private fun showError() {
        catalogState.value = null
        ElementsCache.clear()
        loadState.value = ElementsLoadState.Error
    }

    /**
     * Returns true only when the identity is unchanged and both the sequence and token match
     * requestToken. If the identity changed and the published state still belongs to the request's
     * identity, that state is reset to Idle.
     */
    private fun isLatestRequest(sequence: Long, identity: String): Boolean {
        val current = CurrentIdentity.current()
        if (current != identity) {
            // The identity changed while the request was running: drop the state kept for the old one.
            if (this.identity == identity) {
                cancelCurrentRequest()
                this.identity = current
                ElementsCache.cachedFor(current)
                catalogState.value = null
                loadState.value = ElementsLoadState.Idle
            }
            return false
        }
        return sequence == requestToken.sequence &&
            current == requestToken.token
    }

    private fun cancelCurrentRequest() {
        // Bumping the sequence invalidates the running request's callbacks even if dispose does
        // not stop them.
        requestToken.sequence += 1
        requestToken.token = null
        disposable?.dispose()
    }
}
