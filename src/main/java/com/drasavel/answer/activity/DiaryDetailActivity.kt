/*
 * Shows one diary entry for reading, editing or creating, and sends the result to the server.
 * initView reads the edit type from the launching intent. An existing entry comes from the intent
 * and opens read-only, while an adding entry gets the current date as its title and opens in edit
 * mode. The view model's isEditMode value drives focus, the keyboard and which controls are
 * visible, and the confirm button calls HttpEngine, then returns the entry through
 * finishWithResult. A TextWatcher on the content field feeds paired undo and redo stacks, sharing
 * lastText, isSavePending and isWatcherPaused with a delayed save timer and the undo and redo
 * buttons, so a burst of deletions becomes one undo step.
 */
package com.drasavel.answer.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.View.OnClickListener
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import callback.CreateDiaryCallback
import callback.ModifyDiaryCallback
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.base.BaseActivity
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.answer.vm.DiaryDetailViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_http.bean.DiaryBean
import com.drasavel.lib_utils.MMkvSPUtils
import config.AppConfigHolder
import com.drasavel.answer.databinding.ActivityDiaryDetailBinding
import app.ui.listener.LoadingDialog
import app.viewext.setThrottledClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Stack
import java.util.Timer
import java.util.TimerTask

/**
 * Declared with the generic base types, so every access below casts binding to
 * ActivityDiaryDetailBinding and viewModel to DiaryDetailViewModel; the casts hold because
 * createBinding and createViewModel return exactly those types.
 */
class DiaryDetailActivity : BaseActivity<ViewBinding, BaseViewModel>() {
    /**
     * 编辑类型
     */
    private var editType = "param_diary_editing"

    /**
     * 日记实体类
     */
    private var diaryBean: DiaryBean? = null

    /**
     * 加载弹窗
     */
    private lateinit var loadingDialog: LoadingDialog

    //undo stack
    private val undoStack = Stack<String>()

    //redo stack
    private val redoStack = Stack<String>()

    /**
     * @return ViewBinding
     */
    override fun createBinding(): ViewBinding {
        return ActivityDiaryDetailBinding.inflate(
            layoutInflater
        )
    }

    public override fun createViewModel(): BaseViewModel {
        return DiaryDetailViewModel(BaseApplication.sInstance)
    }

    /**
     * Runs on every isEditMode change. In the editing branch the content field is made focusable
     * before requestFocus, since a view that cannot take focus refuses the request; the caret then
     * moves to the end, and the keyboard opens on a post delayed by 500 ms. The visibility lines
     * show the back bar and the edit button only while reading, and the option bar only while
     * editing.
     */
    override fun initDataObserve() {
        (viewModel as DiaryDetailViewModel).isEditMode.observe(this) { isEditing: Boolean ->
            if (!isEditing) {
                (binding as ActivityDiaryDetailBinding).edtTitle.clearFocus()
                (binding as ActivityDiaryDetailBinding).edtContent.clearFocus()
                KeyboardUtils.hideSoftInput(this)
            } else {
                (binding as ActivityDiaryDetailBinding).edtContent.isFocusable = true
                (binding as ActivityDiaryDetailBinding).edtContent.isFocusableInTouchMode = true
                (binding as ActivityDiaryDetailBinding).edtContent.requestFocus()
                (binding as ActivityDiaryDetailBinding).edtContent.setSelection(
                    (binding as ActivityDiaryDetailBinding).edtContent.text.toString().length
                )
                (binding as ActivityDiaryDetailBinding).edtContent.postDelayed({
                    KeyboardUtils.showSoftInput()
                }, 500)
            }
            (binding as ActivityDiaryDetailBinding).llBack.root.setVisibility(if (!isEditing) View.VISIBLE else View.GONE)
            (binding as ActivityDiaryDetailBinding).clOption.setVisibility(if (isEditing) View.VISIBLE else View.GONE)
            (binding as ActivityDiaryDetailBinding).llEdit.setVisibility(if (!isEditing) View.VISIBLE else View.GONE)
            (binding as ActivityDiaryDetailBinding).edtTitle.isFocusable = isEditing
            (binding as ActivityDiaryDetailBinding).edtTitle.isFocusableInTouchMode = isEditing
            (binding as ActivityDiaryDetailBinding).edtContent.isFocusable = isEditing
            (binding as ActivityDiaryDetailBinding).edtContent.isFocusableInTouchMode = isEditing
        }
    }

