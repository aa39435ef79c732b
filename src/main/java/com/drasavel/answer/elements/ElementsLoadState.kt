/*
 * Loading phases of the elements catalog; the share screen distinguishes only Loading.
 */
package com.drasavel.answer.elements

enum class ElementsLoadState {
    Idle,
    Loading,
    Ready,
    Empty,
    Error
}
