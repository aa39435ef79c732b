/*
 * Shows a constellation screen with two tabs, a daily reading and a pairing of two signs, and lets
 * the user share the daily text or pick a sign for each side of a match. onCreate builds the
 * ConstellationBinding by hand from the inflated layout and sets the context, host MainActivity
 * and loading dialog, so it must finish before onCreateView returns that root and onViewCreated
 * styles the views and wires clicks and tab handling. onResume asks HttpEngine for the
 * constellation list while none is held. A click on either mate name or arrow opens
 * MateConstellationPopup through showMateSelectPop, and a chosen sign flows into
 * requestConstellationMate, whose success callback commits the new pair into mateBody while the
 * response fills the match views.
 */
package com.drasavel.answer.fragment

import util.ResponseUtils
import databinding.ConstellationBinding
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import answer.adapter.ConstellationAdapter
import callback.PopupShowListener
import answer.listener.ConstellationItemListener
import answer.listener.ConstellationObservable
import answer.listener.ConstellationTabListener
import answer.listener.PopupDismissListener
import app.constellation.ConstellationData
import app.ui.listener.LoadingDialog
import app.viewext.GradientTextHelper
import app.viewext.setThrottledClickListener
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.drasavel.answer.R
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.activity.ShareActivity
import com.drasavel.answer.bean.ConstellationLocalData
import com.drasavel.answer.bean.ShareDataBean
import com.drasavel.answer.popup.MateConstellationPopup
import com.drasavel.answer.view.InnerTabView
import com.drasavel.answer.view.SHanTextView
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.ConstellationBean
import com.drasavel.lib_http.bean.ConstellationMateBean
import com.drasavel.lib_http.body.ConstellationMateBody
import com.drasavel.lib_http.exception.NetworkError
import com.drasavel.lib_utils.MMkvSPUtils
import com.umeng.analytics.MobclickAgent
import config.AnalyticsConfig
import razerdp.basepopup.BasePopupWindow
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements View.OnClickListener itself, so the four mate views share one onClick that tells them
 * apart by id.
 */
class ConstellationFragment : Fragment(), View.OnClickListener {

