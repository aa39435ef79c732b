/*
 * Open class that adds nothing to ArrayUtils; subclasses inherit it unchanged.
 */
package app.base2

import collection.ArrayUtils

open class LegacyBaseActivity : ArrayUtils()
