package callback

import com.drasavel.answer.vm.DiaryListViewModel
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.DiaryListBean
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

/**
 * A page of diaries -> the view model's list: page 1 replaces what is held, later pages are appended to it.
 * When no page comes, the held list is set again so the screen's refresh and load-more spinners stop.
 */
class DiaryListCallback(private val vm: DiaryListViewModel) : SimpleObservable() {

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>?
        val page = if (response == null || ResponseUtils.handleStatus(response.status)) {
            null
        } else {
            response.data as DiaryListBean?
        }
        val held = vm.diaryList.value
        if (page == null) {
            if (held != null) {
                vm.diaryList.value = held
            }
        } else if (page.current == 1 || held == null) {
            vm.diaryList.value = page
        } else {
            held.records.addAll(page.records)
            held.current = page.current
            held.total = page.total
            vm.diaryList.value = held
        }
    }

    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
        vm.diaryList.value?.let { vm.diaryList.value = it }
    }
}
