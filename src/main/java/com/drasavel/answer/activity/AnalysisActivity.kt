/*
 * Shows the analysis for one answer and plays its background music. initListener reads the
 * serialized "answer" extra and uses its answerId to start an HTTP request. The request's result
 * is delivered through AnalysisObserver into the view model's analysisResult, which
 * initDataObserve watches to fill the image and text and to build the player. initView draws the
 * date header and wires the play button. That button only acts once isMusicReady is true and the
 * shared mediaPlayer exists, and onDestroy releases the player.
 */
package com.drasavel.answer.activity

import android.content.res.Resources
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.viewbinding.ViewBinding
import app.viewext.setThrottledClickListener
import app.widget.BackClickListener
import app.widget.MusicPreparedListener
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.base.BaseActivity
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.answer.databinding.ActivityAnalysisBinding
import com.drasavel.answer.vm.AnalysisViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.AnswerBean
import com.drasavel.lib_utils.MMkvSPUtils
import net.melsatia.AnalysisObserver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * AnalysisActivity
 *
 * 功能概述：
 * - 显示指定答案的解析页，并播放解析背景音乐。
 * - 提供返回按钮，从 Intent 接收 answer 参数。
 * - 展示当前页码（pageSize）、日期信息（基于当前日期）、解析图片与解析内容。
 *
 * 音乐播放说明：
 * - 接收解析返回的 music 后：
 *   - 首次创建 MediaPlayer，设置循环播放与音频属性，并异步准备。
 *   - 点击播放/暂停按钮（ivMusicPlay）切换播放状态，并切换背景资源。
 *   - 未准备完成时点击提示“音乐正在加载中”。
 * - 释放：在 onDestroy 中 release。
 */
class AnalysisActivity : BaseActivity<ViewBinding, BaseViewModel>() {

    /**
     * 传入的答案对象，包含：
     * - answerId：用于获取解析
     * - pageSize：当前页码
     */
    var answer: AnswerBean? = null

    /**
     * 解析音乐播放器。
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * 音乐资源是否准备完成。
     */
    var isMusicReady = false

    /**
     * Every other method casts binding back to ActivityAnalysisBinding, so the type created here
     * must stay in step with those casts.
     */
    override fun createBinding(): ViewBinding {
        return ActivityAnalysisBinding.inflate(layoutInflater)
    }

    /**
     * initDataObserve and initListener both cast viewModel to AnalysisViewModel, so replacing this
     * type breaks both.
     */
    override fun createViewModel(): BaseViewModel {
        return AnalysisViewModel(BaseApplication.sInstance)
    }

    override fun initDataObserve() {
        val analysisViewModel = viewModel as AnalysisViewModel

        // Runs once per emitted result, and null emissions are skipped. The image and text are
        // refreshed on every result, but the player is built only on the first one, so a later
        // result with different music keeps the first audio source.
        analysisViewModel.analysisResult.observe(this) {
            if (it == null) return@observe

            val music = it.music

            // 初始化音乐播放器
            if (mediaPlayer == null) {
                // Looping, attributes, listener and data source are all set before prepareAsync,
                // because MediaPlayer rejects setDataSource after preparation has begun.
                // prepareAsync returns at once, and completion is reported to the prepared
                // listener.
                mediaPlayer = MediaPlayer().apply {
                    // 设置循环播放
                    isLooping = true
                    // 设置音频属性
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    // Inside apply, this is the MediaPlayer, so the qualified
                    // this@AnalysisActivity is needed to pass the activity.
                    setOnPreparedListener(MusicPreparedListener(this@AnalysisActivity))
                    // 设置音频源
                    setDataSource(music)
                    // 异步准备
                    prepareAsync()
                }
            }

            // 加载图片
            Glide.with(this@AnalysisActivity)
                .load(it.img)
                .into((binding as ActivityAnalysisBinding).ivAnalysis)

            // 设置解析内容
            (binding as ActivityAnalysisBinding).tvContent.text = it.analysis
        }
    }

    override fun initListener() {
        // 获取前一个页面传递的参数
        intent?.let { intent ->
            val serializableExtra = intent.getSerializableExtra("answer")
            answer = serializableExtra as AnswerBean
        }

        answer?.let {
            // 发送解析请求
            val analysisViewModel = viewModel as AnalysisViewModel
            // The server expects the key "answerId". The response reaches analysisViewModel
            // through AnalysisObserver and comes back to the observer registered in
            // initDataObserve.
            val params = HashMap<String, String>()
            params["answerId"] = it.answerId
            HttpEngine.getAnswerAnalysis(params, AnalysisObserver(analysisViewModel))

            // 显示当前页码
            val pageSize = it.pageSize.toString()
            // The page number is formatted into the string resource and then found again by text
            // search. For example, pageSize 3 gives pageSize "3", and in a result such as "Page 3"
            // the start is 5. indexOf takes the first match, so the colored range lands on the
            // first occurrence of those digits.
            val content = getString(R.string.text_answer_page_size, pageSize)

            // 定位页码在文本中的起始下标
            val start = content.indexOf(pageSize)
            // The end index is exclusive: start 5 plus length 1 gives 6, which colors exactly the
            // digit.
            val end = start + pageSize.length

            val spannableContent = SpannableStringBuilder(content).apply {
                setSpan(
                    ForegroundColorSpan(getColor(R.color.col_ffb3965a)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            (binding as ActivityAnalysisBinding).tvAnswerKeyPage.text = spannableContent
        }
    }

    override fun initView() {
        val binding = binding as ActivityAnalysisBinding

        // 顶部日期（日/月-年）布局
        binding.tvDateDay.text = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        // The language comes from the stored "sp_language_type" value and falls back to the system
        // locale's language. API 24 and later read the first entry of the locale list, while older
        // versions use the single locale. Any code containing "ar" switches the header to
        // year-first order.
        val isArabic = MMkvSPUtils.decodeString(
            "sp_language_type",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales.get(0).language
            } else {
                Resources.getSystem().configuration.locale.language
            }
        ).contains("ar")
        // 获取当前日期（默认当前时区与系统设定）。
        val calendar = Calendar.getInstance()
        // Locale.ENGLISH 显式指定英文月份（如 May、Jun）。
        val simpleDateFormat = SimpleDateFormat(
            if (isArabic) "yyyy.MMM" else "MMM.yyyy",
            Locale.ENGLISH
        )
        // 年月显示
        binding.tvDateMonthYear.text = simpleDateFormat.format(calendar.time)

        // 解析音乐播放按钮
        binding.ivMusicPlay.setThrottledClickListener {
            // 未加载
            if (!this.isMusicReady) {
                // 弹出提示
                ToastUtils.showShort(StringUtils.getString(R.string.text_music_loading))
                // Returning here leaves the player untouched and the icon unchanged while
                // preparation is still pending.
                return@setThrottledClickListener
            }

            // 播放音乐
            mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    // The icon shows the next available action: after pausing it offers play.
                    player.pause()
                    binding.ivMusicPlay.setBackgroundResource(R.drawable.ic_music_play)
                } else {
                    player.start()
                    // After starting, the icon offers pause.
                    binding.ivMusicPlay.setBackgroundResource(R.drawable.ic_music_pause)
                }
            }
        }

        // 常规返回按钮
        binding.ivBack.setOnClickListener(BackClickListener(this))
    }

    /**
     * mediaPlayer is still null if no result ever arrived, in which case nothing is released.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 释放媒体播放器资源
        mediaPlayer?.release()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
