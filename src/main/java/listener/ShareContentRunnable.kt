package listener

import com.drasavel.answer.activity.ShareActivity

/**
 * Posted by ShareActivity 300 ms after each card refresh. It must not refresh the card itself,
 * since every refresh posts another one.
 */
class ShareContentRunnable(private val activity: ShareActivity) : Runnable {
    override fun run() {
    }
}
