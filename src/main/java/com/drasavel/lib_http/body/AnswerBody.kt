/*
 * Holds a category and solve type, both defaulting to zero.
 */
package com.drasavel.lib_http.body

class AnswerBody constructor(
    var category:Int = 0,
    var solveType:Int = 0
) {


}
