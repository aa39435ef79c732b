package com.drasavel.answer.reading

/**
 * What ReadingLoadingView shows; updating means a catalog is already on screen.
 */
sealed class ReadingState {
    data class Loading(val updating: Boolean) : ReadingState()
    data class Error(val updating: Boolean) : ReadingState()
}
