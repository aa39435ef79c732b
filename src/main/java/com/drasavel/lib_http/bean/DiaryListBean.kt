/*
 * Holds a page of diary records with paging counters.
 */
package com.drasavel.lib_http.bean

import java.util.ArrayList

class DiaryListBean {
    var current: Int = 0
    var total: Int = 0
    var size: Int = 0
    var records: ArrayList<DiaryBean> = arrayListOf()

    /**
     * The copy shares the same records list instance and lowers total by one, so a total of 5
     * becomes 4.
     */
    fun copy(): DiaryListBean {
        return DiaryListBean().apply {
            records = this@DiaryListBean.records
            total = this@DiaryListBean.total - 1
            size = this@DiaryListBean.size
            current = this@DiaryListBean.current
        }
    }
}
