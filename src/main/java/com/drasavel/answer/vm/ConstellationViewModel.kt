/*
 * Holds the constellation list and a single mate result as LiveData. No loading happens here, so
 * the values must be set from outside.
 */
package com.drasavel.answer.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.lib_http.bean.ConstellationBean
import com.drasavel.lib_http.bean.ConstellationMateBean

class ConstellationViewModel(application: Application) : BaseViewModel(application) {

    val constellations = MutableLiveData<ArrayList<ConstellationBean>>()

    val constellationMate = MutableLiveData<ConstellationMateBean>()

}
