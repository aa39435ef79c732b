/*
 * Runs the membership purchase screen: users who are not VIP see products, payment methods and
 * coupons, and VIP users see a member card built from their stored privilege. The view is set up
 * in three steps. initView fetches a coupon and posts a PostActionRunnable. initListener either
 * shows the card and returns, or builds the dialogs and adapters and sends the pay button to
 * startPurchase. startPurchase turns the adapter's pay type into an internal type. Huawei goes
 * through a sign-in activity result, and every other type gets a PayOrderTracker kept on
 * MemberViewModel, reusing a cached pending order that is still fresh. Results come back through
 * onActivityResult and EventBus PayStatusEventModel events, which either start a tracker check or
 * refresh the member card.
 */
package com.drasavel.answer.activity

import config.AnalyticsConfig
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import net.melsatia.CouponObserver
import net.melsatia.CouponQuitObserver
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.hjq.shape.layout.ShapeRecyclerView
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.adapter.PayTypeAdapter
import com.drasavel.answer.adapter.ProductsAdapter
import com.drasavel.answer.base.BaseActivity
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.answer.bean.OrderBean
import com.drasavel.answer.dialog.CouponQuitDialog
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.view.SHanTextView
import com.drasavel.answer.vm.MemberViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_http.bean.CouponBean
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_http.bean.ProductBean
import com.drasavel.lib_member.pay.HuaWeiPay
import com.drasavel.lib_member.pay.PurchaseIntentFailureListener
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.umeng.analytics.MobclickAgent
import util.ResponseUtils
import config.AppConfigHolder
import databinding.ActivityMemberBinding
import app.ui.listener.CouponDialog
import app.ui.listener.LoadingDialog
import dialog.WebViewDialog
import event.PayStatusEventModel
import app.viewext.LocaleUtils
import app.viewext.setThrottledClickListener
import listener.BackClickListener
import listener.ScrollOffsetRunnable
import app.auth.PayOrderTracker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import purchase.PurchaseIntentSuccessListener
import task.PostActionRunnable
import answer.adapter.BenefitsAdapter
import answer.adapter.VipFuncAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Everywhere in the class, binding is cast to ActivityMemberBinding and viewModel to
 * MemberViewModel, which relies on createBinding and createViewModel returning exactly those
 * types.
 */
class MemberActivity : BaseActivity<ViewBinding, BaseViewModel>() {

    /**
     * Login, coupon and loading dialogs and both adapters stay null for VIP users because
     * initListener returns before creating them, so every use goes through a null-safe call.
     */
    var loginDialog: LoginDialog? = null
    var couponDialog: CouponDialog? = null
    var loadingDialog: LoadingDialog? = null
    var productAdapter: ProductsAdapter? = null
    var payTypeAdapter: PayTypeAdapter? = null
    /**
     * Analytics source label: the "umengFrom" intent extra replaces it in initView, and it is sent
     * with the action_pay_success event.
     */
    var umengFrom = "会员中心"

    /**
     * Handles only result codes 1 and 2; any other code leaves the screen unchanged.
     */
    val loginCallback = object : LoginUtils.LoginCallback {
        override fun onResult(resultCode: Int) {
            if (resultCode == 2) {//失败
                ToastUtils.showShort(R.string.text_login_fail)
                // On failure only the dialog's inner spinner is cancelled, so the login dialog
                // stays open for another attempt.
                loginDialog?.loadingDialog?.cancel()
            } else if (resultCode == 1) {//成功
                loginDialog?.cancel()
                if (ResponseUtils.isVip()) {
                    //显示会员卡样式
                    showMemberCard()
                } else {
                    // After a non-VIP login, the coupon is fetched again so the logged-in coupon
                    // logic in showCouponBody can run with the new token.
                    HttpEngine.getCoupon(observer = CouponObserver { bean: CouponBean -> showCouponBody(bean) })
                    postAction(null)
                }
            }
        }
    }

