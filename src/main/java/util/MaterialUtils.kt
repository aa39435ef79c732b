package util

import android.text.SpannableString

object MaterialUtils {
    /** The text of a card screen title as a span, ready for a TextView. */
    fun getSpanTitle(text: String): CharSequence {
        return SpannableString(text)
    }
}
