package app.widget

import android.media.MediaPlayer
import com.drasavel.answer.activity.AnalysisActivity

/**
 * Marks the analysis music as ready; playback starts from the play button.
 */
class MusicPreparedListener(private val activity: AnalysisActivity) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        activity.isMusicReady = true
    }
}
