/*
 * Adds nothing to BaseViewModel; it declares no fields or methods.
 */
package com.drasavel.answer.vm

import android.app.Application
import com.drasavel.answer.base.BaseViewModel

class SplashViewModel(application: Application):BaseViewModel(application) {
}
