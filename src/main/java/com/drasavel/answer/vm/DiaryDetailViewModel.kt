/*
 * Holds one observable flag for the diary detail screen, starting in edit mode.
 */
package com.drasavel.answer.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.drasavel.answer.base.BaseViewModel

class DiaryDetailViewModel(application: Application) : BaseViewModel(application) {


    val isEditMode = MutableLiveData<Boolean>(true)
}
