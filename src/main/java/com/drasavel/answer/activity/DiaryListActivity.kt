/*
 * Shows a paged diary list with pull-to-refresh and load-more, and handles opening, adding,
 * deleting and pinning entries. Pages are requested through the view model, and the diaryList
 * observer feeds each result to the adapter and stops both refresh indicators. The page counter is
 * shared state: load-more advances it, and every reload sets it back to 1. A network listener
 * switches between the content pane and the error pane and reloads on reconnect. Returning from
 * the detail screen also reloads the first page.
 */
package com.drasavel.answer.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.MotionEvent
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.NetworkUtils
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.adapter.DiaryAdapter
import com.drasavel.answer.base.BaseActivity
import com.drasavel.answer.vm.DiaryListViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.DiaryBean
import com.umeng.analytics.MobclickAgent

import callback.SimpleCallback

import config.AnalyticsConfig

import com.drasavel.answer.databinding.ActivityDiaryListBinding

import app.ui.listener.ClickDelegate

import app.viewext.setThrottledClickListener

@SuppressLint("NotifyDataSetChanged")
class DiaryListActivity : BaseActivity<ActivityDiaryListBinding, DiaryListViewModel>() {
    companion object {
        /**
         * Compares the raw screen coordinates of the touch with the target's on-screen bounds,
         * counting both edges as inside. For example, a 50x40 view at (100,200) accepts x from 100
         * to 150 and y from 200 to 240.
         */
        private fun isTouchInside(ev: MotionEvent, target: View, activity: DiaryListActivity): Boolean {
            val location = IntArray(2)
            target.getLocationOnScreen(location)
            val left = location[0]
            val top = location[1]
            val right = left + target.width
            val bottom = top + target.height
            return ev.rawX in left.toFloat()..right.toFloat() && ev.rawY in top.toFloat()..bottom.toFloat()
        }
    }

