package com.drasavel.answer.fragment

import com.drasavel.answer.R
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.AnswerBean
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

/**
 * Answer request: keeps the answer on the fragment and fills the answer card (text and page).
 * [type] is the answer type the request was made for.
 */
class AnswerResultCallback(private val fragment: AnswerFragment, private val type: Int) : SimpleObservable() {

    override fun onNext(o: Any?) {
        val response = o as ResponseObject<*>? ?: return
        if (!ResponseUtils.handleStatus(response.status) && response.isSuccess && response.data != null) {
            val answer = response.data as AnswerBean
            fragment.answerBean = answer
            fragment.binding.tvAnswerContent.text = answer.context
            fragment.binding.tvAnswerKeyPage.text =
                fragment.getString(R.string.text_answer_page_size, answer.pageSize.toString())
        }
    }

    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
