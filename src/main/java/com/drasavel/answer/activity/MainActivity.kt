/*
 * Runs the home screen. It builds a view binding by finding each required child view, then
 * connects a four-page ViewPager2 to a HomeTabWidget. Selecting a tab changes the page, logs an
 * analytics event and saves the index under "home_tab_check". Network status checks swap the main
 * content for an error page and close open dialogs when the device is offline. A LoginDialog
 * callback and EventBus events for logout and answer-page navigation control the menu dialog, the
 * nav bar and the share button. The EventBus subscription and the network listener are both
 * removed in onDestroy.
 */
package com.drasavel.answer.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.huawei.hms.jos.AppParams
import com.huawei.hms.jos.JosApps
import com.huawei.hms.support.account.request.AccountAuthParams
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.base.BaseActivity
import com.drasavel.answer.dialog.AccountDialog
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.fragment.AnswerFragment
import com.drasavel.answer.fragment.ConstellationFragment
import com.drasavel.answer.fragment.LuckPanFragment
import com.drasavel.answer.fragment.WishesFragment
import com.drasavel.answer.view.HomeTabWidget
import com.drasavel.answer.view.SHanTextView
import com.drasavel.answer.vm.MainViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_member.pay.HuaWeiPay
import com.drasavel.lib_member.user.LoginState
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.lihang.ShadowLayout
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import config.AppConfigHolder
import answer.adapter.TabFragmentAdapter
import app.update.UpdateChecker
import app.viewext.setThrottledClickListener
import ui.login.LoginOutTrigger
import net.melsatia.AppConfigObserver
import net.melsatia.RefreshCallbackObserver
import ui.luckpan.HideOnEndListener
import util.ResponseUtils
import app.pager.ViewPagerTitle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import config.AnalyticsConfig
import com.drasavel.answer.R
import databinding.MainBinding
import com.drasavel.answer.view.VisibleAnimationUtils

/**
 * 首页
 *
 */
class MainActivity : BaseActivity<MainBinding, MainViewModel>() {

  /**
   * Assigned in initView and replaced on logout; reading it before initView runs throws
   * UninitializedPropertyAccessException, and both the network listener and the app-config
   * callback reach it.
   */
  private lateinit var loginDialog: LoginDialog
  /**
   * Null until the menu button is first clicked; each click stores a new AccountDialog here, so
   * later cancels reach the newest one.
   */
  private var menuDialog: AccountDialog? = null

