package ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.drasavel.answer.R
import com.drasavel.answer.elements.ElementShareActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Runs on the share screen's render thread: saves the card PNG to the album (save) or writes it to
 * the cache and offers it to the system chooser through the FileProvider. The outcome goes to the
 * status line on the UI thread, and rendering is released either way.
 */
class SaveTask(private val activity: ElementShareActivity, private val bitmap: Bitmap, private val save: Boolean) : Runnable {
    override fun run() {
        val message: String? = try {
            if (save) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    // SaveResultCallback starts the save again once the permission is granted.
                    activity.runOnUiThread {
                        activity.rendering = false
                        activity.saveLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                    return
                }
                activity.saveBitmap(bitmap)
                activity.getString(R.string.text_had_save_album)
            } else {
                val directory = File(activity.cacheDir, "share")
                check(directory.exists() || directory.mkdirs())
                val file = File(directory, "four-elements-${System.currentTimeMillis()}.png")
                FileOutputStream(file).use { output -> check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) }
                val uri = FileProvider.getUriForFile(activity, "com.drasavel.answer.fileprovider", file)
                val send = Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.runOnUiThread {
                    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.elements_share_system)))
                }
                null
            }
        } catch (error: Exception) {
            activity.getString(R.string.elements_share_render_failed)
        }
        activity.runOnUiThread {
            if (message == null) activity.status.visibility = View.GONE else activity.status.text = message
            activity.rendering = false
        }
    }
}
