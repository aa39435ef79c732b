/*
 * Open class that adds nothing to ArrayUtils; subclasses inherit it unchanged.
 */
package app.text

import collection.ArrayUtils

open class TextBaseHelper : ArrayUtils()
