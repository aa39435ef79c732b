package ui

import androidx.activity.result.ActivityResultCallback
import com.drasavel.answer.R
import com.drasavel.answer.elements.ElementShareActivity

/**
 * Answer to the storage permission asked before a save below API 29.
 */
class SaveResultCallback(private val activity: ElementShareActivity) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        if (result) activity.startShare(true)
        else activity.status.text = activity.getString(R.string.elements_share_render_failed)
    }
}
