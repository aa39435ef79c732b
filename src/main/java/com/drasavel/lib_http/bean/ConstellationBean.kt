/*
 * Pairs an integer index with a summary string, defaulting to 0 and empty.
 */
package com.drasavel.lib_http.bean

class ConstellationBean {
    var constellationIndex: Int = 0
    var summary: String = ""
}
