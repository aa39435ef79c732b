/*
 * Loads diary pages of 20 from HttpEngine, with DiaryListCallback receiving this view model.
 * Single diaries are deleted through a SimpleCallback that wraps the caller's action.
 */
package com.drasavel.answer.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import callback.DiaryListCallback
import callback.SimpleCallback
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.DiaryBean
import com.drasavel.lib_http.bean.DiaryListBean

class DiaryListViewModel(application: Application) : BaseViewModel(application) {

    val diaryList = MutableLiveData<DiaryListBean>()

    fun loadDiaryList(page: Int) {
        // Page 1 is a refresh, so old records are cleared before the request. If there is no list
        // yet, nothing is cleared.
        if (page == 1) {
            diaryList.value?.records?.clear()
        }
        HttpEngine.getDiaryList(
            page,
            20,
            DiaryListCallback(this)
        )
    }

    /** Deletes [bean] on the server; [onDeleted] runs once it is gone. */
    fun deleteDiary(bean: DiaryBean, onDeleted: () -> Unit) {
        HttpEngine.deleteDiary(bean.id, SimpleCallback(onDeleted))
    }
}
