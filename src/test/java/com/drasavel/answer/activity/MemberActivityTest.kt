/*
 * Robolectric tests of the membership screen against TestServer. They cover the offer with server
 * prices, the member card, and the login gate on payment. They also cover order creation per
 * payment row, a paid order becoming a membership at the next privilege fetch, and expiry. The
 * rest cover the coupon and retention dialogs, the clause page, login from this screen, and the
 * HuaWeiPay replenishment check. Every screen is built through start(), which keeps its controller
 * so that tearDown can end it after the test. The server's test-only routes set privileges or mark
 * orders paid, and fetchPrivileges makes the app read the result. RecyclerView rows are reached
 * through item(), which forces a layout first.
 */
package com.drasavel.answer.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasavel.answer.latestToast
import com.drasavel.answer.quickLogin
import org.robolectric.RuntimeEnvironment
import app.ui.listener.CouponDialog
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.awaitMain
import com.drasavel.answer.dialog.CouponQuitDialog
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.vm.MemberViewModel
import com.drasavel.lib_member.pay.HuaWeiPay
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import databinding.ActivityMemberBinding
import dialog.WebViewDialog
import net.melsatia.SyncDataObserver
import com.drasavel.lib_http.HttpEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import util.ResponseUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The served WeChat SDK's classes carry no stack map frames, which the JVM's verifier rejects;
// instrumenting them lets Robolectric write the frames.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class MemberActivityTest {
    /**
     * Read through a getter, so each use asks RuntimeEnvironment for the current test's
     * application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Holds every controller that start() builds, including the second screen some tests open, so
     * that none stays running after a test.
     */
    private val controllers = ArrayList<ActivityController<MemberActivity>>()

    @After
    fun tearDown() {
        // Ends each screen in lifecycle order: pause, then stop, then destroy.
        controllers.forEach { it.pause().stop().destroy() }
    }

    @Before
    fun setUp() {
        TestServer.start()
        // Login info and the login callback are static, so they are cleared to keep one test's
        // login out of the next.
        ResponseUtils.loginInfo = null
        LoginUtils.callback = null
    }

    /** The server stand-in's test-only call replacing the user's privileges, then the app's privilege fetch. */
    private fun serverPrivileges(userId: String, privilegesJson: String) {
        // Replaces the user's whole privilege list on the server; the app keeps its old state
        // until the fetch that follows.
        TestServer.call("PUT", "/__test/users/$userId/privileges", privilegesJson)
        fetchPrivileges()
    }

    private fun fetchPrivileges() {
        // Null means the observer has not reported yet; the wait ends on any result, success or
        // failure.
        var synced: Boolean? = null
        HttpEngine.getPrivilegeList(SyncDataObserver { synced = it })
        awaitMain { synced != null }
    }

    private fun start(): MemberActivity {
        // Built with an explicit intent and no extras.
        val controller = Robolectric.buildActivity(MemberActivity::class.java, Intent(context, MemberActivity::class.java))
        controllers.add(controller)
        return controller.setup().get()
    }

    /**
     * binding and viewModel are cast to this screen's concrete types so tests can reach its views
     * and its state.
     */
    private fun MemberActivity.views() = binding as ActivityMemberBinding
    private fun MemberActivity.model() = viewModel as MemberViewModel

    private fun RecyclerView.item(position: Int): View {
        // Measures the list at an exact 1080 px width and an unbounded height, then lays it out at
        // that size so its rows get view holders; where a position has none,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The price text the product card at [position] shows. */
    private fun MemberActivity.price(position: Int) = views().listProduct.item(position).text(R.id.tv_goods_true_price)

    private fun string(id: Int) = context.getString(id)

    @Test
    fun nonMemberSeesOfferWithServerPrices() {
        val activity = start()
        // The first card showing the server's 68.00 price is the sign that the product list has
        // loaded.
        awaitMain { activity.price(0).contains("68.00") }

        val views = activity.views()
        assertEquals(View.GONE, views.clMemberCard.visibility)
        assertEquals(View.VISIBLE, views.llPayContainer.visibility)
        // Each price is "¥ " followed by the server amount with two decimals.
        assertEquals("¥ 128.00", activity.price(1))
        assertEquals("¥ 18.00", activity.price(2))
        assertEquals(string(R.string.text_year_member), views.listProduct.item(0).text(R.id.tv_goods_type))
        assertEquals(string(R.string.text_wechat_pay), views.listPayType.item(0).text(R.id.tv_pay_type_name))
        assertEquals(string(R.string.text_alipay_pay), views.listPayType.item(1).text(R.id.tv_pay_type_name))
        // All 12 benefits are in the adapter; the third one, at position 2, is the
        // unlimited-answer benefit.
        assertEquals(12, views.listBenefits.adapter!!.itemCount)
        assertEquals(string(R.string.text_vip_func_infinite_answer), views.listBenefits.item(2).text(R.id.tv_name))
    }

    @Test
    fun memberSeesCardWithTypeAndEndDate() {
        // Privilege 0 with a validTime makes the user a member; the card then shows the type and
        // only the date part of validTime.
        serverPrivileges(quickLogin("Member tester"), """[{"type":0,"privilege":0,"validTime":"2099-12-31 23:59:59"}]""")

        val views = start().views()
        assertEquals(View.VISIBLE, views.clMemberCard.visibility)
        assertEquals(View.GONE, views.llPayContainer.visibility)
        assertEquals(View.GONE, views.llBottom.visibility)
        assertTrue(views.tvMemberType.text.endsWith(string(R.string.text_year_member)))
        assertTrue(views.tvMemberDeadline.text.endsWith("2099-12-31"))
        assertEquals(string(R.string.text_welcome_back), views.tvBenefitsTip.text.toString())
    }

    @Test
    fun payWhileLoggedOutAsksToLogIn() {
        val activity = start()
        activity.views().slSubmitPay.performClick()
        awaitMain { true }

        assertEquals(string(R.string.text_please_login), latestToast())
        assertTrue(ShadowDialog.getLatestDialog() is LoginDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // No request is left pending, so the tap sent nothing to the server.
        assertTrue(activity.model().pendingRequests.isEmpty())
    }

    /** Logs in, opens the screen, picks [product] and [payRow] and presses Pay. */
    private fun payWith(product: Int, payRow: Int): MemberActivity {
        quickLogin("Member tester")
        val activity = start()
        awaitMain { activity.price(0).contains("68.00") }
        // A product takes the tap on its inner sl_item_container, while a payment row takes it on
        // its item view.
        activity.views().listProduct.item(product).findViewById<View>(R.id.sl_item_container).performClick()
        activity.views().listPayType.item(payRow).performClick()
        awaitMain { true }
        // Clears the toasts from setup, so that latestToast afterwards can only return one raised
        // by the pay tap.
        ShadowToast.reset()
        activity.views().slSubmitPay.performClick()
        return activity
    }

    @Test
    fun alipayRowCreatesUnpaidOrderAndGrantsNothing() {
        // Payment row 1 is the text_alipay_pay row, as the offer test checks.
        val activity = payWith(product = 0, payRow = 1)
        val model = activity.model()
        awaitMain { model.aliPayOrder?.order != null }
        val order = model.aliPayOrder!!.order!!
        // The pay stand-in answers "cancelled": nothing happens on the screen.
        Thread.sleep(300)
        awaitMain { true }

        // The order query path takes the creation month as yyyy_MM, so an order created in March
        // gives a segment ending in "_03".
        val years = SimpleDateFormat("yyyy_MM", Locale.ENGLISH).format(Date(order.orderCreateTime))
        val status = TestServer.call("GET", "/order/query/${order.orderId}/$years", null, MMkvSPUtils.decodeString("user_token", ""))
        // The raw response doubles as the assertion message, so a failure shows what the server
        // returned.
        assertTrue(status, status.contains("NOTPAY"))
        assertFalse(ResponseUtils.isVip())
        assertEquals(View.GONE, activity.views().clMemberCard.visibility)
        // Cancelling the payment raises no toast at all.
        assertNull(latestToast())
    }

    @Test
    fun wechatRowWithoutWechatMakesNoOrder() {
        // Row 0 is text_wechat_pay; with no such app on the test device, the screen shows an
        // install tip and creates no order.
        val activity = payWith(product = 1, payRow = 0)
        awaitMain { true }

        assertEquals(string(R.string.text_install_wechat_tip), latestToast())
        assertNull(activity.model().weChatPayOrder)
        assertTrue(activity.model().pendingRequests.isEmpty())
    }

    @Test
    fun paidOrderBecomesMembershipAtNextPrivilegeFetch() {
        val activity = payWith(product = 1, payRow = 1)
        awaitMain { activity.model().aliPayOrder?.order != null }
        val orderId = activity.model().aliPayOrder!!.order!!.orderId

        // Marks the order paid on the server only; isVip stays false until the app fetches
        // privileges.
        TestServer.call("POST", "/__test/orders/$orderId/paid")
        assertFalse(ResponseUtils.isVip())
        fetchPrivileges()

        assertTrue(ResponseUtils.isVip())
        // A second screen is built to read the new state, and its controller also lands in
        // controllers; product 1 turned into the permanent membership type.
        val views = start().views()
        assertEquals(View.VISIBLE, views.clMemberCard.visibility)
        assertTrue(views.tvMemberType.text.endsWith(string(R.string.text_permanent_member)))
    }

    @Test
    fun expiredMembershipShowsToastAndOffer() {
        // Privilege 2 with a validTime that has already passed.
        serverPrivileges(quickLogin("Member tester"), """[{"type":0,"privilege":2,"validTime":"2020-01-31 10:00:00"}]""")

        val views = start().views()
        // The expiry is reported as a toast, and the offer replaces the member card.
        assertEquals(string(R.string.text_member_is_invalid), latestToast())
        assertFalse(ResponseUtils.isVip())
        assertEquals(View.GONE, views.clMemberCard.visibility)
        assertEquals(View.VISIBLE, views.llPayContainer.visibility)
    }

    @Test
    fun couponWhenLoggedOutAsksToLogIn() {
        start()
        // The coupon dialog opens on its own once the screen starts.
        awaitMain { ShadowDialog.getLatestDialog() is CouponDialog }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_coupon_action).performClick()
        awaitMain { true }

        // With nobody logged in, the coupon action closes its dialog and asks for login instead.
        assertFalse(dialog.isShowing)
        assertEquals(string(R.string.text_login_to_enjoy), latestToast())
        assertTrue(ShadowDialog.getLatestDialog() is LoginDialog)
    }

    @Test
    fun couponWhenLoggedInReloadsProductsWithCouponPrice() {
        quickLogin("Member tester")
        val activity = start()
        awaitMain { ShadowDialog.getLatestDialog() is CouponDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_coupon_action).performClick()
        // The coupon card on the permanent plan showing up means the products were loaded again
        // with the coupon.
        awaitMain { activity.views().listProduct.item(1).findViewById<View>(R.id.ll_coupon_card).visibility == View.VISIBLE }

        // The permanent plan shows the server's price after the coupon, with the coupon label and its countdown.
        val card = activity.views().listProduct.item(1)
        // The price must keep the "¥ " and two-decimal format and differ from the plain 128.00; it
        // is also the failure message.
        assertTrue(activity.price(1), activity.price(1).matches(Regex("¥ \\d+\\.\\d\\d")) && activity.price(1) != "¥ 128.00")
        assertEquals(View.GONE, card.findViewById<View>(R.id.tv_goods_false_price).visibility)
        assertEquals(string(R.string.text_had_use_coupon), card.text(R.id.tv_coupon_des))
        // The countdown shows four two-digit groups separated by colons.
        assertTrue(card.text(R.id.tv_coupon_leave_time).matches(Regex("\\d\\d:\\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun leavingWithQuitCouponOpensRetentionDialog() {
        quickLogin("Member tester")
        val activity = start()
        // The retention offer must be loaded before the back press is tried.
        awaitMain { activity.model().couponQuitInfo != null }

        // With the offer loaded, back opens the retention dialog and the screen stays open.
        activity.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is CouponQuitDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun clauseOpensItsWebPage() {
        val activity = start()
        activity.views().tvMemberClause.performClick()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is WebViewDialog)
        // The WebView lies somewhere inside the dialog's decor view, so it is found by a tree
        // search.
        val webView = webViewIn(dialog.window!!.decorView)!!
        assertEquals("http://203.0.113.10:1011/solve-use-en.html", shadowOf(webView).lastLoadedUrl)
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private fun webViewIn(view: View): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) webViewIn(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    @Test
    fun loginFromThisScreenReloadsIt() {
        val activity = start()
        activity.views().slSubmitPay.performClick()
        // The logged-out pay tap stores its login dialog on the activity, so the test keeps a
        // handle on that same instance.
        val loginDialog = activity.loginDialog!!
        awaitMain { loginDialog.isShowing }

        // The QQ row's stand-in answers "cancelled": the failure toast, the dialog stays.
        loginDialog.findViewById<CompoundButton>(R.id.cb_login_agreement).isChecked = true
        loginDialog.findViewById<View>(R.id.ll_login_qq).performClick()
        awaitMain { true }
        assertEquals(string(R.string.text_login_fail), latestToast())
        assertTrue(loginDialog.isShowing)

        // A sign-in that completes (the WeChat one ends in LoginUtils.quickLogin) reaches this screen:
        // the dialog closes and the offers are fetched again for the new user.
        LoginUtils.quickLogin(1, "Member tester", "", "member-" + System.nanoTime())
        // The completed login must close the dialog and show the coupon dialog again, which means
        // the screen reloaded.
        awaitMain { !loginDialog.isShowing && ShadowDialog.getLatestDialog() is CouponDialog }
        awaitMain { activity.model().couponQuitInfo != null }
        assertTrue(MMkvSPUtils.decodeString("user_token", "").isNotEmpty())
    }

    @Test
    fun huaweiReplenishCheckRunsAndGrantsNothing() {
        val activity = start()
        var replenished = false
        // The first call runs with nothing stored under "replenishmentConsum".
        HuaWeiPay.replenishmentHWOrder(activity) { replenished = true }
        // putInt takes the value first; this stores 1 before the second call.
        MMkvSPUtils.getInstance().putInt(1, "replenishmentConsum")
        HuaWeiPay.replenishmentHWOrder(activity) { replenished = true }
        awaitMain { true }

        assertFalse(replenished)
        // Reading with a default of -1 tells a missing key from a stored value; the stored 1 is
        // left unchanged by the second call.
        assertEquals(1, MMkvSPUtils.getInstance().getInt(-1, "replenishmentConsum"))
        assertFalse(ResponseUtils.isVip())
    }
}
