/*
 * Adapts a Kotlin function to a LiveData Observer; equality and hashing delegate to that same
 * function instance.
 */
package com.drasavel.answer.elements

import androidx.lifecycle.Observer

internal class FunctionObserver<T>(private val listener: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        listener(value)
    }

    override fun equals(other: Any?): Boolean =
        other is FunctionObserver<*> && listener == other.listener

    override fun hashCode(): Int = listener.hashCode()
}