  override fun createBinding(): MainBinding {
    val rootView = layoutInflater.inflate(R.layout.activity_main, null, false)
    // id always holds the ID currently being looked up, so when a lookup fails the exception below
    // names the missing view.
    var id = R.id.appCompatImageView
    // 逐个查找必需的控件，缺少时记录其id
    run {
      // This view, the bottom container and the error tip are only checked for presence; none of
      // them is passed into MainBinding.
      if ((ResponseUtils.findChildViewById(rootView, id) as AppCompatImageView?) == null) return@run
      id = R.id.btn_member
      val btnMember = ResponseUtils.findChildViewById(rootView, id) as AppCompatImageView? ?: return@run
      id = R.id.btn_menu
      val btnMenu = ResponseUtils.findChildViewById(rootView, id) as AppCompatImageView? ?: return@run
      id = R.id.cl_main_content
      val clMainContent = ResponseUtils.findChildViewById(rootView, id) as ConstraintLayout? ?: return@run
      id = R.id.cl_net_error
      val clNetError = ResponseUtils.findChildViewById(rootView, id) as ConstraintLayout? ?: return@run
      id = R.id.fl_bottom_container
      if ((ResponseUtils.findChildViewById(rootView, id) as FrameLayout?) == null) return@run
      id = R.id.sl_nav
      val slNav = ResponseUtils.findChildViewById(rootView, id) as ShadowLayout? ?: return@run
      id = R.id.tab_widget
      val tabWidget = ResponseUtils.findChildViewById(rootView, id) as HomeTabWidget? ?: return@run
      id = R.id.tv_date_day
      val tvDateDay = ResponseUtils.findChildViewById(rootView, id) as SHanTextView? ?: return@run
      id = R.id.tv_date_month_year
      val tvDateMonthYear = ResponseUtils.findChildViewById(rootView, id) as SHanTextView? ?: return@run
      id = R.id.tv_net_error_tip
      if ((ResponseUtils.findChildViewById(rootView, id) as SHanTextView?) == null) return@run
      id = R.id.tv_net_retry
      val tvNetRetry = ResponseUtils.findChildViewById(rootView, id) as SHanTextView? ?: return@run
      id = R.id.tv_share
      val tvShare = ResponseUtils.findChildViewById(rootView, id) as SHanTextView? ?: return@run
      id = R.id.viewpager
      val viewpager = ResponseUtils.findChildViewById(rootView, id) as ViewPager2? ?: return@run
      // Returning here leaves createBinding and skips the throw; every return@run above falls
      // through to it instead.
      return MainBinding(
        rootView as ConstraintLayout, btnMember, btnMenu, clMainContent, clNetError, slNav,
        tabWidget, tvDateDay, tvDateMonthYear, tvNetRetry, tvShare, viewpager
      )
    }
    // Reached only after a failed lookup; for example, if tv_share is missing, id is still
    // R.id.tv_share and the message names that resource.
    val resourceName = rootView.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun createViewModel(): MainViewModel {
    return MainViewModel(BaseApplication.sInstance)
  }

  fun openMemberActivity(from: String) {
    val intent = Intent(this, MemberActivity::class.java)
    // The extra records where the member page was opened from; both calls in this class pass the
    // same label.
    intent.putExtra("umengFrom", from)
    startActivity(intent)
  }

  /**
   * 根据网络是否可用切换内容页和网络错误页
   *
   */
  private fun updateNetworkState(isConnected: Boolean) {
    if (isConnected) {
      binding.clMainContent.visibility = View.VISIBLE
      binding.clNetError.visibility = View.GONE
    } else {
      binding.clMainContent.visibility = View.GONE
      binding.clNetError.visibility = View.VISIBLE
      // Going offline also closes the menu and login dialogs so they are not left on top of the
      // error page.
      menuDialog?.cancel()
      loginDialog.cancel()
    }
  }

  /**
   * 网络状态变化时切换页面显示
   */
  private val networkListener = object : NetworkUtils.OnNetworkStatusChangedListener {
    override fun onConnected(networkType: NetworkUtils.NetworkType) {
      updateNetworkState(true)
    }

    override fun onDisconnected() {
      updateNetworkState(false)
    }
  }

  /**
   * 显示登录弹窗
   * 默认标题为登录提示文案，默认副标题取自应用配置
   *
   */
  @JvmOverloads
  fun showLoginDialog(
    titleStr: String = getString(R.string.text_login_more_fun),
    subTitle: String = run {
      // The config is loaded from MMKV under "app_config" only when the in-memory holder is empty,
      // with a new AppConfigBean as the fallback; the elvis below covers a holder that is still
      // null.
      if (AppConfigHolder.appConfig == null) {
        AppConfigHolder.appConfig =
          MMkvSPUtils.getObject("app_config", AppConfigBean::class.java, AppConfigBean())
      }
      (AppConfigHolder.appConfig ?: AppConfigBean()).loginText
    }
  ) {
    // If the dialog is already showing, the call does nothing, so the open dialog keeps its
    // current title and subtitle.
    if (loginDialog.isShowing.not()) {
      loginDialog.show()
      loginDialog.setTitle(titleStr)
      loginDialog.setSubTitle(subTitle)
    }
  }

  override fun initOther() {
    // After the app config is fetched, a user with no saved token is offered the login dialog, but
    // only if the network is reachable at that moment.
    HttpEngine.getAppConfig(AppConfigObserver {
      val token = MMkvSPUtils.getString("user_token", "")
      if (token.isNotEmpty()) {
        return@AppConfigObserver
      }
      NetworkUtils.isAvailableAsync { isAvailable ->
        if (isAvailable) showLoginDialog()
      }
    })

    // 已登录用户获取星座体验
    if (MMkvSPUtils.getString("user_token", "").isNotEmpty()) {

      // On success, privileges are force-refreshed and the experience toast flag is cleared;
      // loginListener runs the same steps after a successful login.
      HttpEngine.getConstellationExperience(RefreshCallbackObserver {
        viewModel.refreshPrivilege(true)
        MMkvSPUtils.getInstance().putBoolean("show_experience_toast", false)
      })
    }
    // The completion callback is empty, so the result is not acted on here.
    HuaWeiPay.replenishmentHWOrder(this) {}

    NetworkUtils.registerNetworkStatusChangedListener(networkListener)
  }

  override fun initView() {
    EventBus.getDefault().register(this)
    if ("other" == "huawei") {
      val params = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM
      val client = JosApps.getJosAppsClient(this)
      val initTask = client.init(AppParams(params))
      initTask.addOnSuccessListener { }.addOnFailureListener { }
      val brand: String = UpdateChecker.manufacturer.uppercase(Locale.ROOT)
      if (brand == "HUAWEI" || brand == "HONOR") { // 只在华为和荣耀机型进行应用升级检测
        UpdateChecker.updateClient = JosApps.getAppUpdateClient(this as Context)
        //检查应用升级，回调方法中可以获取服务端是否有新版本
        UpdateChecker.updateClient?.checkAppUpdate(this, UpdateChecker.Companion.UpdateCallback(this))
      }
    }
    // Created before the click handlers below that open or cancel it are attached.
    loginDialog = LoginDialog(this, this, loginListener)

    // Day of the month without zero padding, for example "7".
    binding.tvDateDay.text = Calendar.getInstance().get(Calendar.DATE)
      .toString()

    // Locale lists exist only from API 24; older versions fall back to the single locale field.
    val language: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Resources.getSystem().configuration.locales.get(0)
        .language
    } else {
      Resources.getSystem().configuration.locale.language
    }
    // A language saved under "sp_language_type" takes priority over the system language.
    val languageType = MMkvSPUtils.getString("sp_language_type", language)
    // contains matches "ar" anywhere in the stored code; a match puts the four-digit year before
    // the English month abbreviation, otherwise the month comes first.
    val isAr = languageType.contains("ar")
    val calendar = Calendar.getInstance()
    val tvMonthYearStr = if (isAr) SimpleDateFormat("yyyy.MMM", Locale.ENGLISH)
      .format(calendar.time)
    else SimpleDateFormat("MMM.yyyy", Locale.ENGLISH).format(calendar.time)
    binding.tvDateMonthYear.text = tvMonthYearStr

    //tab切换
    binding.tabWidget.setTabCheckListener(object : HomeTabWidget.OnHomeTabListener {
      override fun onTabChanged(index: Int) {
        // This putInt takes the value first and the key second; the same key is read back with
        // default 0 below to restore the last tab.
        MMkvSPUtils.getInstance().putInt(index, "home_tab_check")
        // Indexes 0 to 3 follow the fragment order given to the adapter; any other index is
        // ignored.
        when (index) {
          0 -> {
            binding.viewpager.setCurrentItem(0, false)
            if (!AnalyticsConfig.isAnalyticsDisabled)
              MobclickAgent.onEvent(this@MainActivity, "home_answer")
          }
          1 -> {
            binding.viewpager.setCurrentItem(1, false)
            if (!AnalyticsConfig.isAnalyticsDisabled)
              MobclickAgent.onEvent(this@MainActivity, "home_constellation")
          }
          2 -> {
            binding.viewpager.setCurrentItem(2, false)
            if (!AnalyticsConfig.isAnalyticsDisabled)
              MobclickAgent.onEvent(this@MainActivity, "home_wishes")
          }
          3 -> {
            binding.viewpager.setCurrentItem(3, false)
            if (!AnalyticsConfig.isAnalyticsDisabled)
              MobclickAgent.onEvent(this@MainActivity, "home_rotate_pan")
          }
          else -> {}
        }

      }
    })

    // A limit of four covers every page, so switching tabs keeps the existing fragments instead of
    // recreating them.
    binding.viewpager.offscreenPageLimit = 4
    binding.viewpager.adapter = TabFragmentAdapter(
      supportFragmentManager, lifecycle,
      arrayListOf<Fragment>(
        AnswerFragment(), ConstellationFragment(), WishesFragment(),
        LuckPanFragment()
      )
    )
    // Swiping is disabled, so pages change only through the tab widget.
    binding.viewpager.isUserInputEnabled = false

    //点击菜单
    binding.btnMenu.setThrottledClickListener {
      // Logged-in users get a forced privilege refresh before the dialog opens; the dialog
      // receives the same viewModel.
      val token = MMkvSPUtils.getString("user_token", "")
      if (token.isNotEmpty()) {
        viewModel.refreshPrivilege(true)
      }
      // Going back from the dialog opens the login dialog with its default title and subtitle.
      menuDialog = AccountDialog(this, viewModel,
        onBackListener = {
          showLoginDialog()
        }, onClickMember = {
          openMemberActivity("会员中心")
        }).apply { show() }
    }
    //点击会员开通按钮
    binding.btnMember.setThrottledClickListener {
      if (!AnalyticsConfig.isAnalyticsDisabled)
      MobclickAgent.onEvent(this@MainActivity, "button_member_center")
      openMemberActivity("会员中心")
    }
    //切换到之前选中的
    val index: Int = MMkvSPUtils.getInstance().getInt(0, "home_tab_check")
    // With no saved value, the default of 0 opens the first tab.
    binding.tabWidget.selectTab(index)

    binding.tvShare.setThrottledClickListener {
      // onAnswerEvent in this class does not handle "answer_share", so only other subscribers act
      // on it.
      EventBus.getDefault().post(ViewPagerTitle("answer_share"))
    }
    // The wishes tab sets a share; it goes to WeChat or asks to install WeChat.
    viewModel.sendMessageToWX.observe(this) { wxMessage ->
      val wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID")
      // Without WeChat installed, the user sees a toast and nothing is sent.
      if (!wxApi.isWXAppInstalled) {
        ToastUtils.showShort(R.string.text_install_wechat_tip)
        return@observe
      }
      val msg = WXMediaMessage(wxMessage.mediaObject).apply {
        title = wxMessage.title
        wxMessage.thumb?.let { setThumbImage(it) }
      }
      val req = SendMessageToWX.Req().apply {
        transaction = "webpage"
        message = msg
        // The scene comes from the posted message, so the sender chooses where in WeChat the share
        // goes.
        scene = wxMessage.scene
      }
      wxApi.sendReq(req)
    }
    // Sets the starting page state, because the listener only reports later changes.
    NetworkUtils.isAvailableAsync { isAvailable ->
      updateNetworkState(isAvailable)
    }
    binding.tvNetRetry.setThrottledClickListener {
      // Retry checks the network again and shows content or the error page based on the result.
      NetworkUtils.isAvailableAsync { isAvailable ->
        updateNetworkState(isAvailable)
      }
    }
  }

