/*
 * Removes one diary entry from the list held by the activity's view model and republishes that
 * list.
 */
package com.drasavel.answer.activity

import com.drasavel.lib_http.bean.DiaryBean

/**
 * 日记删除执行
 */
internal class DiaryDeleteAction(
    private val activity: DiaryListActivity,
    private val bean: DiaryBean
) : () -> Unit {
    override fun invoke() {
        activity.run {
            val liveData = viewModel.diaryList
            val listBean = liveData.value
            if (listBean != null) {
                listBean.records.remove(bean)
                // Reassigning the value notifies observers, which then redraw the adapter.
                liveData.value = listBean.copy()
            }
        }
    }

}
