/*
 * Exposes one observable AnswerAnalysisBean holder; nothing in this class fills it, so callers
 * must set it.
 */
package com.drasavel.answer.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.lib_http.bean.AnswerAnalysisBean

class AnalysisViewModel(application: Application) : BaseViewModel(application) {
    val analysisResult = MutableLiveData<AnswerAnalysisBean>()
}
