package identity

import app.viewext.LocaleUtils
import com.drasavel.lib_utils.MMkvSPUtils

/**
 * Who is reading in which language: a catalog is cached for one such identity only.
 */
object CurrentIdentity {
    fun current(): String = MMkvSPUtils.decodeString("user_account_id", "") + "|" + LocaleUtils.getLanguage()
}