    override fun initView() {
        // Without extras, editType keeps its initial editing value, diaryBean stays null and the
        // screen opens read-only and empty; with extras, a missing type key means adding.
        if (null != getIntent() && null != getIntent().getExtras()) {
            editType = getIntent().getExtras()!!.getString(
                "intent_param_diary_edit_type", "param_diary_adding"
            )
            if (editType == "param_diary_editing") {
                diaryBean =
                    getIntent()?.getParcelableExtra("intent_param_diary_object")
            } else {
                // The system locale is the fallback when no language is stored: API 24 and later
                // read the first entry of the locale list, older releases read the single locale
                // field.
                val systemLanguage =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Resources.getSystem().configuration.locales.get(
                        0
                    ).language else Resources.getSystem().getConfiguration().locale.language
                val language =
                    MMkvSPUtils.getString("sp_language_type", systemLanguage)
                var timeStr = ""
                // A stored language of exactly zh picks the pattern with Chinese year, month and
                // day markers, and any other value gives the dotted year.month.day form;
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                timeStr = if ("zh" == language) {
                    SimpleDateFormat(
                        "yyyy年MM月dd日", Locale.ENGLISH
                    ).format(
                        Calendar.getInstance().time
                    )
                } else {
                    SimpleDateFormat(
                        "yyyy.MM.dd", Locale.ENGLISH
                    ).format(
                        Calendar.getInstance().time
                    )
                }
                (binding as ActivityDiaryDetailBinding).edtTitle.setText(timeStr)
            }
        }
        loadingDialog = LoadingDialog(this)
        // Non-null only for the editing type when the intent carried the object; the text is set
        // before the TextWatcher is added below, so loading it creates no undo entry.
        if (null != diaryBean) {
            (binding as ActivityDiaryDetailBinding).edtTitle.setText(diaryBean!!.title)
            (binding as ActivityDiaryDetailBinding).edtContent.setText(diaryBean!!.content)
        }
        (viewModel as DiaryDetailViewModel).isEditMode.setValue(editType == "param_diary_adding")
        (binding as ActivityDiaryDetailBinding).llEdit.setOnClickListener(
            EditClickListener()
        )
        (binding as ActivityDiaryDetailBinding).ivConfirm.setThrottledClickListener { v: View ->
            val title: String =
                (binding as ActivityDiaryDetailBinding).edtTitle.getText().toString()
            val content: String =
                (binding as ActivityDiaryDetailBinding).edtContent.getText().toString()
            // Both fields must be non-empty, otherwise no request is sent and a toast is shown;
            // the loading dialog shown next is closed in every callback lambda.
            if (title.isNotEmpty() && content.isNotEmpty()) {
                loadingDialog.show()
                if (editType == "param_diary_editing") {
                    if (null != diaryBean) {
                        HttpEngine.modifyDiary(
                            diaryBean!!.id,
                            title,
                            content,
                            ModifyDiaryCallback(
                                {
                                    // The object is updated in place with the sent text, so the
                                    // caller receives the edited title and content in the result
                                    // intent, not the values it passed in.
                                    if (null != diaryBean) {
                                        diaryBean!!.title = title
                                        diaryBean!!.content = content
                                    }
                                    finishWithResult(diaryBean)
                                    loadingDialog.cancel()
                                }, {
                                    loadingDialog.cancel()
                                })
                        )
                    }
                } else {
                    // For a new entry the second lambda returns a null result, which
                    // finishWithResult marks as adding; the first lambda only closes the dialog.
                    HttpEngine.createDiary(title, content, CreateDiaryCallback({
                        loadingDialog.cancel()
                    }, {
                        finishWithResult(null)
                        loadingDialog.cancel()
                    }))
                }
            } else {
                val message = getString(R.string.text_title_content_not_empty)
                ToastUtils.make()
                    .setMode(ToastUtils.MODE.DARK)
                    .setLeftIcon(R.mipmap.ic_launcher)
                    .show(message)
            }
        }
        (binding as ActivityDiaryDetailBinding).llBack.root.setOnClickListener(
            BackClickListener()
        )
        (binding as ActivityDiaryDetailBinding).ivUndo.setOnClickListener(
            UndoClickListener()
        )
        (binding as ActivityDiaryDetailBinding).ivRedo.setOnClickListener(
            RedoClickListener()
        )
        (binding as ActivityDiaryDetailBinding).edtContent.addTextChangedListener(
            object : TextWatcher {
                // While a deletion save is pending, lastText is not refreshed, so it keeps the
                // text from before the first deletion of the burst.
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // remember the text before the change
                    if (!isWatcherPaused && !isSavePending) {
                        val currentText = s?.toString() ?: ""
                        lastText = currentText
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (isWatcherPaused) return

                    val currentText = s?.toString() ?: ""

                    // Only a net shrink against lastText counts as deleting. Example: lastText is
                    // abcd and backspace gives abc, which starts the timer; a second backspace to
                    // ab changes nothing, since the timer is not restarted, so it fires 800 ms
                    // after the first deletion. Typing x after abc gives abcx, length 4, which is
                    // not below 4 and takes the else branch.
                    if (currentText.length < lastText.length) {
                        // Delete case (backspace, auto-delete, etc.)
                        // Write to undo after a period of time
                        if (!isSavePending) {
                            isSavePending = true
                            saveTimer?.cancel() // Cancel the previous save
                            saveTimer = Timer()
                            // A new Timer is created each time because a cancelled java.util.Timer
                            // cannot schedule further tasks.
                            saveTimer?.schedule(SaveTimerTask(), 800)
                        }
                    } else {
                        // Input case (keyboard input)
                        // If input and isSavePending is true， means last action is deletion
                        // so the pending undo state is recorded now, once, by afterTextChanged
                        if (isSavePending) {
                            // Cancelling here unblocks afterTextChanged, which then pushes the
                            // pre-deletion text at once; in the abcx example it pushes abcd.
                            saveTimer?.cancel() // Discard previous save operation
                            isSavePending = false
                        }
                        // Don't update lastText in this situation
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    // A paused watcher means undo, redo or updateEditText is writing the field; a
                    // pending save means the timer will record the state instead.
                    if (isWatcherPaused || isSavePending) return

                    // Check if the text actually changed
                    val currentText = s?.toString() ?: ""
                    // Outside a deletion burst, each keystroke pushes one entry: typing d into abc
                    // pushes abc.
                    if (currentText != lastText) {
                        pushUndo(lastText)
                    }

                    updateIconColors()
                }
            })

        // Limit the content length to the configured journal length
        if (AppConfigHolder.appConfig == null) {
            // The shared config is filled from MMKV storage under app_config, with a default
            // AppConfigBean as fallback, and kept in AppConfigHolder for later reads.
            AppConfigHolder.appConfig =
                MMkvSPUtils.getObject("app_config", AppConfigBean::class.java, AppConfigBean())
        }
        // The length filter is installed after the initial setText calls, so it limits later input
        // and undo or redo writes, not the text loaded from the intent.
        val appConfig = AppConfigHolder.appConfig
        (binding as ActivityDiaryDetailBinding).edtContent.setFilters(
            arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    (appConfig ?: AppConfigBean()).journal.contentLength
                )
            )
        )
    }

    override fun onDestroy() {
        // Cancelling stops a pending SaveTimerTask from posting pushUndo to an activity that is
        // going away.
        saveTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Greys an icon whose stack is empty and darkens it otherwise; it is called after every stack
     * change from the watcher, the timer and both buttons.
     */
    private fun updateIconColors() {
        if (undoStack.isEmpty()) {
            (binding as ActivityDiaryDetailBinding).ivUndo.setColorFilter(
                ContextCompat.getColor(this, R.color.col_ffaeb0b5)
            )
        } else {
            (binding as ActivityDiaryDetailBinding).ivUndo.setColorFilter(
                ContextCompat.getColor(this, R.color.black)
            )
        }

        if (redoStack.isEmpty()) {
            (binding as ActivityDiaryDetailBinding).ivRedo.setColorFilter(
                ContextCompat.getColor(this, R.color.col_ffaeb0b5)
            )
        } else {
            (binding as ActivityDiaryDetailBinding).ivRedo.setColorFilter(
                ContextCompat.getColor(this, R.color.black)
            )
        }
    }

    /**
     * 返回点击事件
     */
    private inner class BackClickListener : OnClickListener {
        /**
         *
         * @param v View
         */
        override fun onClick(v: View?) {
            finish()
        }
    }

    /**
     * 编辑点击事件
     */
    private inner class EditClickListener : OnClickListener {
        override fun onClick(v: View?) {
            // A null value counts as not editing, so the click then enters edit mode. While
            // editing, an existing entry drops back to reading without saving or reverting the
            // text, and a new entry has nothing to show and closes the screen.
            if (null != (viewModel as DiaryDetailViewModel).isEditMode.value && (viewModel as DiaryDetailViewModel)
                    .isEditMode.value as Boolean
            ) {
                if (null != diaryBean) {
                    (viewModel as DiaryDetailViewModel).isEditMode.setValue(false)
                } else {
                    finish()
                }
            } else {
                (viewModel as DiaryDetailViewModel).isEditMode.setValue(true)
            }
        }
    }

    /**
     * 结束页面返回数据
     * @param diaryBean DiaryBean?
     */
    private fun finishWithResult(diaryBean: DiaryBean?) {
        // The extras reuse the launching keys: a null entry reports only the adding type, a
        // non-null one reports editing plus the updated object, and RESULT_OK is set before finish
        // in both cases.
        val intent = Intent()
        if (null == diaryBean) {
            intent.putExtra(
                "intent_param_diary_edit_type",
                "param_diary_adding"
            )
        } else {
            intent.putExtra(
                "intent_param_diary_edit_type",
                "param_diary_editing"
            )
            intent.putExtra(
                "intent_param_diary_object",
                diaryBean
            )
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    private inner class RedoClickListener : OnClickListener {
        override fun onClick(v: View?) {
            // The shown text goes straight onto undoStack rather than through pushUndo, which
            // would clear the redo stack being walked; the 50-entry cap is not applied on this
            // path.
            if (redoStack.isEmpty()) return

            // Pausing keeps the watcher from treating the programmatic setText as a user edit.
            isWatcherPaused = true
            val currentText = (binding as ActivityDiaryDetailBinding).edtContent.getText().toString()

            undoStack.push(currentText)

            val nextText = redoStack.pop()
            updateEditText(nextText)

            updateIconColors()

            isWatcherPaused = false
            // lastText is set to the shown text so the next user edit is compared with it.
            lastText = nextText
        }
    }


    /**
     * Undo and redo mirror each other: each saves the shown text on the other stack and shows the
     * popped one. Example: undo holds a and ab while the field shows abc; undo shows ab and redo
     * holds abc, then redo shows abc again and undo holds a and ab.
     */
    private inner class UndoClickListener : OnClickListener {
        override fun onClick(v: View?) {
            if (undoStack.isEmpty()) return

            isWatcherPaused = true
            val currentText = (binding as ActivityDiaryDetailBinding).edtContent.getText().toString()

            pushRedo(currentText)

            val previousText = undoStack.pop()
            updateEditText(previousText)

            updateIconColors()

            isWatcherPaused = false
            lastText = previousText
        }
    }

    private fun pushUndo(text: String) {
        // Clearing the flag here ends a deletion burst when the timer records it.
        isSavePending = false
        undoStack.push(text)
        // Any newly recorded edit makes the redo history unreachable, so it is dropped.
        redoStack.clear()  // 新操作后清空 Redo 栈

        // 控制最大数量
        while (undoStack.size > 50) {
            // Stack extends Vector and push appends, so index 0 is the oldest snapshot; the 51st
            // push removes it.
            undoStack.removeAt(0)
        }
    }

    // 内部方法：将当前文本保存到 Redo 栈
    private fun pushRedo(text: String) {
        redoStack.push(text)
    }

    // 内部方法：更新 EditText 内容（带异常处理）
    private fun updateEditText(text: String) {
        try {
            // setText calls the watcher synchronously while the flag is true; the flag is cleared
            // again before returning, so callers that also set it already find it false
            // afterwards.
            isWatcherPaused = true  // 暂停监听
            (binding as ActivityDiaryDetailBinding).edtContent.setText(text)
            isWatcherPaused = false  // 恢复监听
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 存储前一次的文本
    private var lastText = ""

    // 定时器
    private var saveTimer: Timer? = null

    // if a delayed write to the Undo Stack is pending
    private var isSavePending = false

    // pause TextWatcher
    private var isWatcherPaused = false

    // 定时保存任务
    private inner class SaveTimerTask : TimerTask() {
        override fun run() {
            // Runs after 800 ms without typing. It records the text as it was before the deletion
            // burst began. The stacks and icons belong to the main thread.
            runOnUiThread {
                // pushUndo also clears isSavePending, so the next edit is compared with a
                // refreshed lastText.
                pushUndo(lastText)
                updateIconColors()
            }
        }
    }


    companion object {
         const val DEFAULT_INDEX = 0
    }
}
