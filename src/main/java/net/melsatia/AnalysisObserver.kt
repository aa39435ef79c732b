/*
 * Receives a question-analysis response and publishes its AnswerAnalysisBean to the view model's
 * analysisResult. The previous value stays in place on errors, on special statuses or when the
 * data is empty.
 */
package net.melsatia

import util.ResponseUtils
import com.drasavel.answer.vm.AnalysisViewModel
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.AnswerAnalysisBean
import com.drasavel.lib_http.exception.NetworkError

/**
 * 题目解析请求
 */
class AnalysisObserver(private val analysisModel: AnalysisViewModel) :
    SimpleObservable() {

    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }

    override fun onNext(r: Any?) {
        val responseBean = r as ResponseObject<*>?
        if (responseBean != null) {
            // Short-circuit evaluation skips status 87 without calling handleStatus; any other
            // status goes to handleStatus, and the data is used only when it returns false.
            // isSuccess is not checked.
            if (responseBean.status != 87 && !ResponseUtils.handleStatus(
                    responseBean.status
                )
            ) {
                val answerAnalysisBean = responseBean.data as AnswerAnalysisBean?
                if (answerAnalysisBean != null) {
                    analysisModel.analysisResult.value = answerAnalysisBean
                }
            }
        }
    }

}