    /**
     * Assembled in onCreate rather than by a generated inflate; onCreateView, onViewCreated and
     * every click handler read it, so onCreate must complete first.
     */
    lateinit var binding: ConstellationBinding
    lateinit var adapter: ConstellationAdapter
    lateinit var initContent: Context
    lateinit var initActivity: MainActivity
    /**
     * Shown at the start of each mate request and cancelled in both onError and onNext, so it
     * never outlives a finished request.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Null until set outside this file; onResume keeps requesting while it is null or empty, and
     * the share click does nothing while it is null.
     */
    var constellations: ArrayList<ConstellationBean>? = null
    /**
     * Holds the last mate result applied to the views; assigned only after a response passes the
     * status checks.
     */
    var mateBean: ConstellationMateBean? = null
    /**
     * The sign pair sent with each mate request; it is reassigned only inside a request's
     * onSuccess, so a failed or login-blocked request leaves it unchanged.
     */
    var mateBody = ConstellationMateBody(10, 2)

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so coming back to the screen retries the load until the list
        // holds entries; after that no request is made.
        if (constellations.isNullOrEmpty()) {
            HttpEngine.getConstellation(ConstellationObservable(this))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paints the sign name with a three-stop gradient placed at the start, middle and end of
        // the text.
        GradientTextHelper.setGradient(
            binding.tvConstellationName,
            intArrayOf(
                Color.parseColor("#FFD4AF43"),
                Color.parseColor("#FF997C26"),
                Color.parseColor("#FFBA9B3E")
            ),
            floatArrayOf(0f, 0.5f, 1f)
        )
        // Device language, read from the locale list on API 24 and up and from the single locale
        // below that; it is only the default used when sp_language_type has no stored value.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0).language
        } else {
            Resources.getSystem().configuration.locale.language
        }
        // A stored "zh", or no stored value on a device whose language is "zh", gives the 14
        // dimension; a stored "en" on a Chinese device gives 12. The dimension is already in
        // pixels, hence COMPLEX_UNIT_PX.
        if (MMkvSPUtils.decodeString("sp_language_type", language) == "zh") {
            binding.tvConstellationDetail.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                initContent.resources.getDimension(R.dimen.hw_dp14)
            )
        } else {
            binding.tvConstellationDetail.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                initContent.resources.getDimension(R.dimen.hw_dp12)
            )
        }
        // Lays the sign chips out in horizontal rows of at most six before wrapping to a new row.
        binding.listType.layoutManager = ChipsLayoutManager.newBuilder(initContent)
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setMaxViewsInRow(6)
            .setScrollingEnabled(true)
            .build()
        // The adapter's items come from ConstellationData, and its item events go to
        // ConstellationItemListener bound to this fragment.
        adapter = ConstellationAdapter(initContent, ConstellationData.constellationList())
        adapter.listener = ConstellationItemListener(this)
        // Throttled so rapid taps do not start several ShareActivity instances.
        binding.tvShare.setThrottledClickListener {
            if (constellations != null) {
                // The analytics value comes from the adapter's selected position, while the share
                // extra takes the texts currently shown in the name and detail views.
                val constellation =
                    ConstellationAdapter.getConstellationName(adapter.selectedPosition)
                // Records an action_share event carrying the sign name unless analytics are
                // disabled.
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    val eventParams = HashMap<String, String>()
                    eventParams["action_share"] = constellation
                    MobclickAgent.onEvent(initContent, "action_share", eventParams)
                }
                startActivity(
                    Intent(initContent, ShareActivity::class.java).putExtra(
                        "extra_share", ShareDataBean(
                            1,
                            content = binding.tvConstellationDetail.text.toString(),
                            constellationName = binding.tvConstellationName.text.toString()
                        )
                    )
                )
            }
        }
        // Name and arrow on each side both route to onClick, which treats them as one target.
        binding.tvMateLeftName.setOnClickListener(this)
        binding.ivMateLeftArrow.setOnClickListener(this)
        binding.tvMateRightName.setOnClickListener(this)
        binding.ivMateRightArrow.setOnClickListener(this)
        val tabView = binding.tabView
        val tabBinding = tabView.binding
        tabBinding.tvLeftText.setText(R.string.tab_constellation_daily)
        tabBinding.tvRightText.setText(R.string.tab_constellation_mate)
        // Sets the two tab labels; switching between the daily and mate panels is left to
        // ConstellationTabListener.
        tabView.setTabListener(ConstellationTabListener(this))
    }

    /**
     * Sends body to the mate API behind the loading dialog. onNeedLogin runs when the status is
     * 87; onSuccess runs only for a usable ConstellationMateBean, before mateBean and the result
     * views are updated. Callers use onSuccess to commit their own state.
     */
    fun requestConstellationMate(
        body: ConstellationMateBody,
        onSuccess: (() -> Unit)?,
        onNeedLogin: (() -> Unit)?
    ) {
        loadingDialog.show()
        HttpEngine.getConstellationMate(body, object : SimpleObservable() {
            // On a transport error neither callback runs; the throwable is mapped to a status for
            // ResponseUtils to handle.
            override fun onError(e: Throwable) {
                loadingDialog.cancel()
                ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
            }

            override fun onNext(value: Any?) {
                // Any value that is not a ResponseObject becomes null and ends the call quietly
                // once the dialog is gone.
                val response = value as? ResponseObject<*>
                loadingDialog.cancel()
                if (response == null) {
                    return
                } else if (response.status == 87) {
                    onNeedLogin?.invoke()
                } else if (!ResponseUtils.handleStatus(response.status)) {
                    (response.data as? ConstellationMateBean)?.let {
                        onSuccess?.invoke()
                        mateBean = it
                        binding.apply {
                            // A pairIndex of 85 shows as "85%".
                            tvMatePercent.text = "${it.pairIndex}%"
                            val resultTitle = "“${it.describe}”"
                            val span = SpannableString(resultTitle)
                            // For describe "Good" the title is “Good”, six chars; startIndex is 0
                            // and endIndex 5, so only the two quote marks are greyed and the text
                            // keeps the view's colour.
                            val startIndex = resultTitle.indexOf("“")
                            val endIndex = resultTitle.indexOf("”")
                            span.setSpan(
                                ForegroundColorSpan(resources.getColor(R.color.col_ff828282, null)),
                                startIndex,
                                startIndex + 1,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            span.setSpan(
                                ForegroundColorSpan(resources.getColor(R.color.col_ff828282, null)),
                                endIndex,
                                endIndex + 1,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            tvMateResultTitle.text = span
                            // Suggestion and notice are separated by one blank line.
                            tvMateResultContent.text = "${it.suggest}\n\n${it.notice}"
                        }
                    }
                }
            }
        })
    }

    fun showMateSelectPop(
        view: AppCompatImageView,
        selectedName: String,
        onShow: () -> Unit,
        onDismiss: () -> Unit,
        onMateSelected: (ConstellationLocalData) -> Unit
    ) {
        // Filled with the arrow's left and top edges in screen coordinates.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The popup gets the current name so it can mark it; its selection callback runs the login
        // check before onMateSelected.
        val window: BasePopupWindow = MateConstellationPopup(this, selectedName) {
            // Matching is only available to logged-in users
            if (MMkvSPUtils.decodeString("user_token", "").isEmpty()) {
                initActivity.showLoginDialog(
                    titleStr = getString(R.string.text_constellation_mate_trail)
                )
            } else {
                onMateSelected(it)
            }
        }
        // A transparent background leaves only the popup's own content visible.
        window.setBackground(ColorDrawable(resources.getColor(R.color.transparent, null)))
        // onShow and onDismiss are wrapped so the caller can flip its arrow when the popup opens
        // and closes.
        window.setOnPopupWindowShowListener(PopupShowListener(onShow))
        window.setOnDismissListener(PopupDismissListener(onDismiss))
        // Anchor point: half the view's width left of its left edge, at its vertical centre. An
        // arrow at screen (300, 500) sized 40×40 gives x = 280 and y = 520, so the popup is shown
        // at (280, 520).
        val x = location[0] - view.width / 2
        val y = view.height / 2 + location[1]
        val gravity = window.popupGravity
        // When no usable gravity has been set, BOTTOM is applied before showing at the anchor
        // point.
        if (gravity == 0 || gravity == -1) {
            window.setPopupGravity(Gravity.BOTTOM)
        }
        window.showPopupWindow(x, y)
    }

    override fun onClick(view: View?) {
        // Nothing to match against without a view.
        if (view == null) return
        when (view.id) {
            // The arrow is the anchor on both paths and turns 180 degrees while the popup is open.
            R.id.iv_mate_left_arrow, R.id.tv_mate_left_name -> showMateSelectPop(
                view = binding.ivMateLeftArrow,
                selectedName = binding.tvMateLeftName.text.toString(),
                onShow = { binding.ivMateLeftArrow.rotation = 180f },
                onDismiss = { binding.ivMateLeftArrow.rotation = 0f },
                onMateSelected = {
                    val nextBody = mateBody.copy().also { body -> body.men = it.index }
                    requestConstellationMate(nextBody, onSuccess = {
                        binding.tvMateLeftName.text = it.name
                        binding.ivMateLeftIcon.setImageResource(it.image)
                        mateBody = nextBody
                    }, onNeedLogin = {
                        initActivity.openMemberActivity("星座-星座匹配tab")
                    })
                }
            )
            R.id.iv_mate_right_arrow, R.id.tv_mate_right_name -> showMateSelectPop(
                view = binding.ivMateRightArrow,
                selectedName = binding.tvMateRightName.text.toString(),
                onShow = { binding.ivMateRightArrow.rotation = 180f },
                onDismiss = { binding.ivMateRightArrow.rotation = 0f },
                onMateSelected = {
                    val nextBody = mateBody.copy().also { body -> body.women = it.index }
                    requestConstellationMate(nextBody, onSuccess = {
                        binding.tvMateRightName.text = it.name
                        binding.ivMateRightIcon.setImageResource(it.image)
                        mateBody = nextBody
                    }, onNeedLogin = {
                        initActivity.openMemberActivity("星座-星座匹配tab")
                    })
                }
            )
        }
    }

    /**
     * No inflation happens here; the view comes from the binding built in onCreate.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent so it can be returned later from onCreateView.
        val view = layoutInflater.inflate(R.layout.fragment_constellation, null, false)
        // Each lookup sets id first, so after a break it still names the view that was not found.
        var id = R.id.cl_constellation_daily
        // Every required child view is looked up; the first missing one is reported below
        missingId@ do {
            val clConstellationDaily =
                ResponseUtils.findChildViewById<ConstraintLayout>(view, id) ?: break@missingId
            id = R.id.cl_constellation_mate
            val clConstellationMate =
                ResponseUtils.findChildViewById<ConstraintLayout>(view, id) ?: break@missingId
            id = R.id.frameLayout
            // Checked for presence but not kept, as the binding has no field for it.
            ResponseUtils.findChildViewById<FrameLayout>(view, id) ?: break@missingId
            id = R.id.guideline4
            ResponseUtils.findChildViewById<Guideline>(view, id) ?: break@missingId
            id = R.id.iv_constellation_logo
            val ivConstellationLogo =
                ResponseUtils.findChildViewById<AppCompatImageView>(view, id) ?: break@missingId
            id = R.id.iv_mate_left_arrow
            val ivMateLeftArrow =
                ResponseUtils.findChildViewById<AppCompatImageView>(view, id) ?: break@missingId
            id = R.id.iv_mate_left_icon
            val ivMateLeftIcon =
                ResponseUtils.findChildViewById<AppCompatImageView>(view, id) ?: break@missingId
            id = R.id.iv_mate_right_arrow
            val ivMateRightArrow =
                ResponseUtils.findChildViewById<AppCompatImageView>(view, id) ?: break@missingId
            id = R.id.iv_mate_right_icon
            val ivMateRightIcon =
                ResponseUtils.findChildViewById<AppCompatImageView>(view, id) ?: break@missingId
            id = R.id.list_type
            val listType =
                ResponseUtils.findChildViewById<RecyclerView>(view, id) ?: break@missingId
            id = R.id.ll_mate_left
            ResponseUtils.findChildViewById<ConstraintLayout>(view, id) ?: break@missingId
            id = R.id.ll_mate_right
            ResponseUtils.findChildViewById<ConstraintLayout>(view, id) ?: break@missingId
            id = R.id.scroll_main
            val scrollMain =
                ResponseUtils.findChildViewById<NestedScrollView>(view, id) ?: break@missingId
            id = R.id.tab_view
            val tabView =
                ResponseUtils.findChildViewById<InnerTabView>(view, id) ?: break@missingId
            id = R.id.textView1
            ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_constellation_detail
            val tvConstellationDetail =
                ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_constellation_name
            val tvConstellationName =
                ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_mate_female
            ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_mate_left_name
            val tvMateLeftName =
                ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_mate_male
            ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_mate_percent
            val tvMatePercent =
                ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_mate_result_content
            val tvMateResultContent =
                ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_mate_result_title
            val tvMateResultTitle =
                ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_mate_right_name
            val tvMateRightName =
                ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            id = R.id.tv_share
            val tvShare =
                ResponseUtils.findChildViewById<SHanTextView>(view, id) ?: break@missingId
            // The layout root must be a ConstraintLayout, or this cast throws.
            binding = ConstellationBinding(
                view as ConstraintLayout, clConstellationDaily, clConstellationMate,
                ivConstellationLogo, ivMateLeftArrow, ivMateLeftIcon, ivMateRightArrow,
                ivMateRightIcon, listType, scrollMain, tabView, tvConstellationDetail,
                tvConstellationName, tvMateLeftName, tvMatePercent, tvMateResultContent,
                tvMateResultTitle, tvMateRightName, tvShare
            )
            initContent = requireContext()
            // The host must be a MainActivity, since login prompts and the member screen are
            // opened through it.
            initActivity = requireActivity() as MainActivity
            loadingDialog = LoadingDialog(initContent)
            // Leaves before the throw once every view was found and all lateinit fields are set.
            return
        } while (false)
        // Reached only through a break; the message carries the resource name of the first missing
        // view.
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
