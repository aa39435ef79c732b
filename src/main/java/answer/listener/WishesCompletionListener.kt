package answer.listener

import android.media.MediaPlayer

/**
 * The emotion music loops: at its end it starts again from the beginning.
 */
class WishesCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mp.seekTo(0)
        mp.start()
    }
}
