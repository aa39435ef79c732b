/*
 * Base view model that holds the application and that BaseActivity registers as a lifecycle
 * observer. All six lifecycle callbacks are empty and final, so subclasses cannot react to them by
 * overriding.
 */
package com.drasavel.answer.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

open class BaseViewModel(application: Application) : AndroidViewModel(application),
    DefaultLifecycleObserver {
    final override fun onCreate(owner: LifecycleOwner) {
    }
    final override fun onStart(owner: LifecycleOwner) {
    }
    final override fun onResume(owner: LifecycleOwner) {
    }
    final override fun onPause(owner: LifecycleOwner) {
    }
    final override fun onStop(owner: LifecycleOwner) {
    }
    final override fun onDestroy(owner: LifecycleOwner) {
    }
}
