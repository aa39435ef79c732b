/*
 * Predicate that returns true only for a string of zero length.
 */
package com.drasavel.answer.dialog

val EmptyTextChecker: (String) -> Boolean =
    { it.isEmpty() }
