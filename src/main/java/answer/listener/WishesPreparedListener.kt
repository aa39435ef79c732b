package answer.listener

import android.media.MediaPlayer
import com.drasavel.answer.fragment.WishesFragment

/**
 * Marks the emotion music as ready; playback starts only from the play button.
 */
class WishesPreparedListener(private val fragment: WishesFragment) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        fragment.isLoaded = true
    }
}
