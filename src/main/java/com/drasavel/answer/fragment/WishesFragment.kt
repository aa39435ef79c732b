/*
 * Shows a two-tab screen: daily wishes fetched over HTTP, and a paged list of emotion entries,
 * each with text, an image and a music track. The binding is inflated once in onCreate and its
 * root is returned from onCreateView, and the EventBus subscription runs from onCreate to
 * onDestroy. Emotion paging goes through showEmotion, which either asks HttpEngine for the next
 * page, passing the target position to EmotionObservable, or renders an entry that is already
 * loaded and swaps in a fresh MediaPlayer. Both share buttons build a WXMessage for the WeChat
 * Moments scene and put it on the activity's view model instead of sending it here.
 */
package com.drasavel.answer.fragment

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.drasavel.answer.R
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.util.LogoUtils
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.EmotionBean
import com.drasavel.lib_http.bean.EmotionBean.EmotionInfo
import com.drasavel.lib_http.bean.WishesBean
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.drasavel.answer.databinding.FragmentWishesBinding
import app.ui.listener.LoadingDialog
import ui.login.LoginOutTrigger
import app.viewext.setThrottledClickListener
import com.blankj.utilcode.util.ToastUtils
import answer.listener.EmotionObservable
import answer.listener.WishesCompletionListener
import answer.listener.WishesObservable
import answer.listener.WishesPreparedListener
import answer.listener.WishesTabListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WishesFragment : Fragment() {

    /**
     * Inflated in onCreate, so every call to onCreateView returns this same root view for the life
     * of the fragment.
     */
    lateinit var binding: FragmentWishesBinding

    lateinit var initContent: Context
    lateinit var initActivity: MainActivity

    var wishesBean: WishesBean? = null
    var emotionBean: EmotionBean? = null
    val emotionList = arrayListOf<EmotionInfo>()
    /**
     * Index into emotionList of the entry on screen; FIRST_PAGE_INDEX (0) is the lower bound for
     * the back button and emotionBean.total is the upper bound for the forward button.
     */
    private var currentPosition = 0
    /**
     * At most one player is held; showEmotion releases the old one before creating the next, and
     * onDestroy releases the last.
     */
    private var mediaPlayer: MediaPlayer? = null
    var isLoaded = false

    lateinit var loadingDialog: LoadingDialog

    companion object {
        private const val FIRST_PAGE_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onLoginEvent receives events while the
        // fragment exists.
        EventBus.getDefault().register(this)
        binding = FragmentWishesBinding.inflate(layoutInflater)
        initContent = requireContext()
        initActivity = requireActivity() as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        pauseMusic()
    }

    override fun onResume() {
        super.onResume()
        // Load wishes info
        wishesBean.apply {
            // Inside apply, this is wishesBean, so the request goes out on every resume while no
            // bean is stored and stops once one is set.
            if (null == this) {
                HttpEngine.getWishes(WishesObservable(this@WishesFragment))
            }
        }
    }

    fun pauseMusic() {
        // The == true comparison treats a null player as not playing, so the play icon is restored
        // only after an actual pause.
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
            binding.ivEmotionMusicPlay.setBackgroundResource(R.drawable.ic_music_play)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingDialog = LoadingDialog(initContent)

        // Init tab view
        binding.tabView.binding.tvLeftText.setText(R.string.tab_wishes_daily)
        binding.tabView.binding.tvRightText.setText(R.string.tab_wishes_emotion)
        binding.tabView.setTabListener(WishesTabListener(this))

        // Set scroll to top
        binding.scrollMainWishes.post {
            // Posting defers the scroll until after the view has been laid out, so it applies to
            // the measured content.
            binding.scrollMainWishes.scrollTo(0, 0)
        }

        // Daily share
        binding.tvDailyShare.setThrottledClickListener {
            // Sharing requires a loaded bean whose status is "success"; otherwise the bean's
            // message is shown.
            if (wishesBean?.status != "success") {
                ToastUtils.showShort(wishesBean?.message)
                return@setThrottledClickListener
            }
            val shareContext: String? = wishesBean?.shareContext
            if (TextUtils.isEmpty(shareContext)) {
                ToastUtils.showShort(getString(R.string.network_error))
                return@setThrottledClickListener
            }
            // WXSceneTimeline targets WeChat Moments rather than a single chat.
            val scene: Int = SendMessageToWX.Req.WXSceneTimeline
            // The message is placed on the activity view model's sendMessageToWX value rather than
            // being sent from this fragment.
            initActivity.viewModel.sendMessageToWX.value = WXMessage(
                WXWebpageObject(wishesBean?.shareUrl),
                getString(R.string.main_tab_wishes),
                LogoUtils.getThubImage(
                    wishesBean?.banner,
                    158f
                ),
                scene
            )
        }

        // Emotion music
        binding.ivEmotionMusicPlay.setThrottledClickListener {
            if (mediaPlayer?.isPlaying == true) {
                pauseMusic()
            } else {
                mediaPlayer?.start()
                binding.ivEmotionMusicPlay.setBackgroundResource(R.drawable.ic_music_pause)
            }
        }

        // Emotion page last
        binding.ivPageLast.setThrottledClickListener {
            if (currentPosition != FIRST_PAGE_INDEX) {
                // The pre-decrement updates currentPosition before rendering, e.g. 3 becomes 2 and
                // entry 2 is shown from emotionList.
                showEmotion(--currentPosition)
            }
        }

        // Emotion page next
        binding.ivPageNext.setThrottledClickListener {
            // The bound is the server total, not emotionList.size, so stepping past the loaded
            // entries is allowed and makes showEmotion fetch the next page; with total 10 and 5
            // loaded, position 4 moves to 5 and triggers that request.
            if (currentPosition + 1 < (emotionBean?.total ?: 0)) {
                val showPosition = currentPosition + 1
                showEmotion(showPosition)
                // currentPosition advances even when showEmotion has only started a page request.
                currentPosition = showPosition
            }
        }

        // Emotion share
        binding.tvEmotionShare.setThrottledClickListener {
            // getOrNull skips sharing when the current position is not loaded yet, e.g. while the
            // next page is still being fetched.
            val emotionInfo: EmotionInfo = emotionList.getOrNull(currentPosition)
                ?: return@setThrottledClickListener
            if (TextUtils.isEmpty(emotionInfo.shareUrl)) {
                ToastUtils.showShort(getString(R.string.network_error))
                return@setThrottledClickListener
            }
            val scene: Int = SendMessageToWX.Req.WXSceneTimeline
            initActivity.viewModel.sendMessageToWX.value = WXMessage(
                WXWebpageObject(emotionInfo.shareUrl),
                getString(R.string.main_tab_wishes),
                LogoUtils.getThubImage(
                    emotionInfo.thumb,
                    158f
                ),
                scene
            )
        }

    }

    fun showEmotion(position: Int) {
        // The local copy lets the compiler smart-cast the mutable property to non-null.
        val emotionBean = emotionBean
        // Positions beyond the loaded items fetch the next page first
        if (emotionBean != null && position >= emotionList.size && position < emotionBean.total) {
            loadingDialog.show()
            // The page number is incremented before the request and sent as a string;
            // EmotionObservable receives the target position.
            emotionBean.currentPage++
            HttpEngine.getEmotion(emotionBean.currentPage.toString(), EmotionObservable(this, position))
        } else {
            // This branch also runs when emotionBean is null; position must lie within
            // emotionList, since get throws IndexOutOfBoundsException otherwise.
            val emotionInfo = emotionList.get(position)
            // Turns the two-character sequence backslash-n in the content into real line breaks.
            binding.tvEmotionContent.setText(emotionInfo.context.replace("\\n", "\n"))
            Glide.with(this).load(emotionInfo.image).into(binding.ivEmotionImg)
            // Each shown entry gets a new player with its own music; the previous one is released.
            pauseMusic()
            mediaPlayer?.release()
            MediaPlayer().apply {
                // The new player is stored first, so the calls below that go through the property
                // configure it and not the released one.
                this@WishesFragment.mediaPlayer = this
                this.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                this@WishesFragment.mediaPlayer?.setOnPreparedListener(WishesPreparedListener(this@WishesFragment))
                this@WishesFragment.mediaPlayer?.setOnCompletionListener(WishesCompletionListener())
                this@WishesFragment.mediaPlayer?.setDataSource(emotionInfo.music)
                // prepareAsync returns at once; the player is ready only when
                // WishesPreparedListener is called.
                this@WishesFragment.mediaPlayer?.prepareAsync()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mediaPlayer?.release()
        // Clearing the reference makes later null-safe calls such as pauseMusic do nothing.
        mediaPlayer = null
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which the view updates below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(eventBusMsg: LoginOutTrigger) {
        if (eventBusMsg.message == "login_out") {
            // Tab 0 is the daily tab; the daily container is shown and the emotion container
            // hidden to match it.
            binding.tabView.setIndex(0)
            binding.clWishesDaily.visibility = View.VISIBLE
            binding.clWishesEmotion.visibility = View.GONE
        }
    }
}