    /**
     * Keeps the last shown dialog so that a new delete request cancels it before showing another.
     */
    private var deleteDialog: ClickDelegate? = null
    private val adapter = DiaryAdapter()
    /**
     * Starts at 1, is raised by load-more, and is reset by reloadFirstPage.
     */
    private var page = 1
    /**
     * Any result from the detail screen, whatever its result code, reloads page 1.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        reloadFirstPage()
    }

    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private val networkListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onDisconnected() {
            updateNetworkState(false)
        }

        override fun onConnected(networkType: NetworkUtils.NetworkType) {
            updateNetworkState(true)
        }
    }

    override fun createBinding() = ActivityDiaryListBinding.inflate(layoutInflater)

    override fun createViewModel() = DiaryListViewModel(BaseApplication.sInstance)

    override fun initView() {
        binding.listDiary.layoutManager = LinearLayoutManager(this)
        adapter.actionListener = object : DiaryAdapter.OnDiaryActionListener {
            // Opens the detail screen in editing mode and passes the diary, which may be null, as
            // an extra.
            override fun onOpen(data: DiaryBean?) {
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(this@DiaryListActivity, "button_open_diary")
                }
                launcher.launch(Intent(this@DiaryListActivity, DiaryDetailActivity::class.java).also {
                    it.putExtra(
                        "intent_param_diary_edit_type",
                        "param_diary_editing"
                    )
                    it.putExtra(
                        "intent_param_diary_object",
                        data
                    )
                })
            }

            // Cancels any earlier dialog, then asks for confirmation before the delete is sent.
            override fun onDelete(data: DiaryBean) {
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(this@DiaryListActivity, "button_delete_diary")
                }
                deleteDialog?.cancel()
                deleteDialog = ClickDelegate(this@DiaryListActivity).also {
                    it.setContent(
                        resources.getString(R.string.text_delete_diary),
                        resources.getString(R.string.text_delete_tips),
                        resources.getString(R.string.text_confirm),
                        resources.getString(R.string.text_cancel)
                    )
                    it.setOnConfirm({
                        // The view model receives the delete request together with a
                        // DiaryDeleteAction, which removes the entry from the shown list.
                        viewModel.deleteDiary(data, DiaryDeleteAction(this@DiaryListActivity, data))
                    }, null)
                }.also {
                    it.show()
                }
            }

            // Sends the pin request by id, and its callback reloads page 1 so the new order is
            // shown.
            override fun onStickTop(data: DiaryBean) {
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(this@DiaryListActivity, "button_stick_top_diary")
                }
                HttpEngine.stickDiary(data.id, SimpleCallback {
                    reloadFirstPage()
                })
            }
        }

        binding.listDiary.adapter = adapter

        binding.llBack.root.setOnClickListener {
            finish()
        }

        // Adding mode sends no diary object, unlike the editing path in onOpen.
        binding.llAdd.setOnClickListener {
            launcher.launch(
                Intent(this, DiaryDetailActivity::class.java)
                    .putExtra("intent_param_diary_edit_type", "param_diary_adding")
            )
        }

        binding.mdHeader.setColorSchemeColors(
            resources.getColor(R.color.col_ffc5aa71, null),
        )

        binding.smartRefresh.setOnRefreshListener {
            reloadFirstPage()
        }

        binding.smartRefresh.setOnLoadMoreListener {
            // The pre-increment makes the request use the next page: from page 1 it loads page 2,
            // and page stays at 2.
            viewModel.loadDiaryList(++page)
        }

        binding.tvNetRetry.setThrottledClickListener {
            // The retry button checks availability asynchronously and applies the result through
            // updateNetworkState.
            NetworkUtils.isAvailableAsync { updateNetworkState(it) }
        }

        // Returning true consumes every touch, so it never reaches the views behind this layout.
        binding.shadowLayout2.setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }

        // 点击列表其他位置时收起已展开的条目
        binding.listDiary.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // On ACTION_DOWN, collapses any expanded row unless the touch hits a visible delete or
            // pin button. It always returns false, so the RecyclerView and its rows still receive
            // the event.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    val child = rv.findChildViewUnder(e.x, e.y)
                    if (child != null) {
                        val flDelete = child.findViewById<View>(R.id.fl_delete)
                        if (flDelete?.visibility == View.VISIBLE && isTouchInside(e, flDelete, this@DiaryListActivity)) {
                            //点击删除按钮不做处理
                            return false
                        }

                        val flStick = child.findViewById<View>(R.id.fl_stick)
                        if (flStick?.visibility == View.VISIBLE && isTouchInside(e, flStick, this@DiaryListActivity)) {
                            //点击置顶按钮不做处理
                            return false
                        }
                    }

                    // A value of -1 means no row is expanded, so the list is redrawn only when one
                    // was open.
                    if (adapter.selectedPosition != -1) {
                        adapter.selectedPosition = -1
                        adapter.notifyDataSetChanged()
                    }
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
    }

    /**
     * When the network is available, updateNetworkState triggers reloadFirstPage, so page 1 is
     * requested a second time.
     */
    override fun initData() {
        viewModel.loadDiaryList(page)

        NetworkUtils.isAvailableAsync { updateNetworkState(it) }
        NetworkUtils.registerNetworkStatusChangedListener(networkListener)
    }

    override fun onDestroy() {
        // Unregistering here stops the global listener from holding and updating this destroyed
        // activity.
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener)
        super.onDestroy()
    }

    override fun initDataObserve() {
        // Each emission clears the expanded row and replaces the adapter's list with the records.
        // It then ends whichever indicator, refresh or load-more, started the request.
        viewModel.diaryList.observe(this) {
            adapter.selectedPosition = -1
            adapter.dataList = it.records
            adapter.notifyDataSetChanged()
            binding.smartRefresh.finishRefresh()
            binding.smartRefresh.finishLoadMore()
        }
    }

    /**
     * Resetting page keeps later load-more requests counting from page 1 again.
     */
    private fun reloadFirstPage() {
        page = 1
        viewModel.loadDiaryList(page)
    }

    /**
     * On connect, shows the content and reloads page 1. On disconnect, shows the error pane and
     * stops both indicators so they do not keep spinning with no request pending.
     */
    private fun updateNetworkState(isConnected: Boolean) {
        if (isConnected) {
            binding.clMainContent.visibility = View.VISIBLE
            binding.clNetError.visibility = View.GONE
            reloadFirstPage()
        } else {
            binding.clMainContent.visibility = View.GONE
            binding.clNetError.visibility = View.VISIBLE
            binding.smartRefresh.finishRefresh()
            binding.smartRefresh.finishLoadMore()
        }
    }
}
