/*
 * Handles the constellation list response. Once the status check passes, it stores the list on the
 * fragment and selects the first entry in the adapter. It then shows that entry's summary and
 * reveals the logo. Network errors go only through ResponseUtils.handleStatus.
 */
package answer.listener

import com.drasavel.answer.R
import com.drasavel.answer.fragment.ConstellationFragment
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.ConstellationBean
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

class ConstellationObservable(private val fragment: ConstellationFragment) : SimpleObservable() {
    override fun onNext(value: Any?) {
        (value as? ResponseObject<*>)?.run {
            // handleStatus returning true means the status was already dealt with, so the response
            // is dropped.
            if (ResponseUtils.handleStatus(status)) return
            // If data is not a list, the cast yields null and the fragment state is left as it
            // was.
            val data = data as? ArrayList<ConstellationBean>
            data?.let {
                fragment.constellations = it
                // An empty list is still stored, but the adapter, name and summary are only set
                // when there is at least one entry.
                if (it.size > 0) {
                    fragment.binding.listType.adapter = fragment.adapter
                    with(fragment.adapter) {
                        // Position 0 matches the name set below and the summary taken from it[0].
                        selectedPosition = 0
                        notifyDataSetChanged()
                    }
                    fragment.binding.tvConstellationName.setText(R.string.text_constellation_baiyang_full)
                    val summary = it[0].summary
                    fragment.binding.tvConstellationDetail.text = summary
                }
                // Posted to the scroll view so the logo appears after the current layout pass.
                // This runs even for an empty list.
                fragment.binding.scrollMain.post { fragment.binding.ivConstellationLogo.visible() }
            }
        }
    }

    override fun onError(e: Throwable) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
