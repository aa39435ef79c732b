/*
 * Caps the text of a row as the user types and mirrors it into the adapter's `items`. The cap
 * depends on a stored language setting, with the system language passed as its fallback value.
 * Too-long text is cut and written back into the field, which runs this watcher again with text
 * that fits.
 */
package answer.adapter

import android.content.res.Resources
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import com.drasavel.lib_utils.MMkvSPUtils

class PanEditTextWatcher(
    private val holder: PanEditAdapter.PanEditHolder,
    private val adapter: PanEditAdapter
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s?.apply {
            val originText = this.toString()
            originText?.let {
                // Reads the first locale from the list on API 24 and up, and the single `locale`
                // field on older versions.
                val language: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Resources.getSystem().configuration.locales.get(0).language
                } else {
                    Resources.getSystem().configuration.locale.language
                }
                // Chinese items allow fewer characters than other languages
                val maxLength = if (MMkvSPUtils.getString("sp_language_type", language) == "zh") {
                    17
                } else {
                    29
                }
                var nextText = it
                // Example with the 17 limit: 20 typed characters become the first 17. `setText`
                // triggers a nested call that stores those 17, and then this call stores the same
                // 17. `setSelection` keeps the cursor at the end.
                if (nextText.length > maxLength) {
                    nextText = nextText.substring(0, maxLength)
                    holder.editText.setText(nextText)
                    holder.editText.setSelection(nextText.length)
                }
                // The tag is the bound position set in `PanEditAdapter.onBindViewHolder`.
                val tag = holder.editText.tag as Int
                adapter.items[tag] = nextText
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}

}