  private val loginListener = object : LoginUtils.LoginCallback {
    override fun onResult(code: Int) {
      // Code 2 only closes the loading dialog, leaving the login dialog open for another try; code
      // 1 is treated as success; any other code is ignored.
      if (code == 2) {
        ToastUtils.showShort(StringUtils.getString(R.string.text_login_fail))
        loginDialog.loadingDialog?.cancel()
      } else if (code == 1) {
        loginDialog.cancel()
        menuDialog?.cancel()
        // Clicking the menu button again builds a new menu dialog through the same handler, after
        // the old one has been cancelled.
        binding.btnMenu.performClick()
        HttpEngine.getConstellationExperience(RefreshCallbackObserver {
          viewModel.refreshPrivilege(true)
          MMkvSPUtils.getInstance().putBoolean("show_experience_toast", false)
        })
      }
    }
  }

  /**
   * 登录回调
   */
  public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Every result is forwarded to LoginUtils, whatever the request code.
    LoginUtils.onActivityResult(requestCode, resultCode, data)
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onLoginEvent(eventBusMsg: LoginOutTrigger) {
    // Other messages of this event type are ignored.
    if (eventBusMsg.message == "login_out") {
      // With the token removed, every "user_token" check in this class reads an empty string, so
      // the user counts as logged out.
      ResponseUtils.loginInfo = null
      MMkvSPUtils.getInstance().remove("user_info")
      MMkvSPUtils.getInstance().remove("user_token")
      MMkvSPUtils.getInstance().remove("user_account_id")
      // The Tencent session is logged out only if it exists and is still valid.
      LoginState.tencent?.apply {
        if (isSessionValid) logout(this@MainActivity)
      }
      menuDialog?.cancel()
      binding.tabWidget.selectTab(0)
      MMkvSPUtils.getInstance().remove("login_check_agreement")
      // The dialog reads the tick only when it is first shown, so a new one starts unticked.
      loginDialog = LoginDialog(this, this, loginListener)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onAnswerEvent(eventBusMsg: ViewPagerTitle) {
    when (eventBusMsg.message) {
      "answer_back" -> {
        // Swaps the nav bar and share button with an animation; Back on the answer page also
        // triggers this path.
        VisibleAnimationUtils.switchVisibleAnimation(binding.slNav, binding.tvShare)
      }

      "answer_open" -> {
        // Fades the nav bar to transparent over 400 ms; what happens when the fade ends is left to
        // HideOnEndListener.
        binding.slNav.animate().alpha(0f).setDuration(400)
          .setListener(
            HideOnEndListener(
              binding.slNav,
              null
            )
          )
      }

      "answer_show" -> {
        binding.slNav.visibility = View.INVISIBLE
        // Setting the listener to null drops any listener left from an earlier animation, and
        // alpha returns to 1 in case an earlier fade lowered it.
        binding.tvShare.animate().alpha(1f).setDuration(400).setListener(null)
        binding.tvShare.visibility = View.VISIBLE
      }
    }
  }


  override fun onBackPressed() {
    // On the answer page with the share button visible, Back posts "answer_back" instead of
    // leaving, so the nav bar returns first.
    if (binding.viewpager.currentItem == 0 && binding.tvShare.visibility == View.VISIBLE) {
      EventBus.getDefault().post(ViewPagerTitle("answer_back"))
    } else {
      super.onBackPressed()
    }
  }

  override fun onResume() {
    super.onResume()
    // Called without the true flag that the login and menu paths pass.
    viewModel.refreshPrivilege()
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)

    NetworkUtils.unregisterNetworkStatusChangedListener(networkListener)
  }

}
