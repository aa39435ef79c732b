/*
 * Keeps the card array screen's user info and card names as LiveData, with a plain, unobserved
 * hasLoaded flag.
 */
package com.drasavel.answer.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.lib_http.bean.CardUserInfoBean

class CardArrayViewModel(application: Application) : BaseViewModel(application) {

    val userInfo = MutableLiveData<CardUserInfoBean>()

    val cardNames = MutableLiveData<ArrayList<String>>()

    var hasLoaded = false

}
