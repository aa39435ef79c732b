/*
 * Serializable class with no fields or members.
 */
package com.drasavel.lib_http.body

import java.io.Serializable

class ObjBody() : Serializable {
}