    //绑定 activity_member 的视图，缺少任一视图时抛出异常
    override fun createBinding(): ViewBinding {
        // Inflated without a parent; the root is later cast to ConstraintLayout for the binding.
        val view = layoutInflater.inflate(R.layout.activity_member, null, false)
        // id always holds the last view looked up, so if a lookup fails the exception can name the
        // missing view; some views are only checked for presence and never passed to the binding.
        var id = R.id.SHanTextView3
        run {
            if (ViewBindings.findChildViewById<SHanTextView>(view, id) == null) return@run
            id = R.id.cl_member_card
            val clMemberCard = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.fl_center_container
            if (ViewBindings.findChildViewById<FrameLayout>(view, id) == null) return@run
            id = R.id.iv_hand
            if (ViewBindings.findChildViewById<AppCompatImageView>(view, id) == null) return@run
            id = R.id.linearLayoutCompat
            if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, id) == null) return@run
            id = R.id.linearLayoutCompat2
            if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, id) == null) return@run
            id = R.id.list_benefits
            val listBenefits = ViewBindings.findChildViewById<ShapeRecyclerView>(view, id) ?: return@run
            id = R.id.list_function
            val listFunction = ViewBindings.findChildViewById<RecyclerView>(view, id) ?: return@run
            id = R.id.list_pay_type
            val listPayType = ViewBindings.findChildViewById<RecyclerView>(view, id) ?: return@run
            id = R.id.list_product
            val listProduct = ViewBindings.findChildViewById<RecyclerView>(view, id) ?: return@run
            id = R.id.ll_back
            val llBack = ViewBindings.findChildViewById<LinearLayoutCompat>(view, id) ?: return@run
            id = R.id.ll_bottom
            val llBottom = ViewBindings.findChildViewById<LinearLayoutCompat>(view, id) ?: return@run
            id = R.id.ll_head
            if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, id) == null) return@run
            id = R.id.ll_pay_container
            val llPayContainer = ViewBindings.findChildViewById<LinearLayoutCompat>(view, id) ?: return@run
            id = R.id.sl_submit_pay
            val slSubmitPay = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.textView1
            if (ViewBindings.findChildViewById<SHanTextView>(view, id) == null) return@run
            id = R.id.tv_benefits_tip
            val tvBenefitsTip = ViewBindings.findChildViewById<SHanTextView>(view, id) ?: return@run
            id = R.id.tv_member_clause
            val tvMemberClause = ViewBindings.findChildViewById<SHanTextView>(view, id) ?: return@run
            id = R.id.tv_member_deadline
            val tvMemberDeadline = ViewBindings.findChildViewById<SHanTextView>(view, id) ?: return@run
            id = R.id.tv_member_type
            val tvMemberType = ViewBindings.findChildViewById<SHanTextView>(view, id) ?: return@run
            id = R.id.tv_pay
            if (ViewBindings.findChildViewById<SHanTextView>(view, id) == null) return@run
            // Reached only when every lookup succeeds; this return leaves createBinding directly
            // from inside run.
            return ActivityMemberBinding(
                view as ConstraintLayout, clMemberCard,
                listBenefits, listFunction, listPayType, listProduct, llBack,
                llBottom, llPayContainer, slSubmitPay, tvBenefitsTip, tvMemberClause,
                tvMemberDeadline, tvMemberType
            )
        }
        // Reached only after a lookup returned early from run, with id still pointing at the
        // missing view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initData() {
        (viewModel as MemberViewModel).payStatus.observe(this) {
        }

        (viewModel as MemberViewModel).productsLiveData.observe(this) { list ->
            if (list != null) {
                // For Huawei IAP (pay type 2) the list is shown and loading is dismissed only
                // after getProjectVipInfo completes. The environment status it reports goes to
                // Umeng unless analytics is disabled.
                if (payTypeAdapter?.getSelectedPayAppType() == 2) {//华为内购
                    // The pay type is read from the adapter when the list arrives, so the Huawei
                    // branch depends on the selection at that moment, and a null adapter goes to
                    // the else branch.
                    HuaWeiPay.getProjectVipInfo(this, list, { status: Boolean ->
                        val application = BaseApplication.sInstance
                        if (!AnalyticsConfig.isAnalyticsDisabled) {
                            val map = HashMap<String, String>()
                            map["pay_log"] = status.toString()
                            MobclickAgent.onEvent(application, "answer_log_print", map)
                        }
                    }, {
                        productAdapter?.setProducts(list)
                        loadingDialog?.cancel()
                    })
                } else {
                    // A null list is ignored, so the loading dialog stays until a real list
                    // arrives.
                    loadingDialog?.cancel()
                    productAdapter?.setProducts(list)
                }
            }
        }

        payTypeAdapter?.listener = object : PayTypeAdapter.OnPayTypeChangeListener {
            override fun onSelectionChanged() {

            }
        }
    }

    /**
     * The extra is optional; without it umengFrom keeps its default label.
     */
    override fun initView() {
        val intent = intent
        if (intent != null) {
            val fromExtra = intent.getStringExtra("umengFrom")
            if (fromExtra != null) {
                umengFrom = fromExtra
            }
        }
        // Runs whether or not the user is logged in; showCouponBody decides what needs a token.
        HttpEngine.getCoupon(observer = CouponObserver { bean: CouponBean -> showCouponBody(bean) })
        postAction(null)
        // Lazily loads the cached login info from MMKV "user_info" the first time it is needed;
        // showMemberCard repeats the same pattern.
        if (ResponseUtils.loginInfo == null) {
            ResponseUtils.loginInfo =
                MMkvSPUtils.getObject("user_info", LoginInfoBean::class.java, LoginInfoBean()) as LoginInfoBean?
        }
        val userBean = ResponseUtils.loginInfo ?: LoginInfoBean()
        //第一条 type 为 0 的权益是否已过期
        var isExpired = false
        // Only the first type-0 privilege whose level is 0, 1 or 2 decides the result; level 1
        // stops without marking expiry, and other levels are skipped.
        for (privilege in userBean.privilegeCollection) {
            if (privilege.type != 0) continue
            if (privilege.privilege == 1) break
            if (privilege.privilege != 0 && privilege.privilege != 2) continue
            val isValid = try {
                val now = Calendar.getInstance()
                // Formatting now in the same "yyyy-MM-dd HH:mm:ss" pattern lets a string compare
                // stand in for a date compare. For example, a now text ending "10:00:00" against a
                // validTime on the same day ending "09:59:59" compares greater, so the privilege
                // counts as expired.
                val nowText = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(now.time)
                nowText.compareTo(privilege.validTime!!) <= 0
            } catch (e: Exception) {
                e.printStackTrace()
                // Any parse or null failure counts as not valid, so the expiry toast is shown.
                false
            }
            isExpired = !isValid
            break
        }
        if (isExpired) {
            //提示用户
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(R.string.text_member_is_invalid)
        }
    }

    /**
     * initListener must run only once per instance, because EventBus throws when the same
     * subscriber registers twice; onDestroy does the matching unregister.
     */
    override fun initListener() {
        //监听支付事件
        EventBus.getDefault().register(this)
        val binding = binding as ActivityMemberBinding

        binding.listBenefits.let {
            val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.layoutManager = layoutManager
            it.adapter = BenefitsAdapter(this)
        }

        binding.listFunction.let {
            val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            it.layoutManager = layoutManager
            it.adapter = VipFuncAdapter(this)
        }
        // The dimension is converted to pixels and posted with the list, so ScrollOffsetRunnable
        // runs after the current layout pass is queued.
        resources.getDimension(R.dimen.hw_dp35).toInt().also {
            binding.listFunction.post(
                ScrollOffsetRunnable(
                    this, it
                )
            )
        }
        binding.llBack.setOnClickListener(BackClickListener(this, 0))

        //设置视图初始状态
        if (ResponseUtils.isVip()) {
            showMemberCard()
            return
        }

        loadingDialog = LoadingDialog(this)
        loginDialog = LoginDialog(this, this, loginCallback)
        binding.tvMemberClause.paintFlags = binding.tvMemberClause.paintFlags or Paint.UNDERLINE_TEXT_FLAG//下划线

        binding.listProduct.let {
            val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            it.layoutManager = layoutManager
            productAdapter = ProductsAdapter(this, viewModel as MemberViewModel)
            it.adapter = productAdapter
        }

        //开始初始化购买页面默认数据
        productAdapter?.setProducts(
            arrayListOf(
                ProductBean().apply {
                    // These three placeholder rows with "-" prices stay until productsLiveData
                    // delivers the real list, which replaces them through setProducts.
                    product = 0
                    price = "-"
                    discounts = "-"
                },
                ProductBean().apply {
                    product = 1
                    price = "-"
                    discounts = "-"
                },
                ProductBean().apply {
                    product = 2
                    price = "-"
                    discounts = "-"
                }
            )
        )

        // Created after productAdapter; the productsLiveData observer in initData reads its
        // selection to choose the Huawei path.
        payTypeAdapter = PayTypeAdapter(this)
        binding.listPayType.let {
            val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            it.layoutManager = layoutManager
            it.adapter = payTypeAdapter
        }

        //华为渠道隐藏支付方式列表，当前渠道固定为 "other"
        if ("other" == "huawei") {
            binding.listPayType.visibility = View.GONE
        }

        //服务协议
        binding.tvMemberClause.setThrottledClickListener {
            // The service agreement page is chosen by the language suffix from LocaleUtils.
            WebViewDialog(this, "http://203.0.113.10:1011/solve-use" + LocaleUtils.getLanguageSuffix() + ".html").show()
        }

        //提交支付
        val animation =
            AnimationUtils.loadAnimation(this, R.anim.btn_scale_animation)
        // The scale animation is started once here, on the submit button.
        binding.slSubmitPay.startAnimation(animation)
        binding.slSubmitPay.setThrottledClickListener {
            // Login state is taken from a non-empty "user_token" in MMKV, and the same check is
            // used in showCouponBody.
            if (MMkvSPUtils.getString("user_token", "").isEmpty()) {
                ToastUtils.showShort(R.string.text_please_login)
                showLoginDialog(this)
                return@setThrottledClickListener
            }
            val getPayType = payTypeAdapter?.getSelectedPayAppType()
            val products = productAdapter
            // The product is read at selectedIndex; an empty list gives null and the click is
            // ignored.
            val getProductAtPosition =
                if (products != null && products.products.size > 0) products.products[products.selectedIndex] else null
            if (getPayType == null || getProductAtPosition == null) return@setThrottledClickListener

            // Passes the raw adapter pay type, and startPurchase turns it into the internal type.
            startPurchase(this, getPayType, getProductAtPosition)
        }

    }

    //显示兑换券内容体
    private fun showCouponBody(coupon: CouponBean) {
        val model = viewModel as MemberViewModel

        // 退券优惠券生成逻辑
        if (MMkvSPUtils.getString("user_token", "").isNotEmpty()) {
            // The quit-coupon request is sent only for logged-in users, and its observer is given
            // the view model.
            HttpEngine.getQuitCoupon(CouponQuitObserver(model))
        }

        //推送优惠券
        if (coupon.isActive == 1) {
            // Cancels any earlier coupon dialog so fetches from initView and from a login success
            // don't stack two dialogs.
            couponDialog?.cancel()
            // The dialog's action continues only with a token; otherwise it asks the user to log
            // in first.
            couponDialog = CouponDialog(this, coupon) {
                if (MMkvSPUtils.getString("user_token", "")
                        .isNotEmpty()
                ) {
                    postAction(null)
                } else {
                    ToastUtils.showShort(R.string.text_login_to_enjoy)
                    showLoginDialog(this)
                }
            }
            couponDialog?.show()
        }
    }

    /**
     * Every MemberViewModel cast in this class depends on this factory returning that type.
     */
    override fun createViewModel(): BaseViewModel = MemberViewModel(BaseApplication.sInstance)

    //设置会员卡的效果
    @SuppressLint("SetTextI18n")
    fun showMemberCard() {
        // Hides the purchase area and bottom bar and shows the card; this is used at start-up for
        // VIP users, after login and after a privilege refresh.
        val binding = binding as ActivityMemberBinding
        binding.tvBenefitsTip.text = getString(R.string.text_welcome_back)
        binding.llBottom.visibility = View.GONE
        binding.llPayContainer.visibility = View.GONE
        binding.clMemberCard.visibility = View.VISIBLE
        if (ResponseUtils.loginInfo == null) {
            ResponseUtils.loginInfo =
                MMkvSPUtils.getObject("user_info", LoginInfoBean::class.java, LoginInfoBean()) as LoginInfoBean?
        }
        val userBean = ResponseUtils.loginInfo ?: LoginInfoBean()
        //第一条 type 为 0 的权益等级，没有时为 -1
        var privilege = -1
        if (userBean.privilegeCollection.isNotEmpty()) {
            val first = userBean.privilegeCollection.firstOrNull { it.type == 0 }
            if (first != null) {
                privilege = first.privilege
            }
        }
        // Captures the current member-type text so each label below is built from this base.
        val memberType = binding.tvMemberType.text
        if (ResponseUtils.loginInfo == null) {
            ResponseUtils.loginInfo =
                MMkvSPUtils.getObject("user_info", LoginInfoBean::class.java, LoginInfoBean()) as LoginInfoBean?
        }
        val validBean = ResponseUtils.loginInfo ?: LoginInfoBean()
        // Stays as the literal text "null" when no type-0 privilege with level 0, 1 or 2 exists.
        var validTime: String? = "null"
        for (item in validBean.privilegeCollection) {
            if (item.type != 0) continue
            if (item.privilege == 1) {
                validTime = getString(R.string.text_pernament_time)
                break
            }
            if (item.privilege != 0 && item.privilege != 2) continue
            validTime = item.validTime
            // Keeps the first ten characters, the date part of "yyyy-MM-dd HH:mm:ss"; shorter
            // values are shown as they are.
            if (!validTime.isNullOrEmpty() && validTime.length >= 10) {
                validTime = validTime.substring(0, 10)
            }
            break
        }
        binding.tvMemberDeadline.text =
            binding.tvMemberDeadline.text.toString() + validTime
        // The year style is the default, and level 1 (permanent) or level 2 (month) overrides it;
        // level 0 and -1 keep the year style.
        binding.tvMemberType.text = memberType.toString() + "  " + getString(R.string.text_year_member)
        binding.clMemberCard.setBackgroundResource(R.mipmap.img_member_card_year)
        if (privilege == 1) {
            binding.tvMemberType.text = memberType.toString() + "  " + getString(R.string.text_permanent_member)
            binding.clMemberCard.setBackgroundResource(R.mipmap.img_member_card_per)
        } else if (privilege == 2) {
            binding.tvMemberType.text = memberType.toString() + "  " + getString(R.string.text_month_member)
            binding.clMemberCard.setBackgroundResource(R.mipmap.img_member_card_month)
        }
    }

    //投递到根布局执行
    fun postAction(action: (() -> Unit)?) {
        (binding as ActivityMemberBinding).root.post(PostActionRunnable(2, this, action))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // LoginUtils gets every result first, before the request codes this activity handles
        // itself.
        super.onActivityResult(requestCode, resultCode, data)
        LoginUtils.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            6666 -> {
                // Request 6666 only posts the same action that initView and login success post.
                postAction(null)
            }

            8888 -> {//华为登录回调
                // Acts only on a successful sign-in. It picks the product id from the product code
                // saved by startPurchase, sets the replenishmentConsum flag to 1, and asks the
                // Huawei IAP client for a purchase intent.
                val fuc: (Boolean, ProductBean?) -> Unit = { s, bean ->
                    if (s) {
                        when (bean?.product) {
                            0 -> {
                                MMkvSPUtils.getInstance()
                                    .putInt(1, "replenishmentConsum")
                                val req = PurchaseIntentReq()
                                req.setProductId("membership2")
                                req.setPriceType(0)
                                req.setDeveloperPayload("")
                                Iap.getIapClient(this).createPurchaseIntent(req)
                                    .addOnSuccessListener(PurchaseIntentSuccessListener(this))
                                    .addOnFailureListener(PurchaseIntentFailureListener(this))
                            }

                            1 -> {
                                // For product 1 the product id depends on whether the saved bean
                                // has a coupon.
                                val code = if (bean!!.hasCoupon()) "membership6" else "membership7"
                                MMkvSPUtils.getInstance()
                                    .putInt(1, "replenishmentConsum")
                                val req = PurchaseIntentReq()
                                req.setProductId(code)
                                req.setPriceType(0)
                                req.setDeveloperPayload("")
                                Iap.getIapClient(this).createPurchaseIntent(req)
                                    .addOnSuccessListener(PurchaseIntentSuccessListener(this))
                                    .addOnFailureListener(PurchaseIntentFailureListener(this))
                            }

                            2 -> {
                                MMkvSPUtils.getInstance()
                                    .putInt(1, "replenishmentConsum")
                                val req = PurchaseIntentReq()
                                req.setProductId("membership5")
                                req.setPriceType(0)
                                req.setDeveloperPayload("")
                                Iap.getIapClient(this).createPurchaseIntent(req)
                                    .addOnSuccessListener(PurchaseIntentSuccessListener(this))
                                    .addOnFailureListener(PurchaseIntentFailureListener(this))
                            }
                        }
                        // The loading dialog shown by startPurchase is cancelled once the purchase
                        // intent request has been sent; the result arrives asynchronously through
                        // the listeners.
                        loadingDialog?.cancel()
                    }
                }
                val authAccount =
                    HuaweiIdAuthManager.parseAuthResultFromIntent(data)
                // HuaWeiPay.currentProductBean was set by startPurchase just before the sign-in
                // intent was launched.
                if (authAccount.isSuccessful) {
                    fuc.invoke(true, HuaWeiPay.currentProductBean)
                } else {
                    fuc.invoke(false, HuaWeiPay.currentProductBean)
                }
            }

            7777 -> {//华为支付回调
                // A null intent skips result parsing entirely.
                data?.let {
                    // The first callback handles a repeated payment by refilling the order before
                    // refreshing; the second handles a normal success. Both end with a
                    // refresh_privilege event that onPayEvent turns into the member card.
                    HuaWeiPay.parseHuaWeiPayResult(this, it, {
                        //重复付款
                        ToastUtils.showShort(R.string.text_had_pay_repeat)

                        //重新拉取 数据
                        HuaWeiPay.replenishmentHWOrder(this) {
                            EventBus.getDefault().post(PayStatusEventModel("refresh_privilege", null))
                        }
                    }) {
                        EventBus.getDefault().post(PayStatusEventModel("refresh_privilege", null))
                    }
                }
            }
        }
    }

    //退券优惠券
    override fun onBackPressed() {
        // VIP users leave without the retention offer.
        if (ResponseUtils.isVip()) {
            super.onBackPressed()
            return
        }
        val quitCoupon = (viewModel as MemberViewModel).couponQuitInfo
        if (quitCoupon != null) { //有优惠券需要显示
            // A status-1 quit coupon is shown once, then cleared, so the next back press closes
            // the screen.
            if (quitCoupon.status == 1) {
                CouponQuitDialog(this, quitCoupon) {
                    postAction {
                        // The dialog's action buys with whatever payment type and product are
                        // selected when the posted action runs.
                        val payType = payTypeAdapter?.getSelectedPayAppType()
                        val product = productAdapter?.selectedProduct
                        if (payType != null && product != null) {
                            startPurchase(this, payType, product)
                        }
                    }
                }.show() //挽回/退券优惠券。
                (viewModel as MemberViewModel).couponQuitInfo = null
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Removes the observers added in initData, closes a pending coupon dialog and unregisters the
     * EventBus subscriber added in initListener.
     */
    override fun onDestroy() {
        super.onDestroy()
        (viewModel as MemberViewModel).productsLiveData.removeObservers(this)
        (viewModel as MemberViewModel).payStatus.removeObservers(this)
        couponDialog?.cancel()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(eventBusMsg: PayStatusEventModel) {
        // A success event only starts a check on the tracker whose stored order id matches: type 1
        // is matched by WeChat prepayId, and types 3 and 4 by orderId. Other types are not matched
        // here.
        if (eventBusMsg.action == "pay_success") {
            val messageEvent = eventBusMsg.data as PayStatusEventModel.PayStatus
            val type = messageEvent.payType
            val orderId = messageEvent.orderId
            val model = viewModel as MemberViewModel
            if (type == 1 &&
                model.weChatPayOrder != null
                && orderId == model.weChatPayOrder?.order?.weChatPayBean?.prepayId
            ) {
                model.weChatPayOrder?.scheduleCheck(3, true)
            }
            if (type == 3 &&
                model.aliPayOrder != null
                && orderId == model.aliPayOrder?.order?.orderId
            ) {
                model.aliPayOrder?.scheduleCheck(3, true)
            }
            if (type == 4 &&
                model.huaweiPayOrder != null
                && orderId == model.huaweiPayOrder?.order?.orderId
            ) {
                model.huaweiPayOrder?.scheduleCheck(3, true)
            }
        } else if (eventBusMsg.action == "refresh_privilege") {
            // A refresh logs the source label unless analytics is off, then shows the member card.
            if (!AnalyticsConfig.isAnalyticsDisabled) {
                val map = HashMap<String, String>()
                map["action_pay_success"] = umengFrom
                MobclickAgent.onEvent(this, "action_pay_success", map)
            }
            showMemberCard()
            ToastUtils.showShort(R.string.text_open_member_success)
        }
    }

    companion object {

        @JvmStatic
        fun showLoginDialog(activity: MemberActivity) {
            val title = activity.getString(R.string.text_login_more_fun)
            // Lazily loads the cached app config from MMKV "app_config" the first time it is
            // needed, so the subtitle can use its login text.
            if (AppConfigHolder.appConfig == null) {
                AppConfigHolder.appConfig =
                    MMkvSPUtils.getObject("app_config", AppConfigBean::class.java, AppConfigBean())
            }
            val loginText = (AppConfigHolder.appConfig ?: AppConfigBean()).loginText
            // Does nothing when loginDialog is null (VIP path) or already showing; title and
            // subtitle are set after show.
            if (activity.loginDialog?.isShowing != true) {
                activity.loginDialog?.show()
                activity.loginDialog?.setTitle(title)
                activity.loginDialog?.setSubTitle(loginText)
            }
        }

        //点击产品
        @JvmStatic
        fun startPurchase(
            activity: MemberActivity,
            payType: Int,//需要将支付类型强制统一下
            product: ProductBean,
        ) {
            // Turns the adapter's type into the internal type: 0 becomes 1 (WeChat, which is
            // checked against wxApi below), 1 becomes 3 (the Alipay slot), and every other value
            // stays the same. For example, adapter type 1 becomes 3 and the tracker lands in
            // aliPayOrder.
            var type = payType
            if (type == 0)
                type = 1
            else if (type == 1)
                type = 3

            // Huawei purchase runs in two steps. This sign-in result arrives in onActivityResult
            // under request code 8888, which reads HuaWeiPay.currentProductBean to build the purchase
            // intent.
            if (type == 2) {//华为支付先登录一次
                // Type 2 is Huawei: it shows loading, saves the product and launches the Huawei
                // account sign-in.
                activity.loadingDialog?.show()
                HuaWeiPay.currentProductBean = product//在授权回调的时候继续生成订单
                val authParams =
                    AccountAuthParamsHelper()
                        .createParams()
                //sign in
                val client = AccountAuthManager.getService(
                    activity,
                    authParams
                )
                val signInIntent =
                    client.signInIntent
                activity.startActivityForResult(signInIntent, 8888)
                return
            }

            val model = activity.viewModel as MemberViewModel
            // A new Alipay PayTask bound to this activity is created for each purchase.
            model.payTask = PayTask(activity)//初始化阿里支付函数
            //查询是否有支付订单
            val allCacheBean = mutableListOf<OrderBean>()
            // Only pending requests with an order whose creation time isn't close to expiry are
            // kept as reuse candidates.
            model.pendingRequests.forEach {
                val orderInfo = it.order
                if (orderInfo != null && !MemberViewModel.isSessionExpiring(orderInfo.orderCreateTime)) {
                    allCacheBean.add(OrderBean(it.payType, it.payChannel, orderInfo))
                }
            }
            val orderType = product.product
            // The first cached order matching both the internal pay type and the product code is
            // reused.
            val orderCacheBean = allCacheBean.find {
                it.payType == type && it.product == orderType
            }?.orderInfo

            if (orderCacheBean == null) {
                // Product code -1 starts no order.
                if (orderType == -1) {
                    return
                }
                // Without WeChat installed, a WeChat order is not created.
                if (type == 1 && model.wxApi?.isWXAppInstalled() == false) {//没有安装微信
                    ToastUtils.showShort(R.string.text_install_wechat_tip)
                    return
                }
                // New-order path: each tracker is stored in its own slot on the model before
                // createPayOrder, so onPayEvent can match the result by order id.
                when (type) {
                    1 -> {
                        val tracker = PayOrderTracker(type, orderType, model)
                        model.weChatPayOrder = tracker
                        tracker.createPayOrder()
                        model.addPendingRequest(tracker)
                    }

                    0 -> {
                        val tracker = PayOrderTracker(type, orderType, model)
                        model.otherPayOrder = tracker
                        tracker.createPayOrder()
                        model.addPendingRequest(tracker)
                    }

                    3 -> {
                        val tracker = PayOrderTracker(type, orderType, model)
                        model.aliPayOrder = tracker
                        tracker.createPayOrder()
                        model.addPendingRequest(tracker)
                    }

                    2 -> {
                        val tracker = PayOrderTracker(type, orderType, model)
                        model.huaweiIapOrder = tracker
                        tracker.createPayOrder()
                        model.addPendingRequest(tracker)
                    }

                    4 -> {
                        val tracker = PayOrderTracker(type, orderType, model)
                        model.huaweiPayOrder = tracker
                        tracker.createPayOrder()
                        model.addPendingRequest(tracker)
                    }

                    5 -> {
                        val tracker = PayOrderTracker(type, orderType, model)
                        model.jinCanPayOrder = tracker
                        tracker.createPayOrder()
                        model.addPendingRequest(tracker)
                    }
                }
                return
            }

            // The same install check is needed on the cached path before the stored request is
            // resent.
            if (type == 1 && model.wxApi?.isWXAppInstalled() == false) {//没有安装微信
                ToastUtils.showShort(R.string.text_install_wechat_tip)
                return
            }
            // Cached-order path: the tracker is built from the stored orderInfo and createPayOrder is
            // not called.
            when (type) {
                1 -> {
                    val tracker = PayOrderTracker(type, orderType, orderCacheBean, model)
                    model.weChatPayOrder = tracker
                    model.addPendingRequest(tracker)
                }

                0 -> {
                    val tracker = PayOrderTracker(type, orderType, orderCacheBean, model)
                    model.otherPayOrder = tracker
                    model.addPendingRequest(tracker)
                }

                3 -> {
                    val tracker = PayOrderTracker(type, orderType, orderCacheBean, model)
                    model.aliPayOrder = tracker
                    model.addPendingRequest(tracker)
                }

                2 -> {
                    val tracker = PayOrderTracker(type, orderType, orderCacheBean, model)
                    model.huaweiIapOrder = tracker
                    model.addPendingRequest(tracker)
                }

                4 -> {
                    val tracker = PayOrderTracker(type, orderType, model)
                    model.huaweiPayOrder = tracker
                    model.addPendingRequest(tracker)
                }
            }
            // A cached WeChat order that is still fresh sends its stored WeChat pay data again
            // instead of creating a new order.
            if (type == 1 && !MemberViewModel.isSessionExpiring(orderCacheBean.orderCreateTime)) {
                model.sendWeChatPayRequest(orderCacheBean.weChatPayBean!!)
                return
            }
            // Types 3 and 4 resend the cached order through aliPayAppPay; type 0 only registers
            // its tracker.
            if ((type == 3 || type == 4) && !MemberViewModel.isSessionExpiring(orderCacheBean.orderCreateTime)) {
                model.aliPayAppPay(orderCacheBean)
            }
        }
    }
}
