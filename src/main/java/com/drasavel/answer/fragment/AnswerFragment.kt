/*
 * Hosts the answer screen, where the user picks one of four answer categories, requests an answer
 * and can share it. onCreate inflates the binding once, caches the context and activity, and
 * registers for EventBus; onViewCreated then wires the category chips, restores the saved
 * selection and attaches click listeners. requestAnswer logs an analytics event and sends the
 * request, and EventBus messages on the main thread later drive the back and share actions. The
 * EventBus registration in onCreate is undone in onDestroy.
 */
package com.drasavel.answer.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import answer.adapter.AnswerTypeAdapter
import config.AnalyticsConfig
import answer.listener.AnswerTypeListener
import listener.BackClickListener
import answer.listener.KeyHintTimer
import ui.login.LoginOutTrigger
import app.pager.ViewPagerTitle
import app.ui.listener.MultiClickListener
import app.ui.listener.QuitDialog
import app.viewext.setThrottledClickListener

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.drasavel.answer.R
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.activity.ShareActivity
import com.drasavel.answer.bean.ShareDataBean
import com.drasavel.answer.databinding.FragmentAnswerBinding
import com.drasavel.answer.view.VisibleAnimationUtils
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.AnswerBean
import com.drasavel.lib_http.body.AnswerBody
import com.drasavel.lib_utils.MMkvSPUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 解答
 */
class AnswerFragment : Fragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Inflated once in onCreate and kept for the fragment's whole life, so onCreateView returns
     * the same root view each time.
     */
    lateinit var binding: FragmentAnswerBinding
    /**
     * Set in onCreate, so it must not be read before onCreate has run.
     */
    lateinit var initContent: Context

    /**
     * Cast in onCreate, which throws if the host activity is not a MainActivity.
     */
    lateinit var initActivity: MainActivity

    lateinit var answerTypeAdapter: AnswerTypeAdapter
    lateinit var keyHintTimer: KeyHintTimer
    var quitDialog: QuitDialog? = null

    /**
     * Stays null until it is assigned; while it is null, the share message does nothing.
     */
    var answerBean: AnswerBean? = null

    /**
     * answerType 0 日常 1 感情 2 发展 3 未来
     */
    fun requestAnswer(answerType: Int) {

        // The tab name comes from the adapter's current selection, not from answerType, so the
        // analytics event reflects whichever chip is selected.
        val tabName = getAnswerTypeTabName()
        if (!AnalyticsConfig.isAnalyticsDisabled) {
            val answerListMap: MutableMap<String, String> = HashMap()
            answerListMap["home_answer"] = tabName
            MobclickAgent.onEvent(initContent, "home_answer_button_open", answerListMap)
        }
        // The second body value is built as text and then parsed; for example, answerType 2 gives
        // "103", which becomes 103.
        HttpEngine.getAnswerResult(AnswerBody(1, "10${answerType + 1}".toInt()), AnswerResultCallback(this, answerType))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Lays the category chips out horizontally, with at most 6 per row.
        binding.listAnswerType.layoutManager = ChipsLayoutManager.newBuilder(initContent)
            .setScrollingEnabled(true)
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setMaxViewsInRow(6)
            .build()

        // Indexes 0 to 3 in this list must match the positions handled by getAnswerTypeTabName.
        val answerType = arrayListOf(
            R.string.text_answer_type_daily
            , R.string.text_answer_type_feeling
            , R.string.text_answer_type_develop
            , R.string.text_answer_type_future
        )
        answerTypeAdapter = AnswerTypeAdapter(initContent, answerType)
        binding.listAnswerType.adapter = answerTypeAdapter

        answerTypeAdapter.listener = AnswerTypeListener(this)
        val mmkv = MMkvSPUtils.getMmkv()
        // Restores the selection from MMKV under "answer_type_check", falling back to
        // DEFAULT_INDEX.
        answerTypeAdapter.setSelectedPosition(mmkv.getInt(DEFAULT_INDEX, "answer_type_check"))
        // Posting the scroll defers it until after layout, so the page opens at the top.
        binding.scrollMain.post {
            binding.scrollMain.scrollTo(0, 0)
        }
        binding.llBack.setOnClickListener(BackClickListener())

        keyHintTimer = KeyHintTimer(this)
        binding.tvOpen.setThrottledClickListener(AnswerOpenClickListener(this))
        binding.llToAnalysis.setOnClickListener(MultiClickListener(this, 5))
    }

    /**
     * answerType 0 日常 1 感情 2 发展 3 未来
     */
    fun getAnswerTypeTabName(): String {
        // Any position outside 0 to 3 falls back to the daily name, the same as position 0.
        return when (answerTypeAdapter.selectedPosition) {
            0 -> {
                "解答-日常tab"
            }
            1 -> {
                "解答-感情tab"
            }
            2 -> {
                "解答-发展tab"
            }
            3 -> {
                "解答-未来tab"
            }
            else -> {
                return "解答-日常tab"
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnswerEvent(eventBusMsg: ViewPagerTitle) {
        // The cast requires the message to be a String; anything else throws.
        when (eventBusMsg.message as String) {
            "answer_back" -> {
                // Switches visibility between the main scroll area and the answer key area.
                VisibleAnimationUtils.switchVisibleAnimation(binding.scrollMain, binding.clAnswerKey)
            }
            "answer_share" -> {
                // Inside run, this is the AnswerBean, so pageSize and context are read from the
                // bean, while initContent and startActivity still belong to the fragment.
                answerBean?.run {

                    val tabName = getAnswerTypeTabName()
                    if (!AnalyticsConfig.isAnalyticsDisabled) {
                        val homeFunctionMap: MutableMap<String, String> = HashMap()
                        homeFunctionMap["action_share"] = tabName
                        MobclickAgent.onEvent(initContent, "action_share", homeFunctionMap)
                    }
                    val intent = Intent(initContent, ShareActivity::class.java)
                    intent.putExtra("extra_share", ShareDataBean(0, pageSize, this.context))
                    startActivity(intent)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(eventBusMsg: LoginOutTrigger) {
        when (eventBusMsg.message) {
            "login_out" -> {
                // Resets only the adapter's selection to 0; the value stored in MMKV is not
                // changed here.
                answerTypeAdapter.setSelectedPosition(DEFAULT_INDEX)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers with EventBus in onCreate rather than onCreateView, so events are still
        // received while the view is torn down and rebuilt.
        EventBus.getDefault().register(this)
        // Inflates with no parent, so the view is not attached until onCreateView returns it.
        binding = FragmentAnswerBinding.bind(layoutInflater.inflate(R.layout.fragment_answer, null, false))
        initContent = requireContext()
        initActivity = requireActivity() as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
