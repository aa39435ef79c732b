/*
 * Holds a constellation's names, image id and index, plus a checked flag that starts false.
 */
package com.drasavel.answer.bean

class ConstellationLocalData(var name: String, var fullName: String, var image: Int, var index: Int) {
    var checked: Boolean = false
}
