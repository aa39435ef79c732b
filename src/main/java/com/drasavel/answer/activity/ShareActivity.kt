/*
 * Builds a shareable card from the ShareDataBean passed in the "extra_share" intent extra, then
 * exports a bitmap of that card to WeChat, QQ, the system share sheet or the photo album. initData
 * sets up the share-type list, the date labels and a QR code, and then calls refreshShareContent.
 * refreshShareContent fills one of four card layouts and applies the watermark and nickname
 * visibility. The watermark-remove and nickname-remove flags live in ShareViewModel LiveData; each
 * change redraws the card and is persisted to MMKV. The login callback redraws the card and syncs
 * any open WatermarkDialog.
 */
package com.drasavel.answer.activity

import answer.adapter.ShareTypeAdapter
import config.AnalyticsConfig
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.base.BaseActivity
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.answer.bean.ShareDataBean
import com.drasavel.answer.bean.ShareTypeBean
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.dialog.WatermarkDialog
import com.drasavel.answer.view.SHanTextView
import com.drasavel.answer.vm.ShareViewModel
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_member.user.LoginState
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import util.ResponseUtils
import config.AppConfigHolder
import com.drasavel.answer.databinding.ShareActivityBinding
import listener.ClickListener
import listener.ShareContentRunnable
import net.glxn.qrgen.android.QRCode
import net.glxn.qrgen.core.exception.QRGenerationException
import app.viewext.GradientTextHelper
import app.viewext.setThrottledClickListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ShareActivity : BaseActivity<ShareActivityBinding, BaseViewModel>() {

    /**
     * Assigned in initData, so showLoginDialog and loginListener must not touch it before initData
     * has run.
     */
    private lateinit var loginDialog: LoginDialog
    private var shareAdapter: ShareTypeAdapter? = null
    /**
     * A new dialog is created for each watermark click; it is kept here so that a later successful
     * login can update its switches.
     */
    private var watermarkDialog: WatermarkDialog? = null

    companion object {
        @JvmStatic
        fun showLoginDialog(activity: ShareActivity) {
            val title = activity.getString(R.string.text_login_more_fun)
            if (AppConfigHolder.appConfig == null) {
                AppConfigHolder.appConfig =
                    MMkvSPUtils.decodeParcelable("app_config", AppConfigBean::class.java, AppConfigBean())
            }
            val loginDesc = (AppConfigHolder.appConfig ?: AppConfigBean()).loginText
            if (!activity.loginDialog.isShowing) {
                activity.loginDialog.show()
                activity.loginDialog.setTitle(title)
                activity.loginDialog.setSubTitle(loginDesc)
            }
        }
    }

    override fun createBinding() = ShareActivityBinding.inflate(layoutInflater)

    override fun initDataObserve() {
        (viewModel as ShareViewModel).watermarkRemoveLiveData.observe(this) {
            refreshShareContent()
            if (it != null) {
                MMkvSPUtils.getMmkv().encodeBool("watermark_remove", it)
            }
        }
        (viewModel as ShareViewModel).nicknameRemoveLiveData.observe(this) {
            refreshShareContent()
            if (it != null) {
                MMkvSPUtils.getMmkv().encodeBool("nickname_remove", it)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // loginListener is a property initialiser, so it already exists when this constructor call
        // runs.
        loginDialog = LoginDialog(this, this, loginListener)
        val manager = LinearLayoutManager(this)
        manager.orientation =
            LinearLayoutManager.HORIZONTAL
        binding.listShareType.layoutManager = manager
        val calendar = Calendar.getInstance()
        binding.tvDateDay.text = calendar.get(Calendar.DAY_OF_MONTH).toString()
        // The saved language setting falls back to the system language
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0).language
        } else {
            Resources.getSystem().configuration.locale.language
        }
        // If the language code contains "ar", the year goes first ("yyyy.MMM"); otherwise the
        // short month goes first. Locale.ENGLISH keeps the month abbreviation in English whatever
        // the device locale is.
        val isAr = MMkvSPUtils.decodeString("sp_language_type", language).contains("ar")
        val pattern = if (isAr) "yyyy.MMM" else "MMM.yyyy"
        val monthYearFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
        val date = calendar.time
        val formattedDate = monthYearFormat.format(date)
        binding.tvDateMonthYear.text = formattedDate

        // Each entry's label string id also serves as its click type, which onItemClick matches
        // against the same R.string ids.
        val shareTypeData: ArrayList<ShareTypeBean> = arrayListOf()
        shareTypeData.add(ShareTypeBean(R.drawable.ic_wechat_logo, R.string.text_wechat_friend))
        shareTypeData.add(
            ShareTypeBean(
                R.drawable.ic_wechat_circle_logo,
                R.string.text_wechat_circle
            )
        )
        shareTypeData.add(ShareTypeBean(R.drawable.ic_qq_logo, R.string.text_qq_friend))
        shareTypeData.add(ShareTypeBean(R.drawable.ic_system_logo, R.string.text_system))
        shareTypeData.add(ShareTypeBean(R.drawable.ic_save_logo, R.string.text_album))
        shareAdapter = ShareTypeAdapter(this, shareTypeData)
        shareAdapter!!.listener = object : ShareTypeAdapter.ItemClickListener {
            override fun onItemClick(type: Int) {
                // The visible card view is rendered into a new bitmap on every click. The
                // analytics event below fires before the share is attempted, so it is counted even
                // when the share fails or is aborted.
                val cardBitmap = ShareViewModel.captureLayoutBitmap(binding.clShareContent)
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(this@ShareActivity, "action_share_success")
                }
                try {
                    when (type) {
                        R.string.text_album -> {
                            // save2Album answers null when nothing was saved; then no toast shows.
                            if (ImageUtils.save2Album(cardBitmap, Bitmap.CompressFormat.PNG) != null) {
                                ToastUtils.showShort(StringUtils.getString(R.string.text_had_save_album))
                            }
                        }
                        R.string.text_qq_friend -> {
                            shareBitmapToQQ(cardBitmap)
                        }
                        R.string.text_system -> {
                            shareBitmapToSystem(cardBitmap)
                        }
                        // Both WeChat branches are identical apart from the scene: WXSceneTimeline
                        // here and WXSceneSession in the next branch.
                        R.string.text_wechat_circle -> {
                            val wxApi = WXAPIFactory.createWXAPI(this@ShareActivity, "WECHAT_APP_ID")
                            if (!wxApi.isWXAppInstalled) {
                                ToastUtils.showShort(R.string.text_install_wechat_tip)
                                // Returning here still runs the finally block, so the captured
                                // bitmap is recycled on this path too.
                                return
                            }

                            val imgObj = WXImageObject(cardBitmap)
                            val msg = WXMediaMessage().apply {
                                mediaObject = imgObj
                            }
                            val req = SendMessageToWX.Req().apply {
                                transaction = "webpage"
                                message = msg
                                scene = SendMessageToWX.Req.WXSceneTimeline

                            }
                            wxApi.sendReq(req)
                        }
                        R.string.text_wechat_friend -> {
                            val wxApi = WXAPIFactory.createWXAPI(this@ShareActivity, "WECHAT_APP_ID")
                            if (!wxApi.isWXAppInstalled) {
                                ToastUtils.showShort(R.string.text_install_wechat_tip)
                                return
                            }

                            val imgObj = WXImageObject(cardBitmap)
                            val msg = WXMediaMessage().apply {
                                mediaObject = imgObj
                            }
                            val req = SendMessageToWX.Req().apply {
                                transaction = "webpage"
                                message = msg
                                scene = SendMessageToWX.Req.WXSceneSession

                            }
                            wxApi.sendReq(req)
                        }
                    }
                } catch (e: Exception) {
                    // Share failures are ignored; the bitmap is released either way
                } finally {
                    // Because the bitmap is recycled as soon as the handler returns, every branch
                    // must finish using it synchronously. The QQ and system branches meet this by
                    // writing it to a cache file first.
                    cardBitmap.recycle()
                }
            }
        }

        binding.listShareType.adapter = shareAdapter

        binding.llBack.setOnClickListener(ClickListener(this, 1))

        // QR code for the share card, drawn black on white with a one-module margin
        val qrCode = QRCode.from(getString(R.string.app_name))
        qrCode.withHint(EncodeHintType.MARGIN, 1)
        val qrBitmap: Bitmap
        try {
            // The matrix is copied row by row into a flat ARGB array. For a 25-module-wide matrix,
            // module (x=3, y=2) lands at index 2*25+3 = 53. setPixels then uses the same width as
            // its stride.
            val matrix = qrCode.createMatrix(qrCode.text)
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        } catch (e: WriterException) {
            // Encoding failures are rethrown as the QR library's unchecked exception, so they are
            // not swallowed here.
            throw QRGenerationException(e)
        }
        binding.ivQrCode.setImageBitmap(qrBitmap)
        // Fills the card for the first time. Later calls come from the LiveData observers and a
        // successful login.
        refreshShareContent()

    }

    override fun createViewModel(): BaseViewModel =
        ShareViewModel(BaseApplication.sInstance)

    @SuppressLint("SetTextI18n")
    private fun bindUserInfo(
        llMessageNickname: LinearLayoutCompat,
        ivAvatar: AppCompatImageView,
        tvNickname: SHanTextView
    ) {
        // With no stored token, the nickname and avatar row is hidden regardless of the
        // nickname-remove flag.
        if (MMkvSPUtils.decodeString("user_token", "").isEmpty()) {
            llMessageNickname.visibility = View.GONE
        } else {
            llMessageNickname.visibility =
                if ((viewModel as ShareViewModel).nicknameRemoveLiveData.value == true) View.GONE else View.VISIBLE
            // Login info is loaded lazily from MMKV "user_info" into ResponseUtils and reused on
            // later calls.
            if (ResponseUtils.loginInfo == null) {
                ResponseUtils.loginInfo =
                    MMkvSPUtils.decodeParcelable("user_info", LoginInfoBean::class.java, LoginInfoBean())
            }
            val userInfoBean = ResponseUtils.loginInfo ?: LoginInfoBean()
            var nickname = userInfoBean.nickname
            // Nicknames longer than 10 characters are cut to their first 10 characters plus an
            // ellipsis. A 12-character name therefore shows 11 characters.
            if (nickname.length > 10) {
                nickname = nickname.substring(0, 10) + "\u2026"
                tvNickname.text = nickname
            } else {
                tvNickname.text = nickname
            }
            // The avatar is loaded only when the URL is non-empty and is not the literal text
            // "null". Otherwise the view keeps whatever image it already has.
            if (!userInfoBean.iconUrl.isNullOrEmpty() && userInfoBean.iconUrl!="null") {
                Glide.with(this).load(userInfoBean.iconUrl).apply(RequestOptions().transform(CircleCrop()))
                    .into(ivAvatar)

            }
        }
    }

    fun refreshShareContent() {
        // Every call re-reads the same intent extra, so repeated refreshes always target the same
        // card layout.
        val shareBean = intent?.getParcelableExtra<ShareDataBean>("extra_share")
        if(shareBean == null){
            finish()
        }
        shareBean?.let { shareData ->
            when (shareData.type) {
                0 -> {
                    binding.includeAnswerKey.root.visibility = View.VISIBLE
                    val pageSize = shareData.pageSize.toString()
                    binding.includeAnswerKey.tvAnswerContent.text = shareData.content
                    val pageText = getString(R.string.text_answer_page_size, pageSize)
                    // The first occurrence of the page count inside the formatted text is
                    // coloured. For example, with pageSize 12 and a text like "Pages: 12", the
                    // span covers indices 7 to 9.
                    val startIndex = pageText.indexOf(pageSize)
                    val endIndex = startIndex + pageSize.length
                    val spannableString = SpannableStringBuilder(pageText)
                    val colorSpan = ForegroundColorSpan(getColor(R.color.col_ffb3965a))
                    spannableString.setSpan(
                        colorSpan,
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    binding.includeAnswerKey.tvPageSize.text = spannableString
                    bindUserInfo(
                        binding.includeAnswerKey.llMessageNickname,
                        binding.includeAnswerKey.ivAvatar,
                        binding.includeAnswerKey.tvNickname
                    )
                }
                1 -> {
                    binding.includeConstellation.root.visibility = View.VISIBLE
                    val constellationName = shareData.constellationName
                    binding.includeConstellation.tvConstellationName.text = constellationName
                    GradientTextHelper.setGradient(
                        binding.includeConstellation.tvConstellationName,
                        intArrayOf(
                            Color.parseColor("#FFD4AF43"),
                            Color.parseColor("#FF997C26"),
                            Color.parseColor("#FFBA9B3E")
                        ),
                        floatArrayOf(0.0f, 0.5f, 1.0f)
                    )
                    // The name is matched against the localized full-name strings, so it must
                    // match the current locale's text exactly. Any unmatched name falls back to
                    // the ic_baiyang background.
                    val bgId = when (shareData.constellationName) {
                        getString(R.string.text_constellation_baiyang_full) -> R.drawable.ic_baiyang
                        getString(R.string.text_constellation_jinniu_full) -> R.drawable.ic_jinniu
                        getString(R.string.text_constellation_shuangzi_full) -> R.drawable.ic_shuangzi
                        getString(R.string.text_constellation_juxie_full) -> R.drawable.ic_juxie
                        getString(R.string.text_constellation_shizi_full) -> R.drawable.ic_shizi
                        getString(R.string.text_constellation_chunv_full) -> R.drawable.ic_chunv
                        getString(R.string.text_constellation_tiancheng_full) -> R.drawable.ic_tiancheng
                        getString(R.string.text_constellation_tianxie_full) -> R.drawable.ic_tianxie
                        getString(R.string.text_constellation_sheshou_full) -> R.drawable.ic_sheshou
                        getString(R.string.text_constellation_mojie_full) -> R.drawable.ic_mojie
                        getString(R.string.text_constellation_shuiping_full) -> R.drawable.ic_shuiping
                        getString(R.string.text_constellation_shuangyu_full) -> R.drawable.ic_shuangyu
                        else -> R.drawable.ic_baiyang
                    }
                    binding.includeConstellation.ivConstellationLogo.setBackgroundResource(bgId)
                    binding.includeConstellation.tvConstellationDetail.text = shareData.content
                    bindUserInfo(
                        binding.includeConstellation.llMessageNickname,
                        binding.includeConstellation.ivAvatar,
                        binding.includeConstellation.tvNickname
                    )
                }
                21 -> {
                    binding.includeWishes.root.visibility = View.VISIBLE
                    binding.includeWishes.tvWishesContent.text = shareData.content

                    Glide.with(this).load(shareData.imageUrl)
                        .into(binding.includeWishes.ivWishesImg)

                    bindUserInfo(
                        binding.includeWishes.llMessageNickname,
                        binding.includeWishes.ivAvatar,
                        binding.includeWishes.tvNickname
                    )
                }
                22 -> {
                    binding.includeEmotion.root.visibility = View.VISIBLE
                    // Turns literal backslash-n sequences in the content into real line breaks.
                    val text = shareData.content.replace("\\n", "\n")
                    binding.includeEmotion.tvEmotionContent.text = text
                    Glide.with(this).load(shareData.imageUrl)
                        .into(binding.includeEmotion.ivEmotionImg)
                    bindUserInfo(
                        binding.includeEmotion.llMessageNickname,
                        binding.includeEmotion.ivAvatar,
                        binding.includeEmotion.tvNickname
                    )
                }
            }
        }
        // The watermark can only be removed by a user with a valid VIP
        var showWatermark =
            (viewModel as ShareViewModel).watermarkRemoveLiveData.value == true
        if (!ResponseUtils.isVipUser || !ResponseUtils.isVipValid) {
            showWatermark = false
        }
        // A true showWatermark means "removed", so the watermark view is hidden only when the
        // remove flag is set and the user's VIP is valid. Otherwise it stays visible.
        binding.clWatermark.visibility = if (showWatermark) View.GONE else View.VISIBLE
        // The click listener is reinstalled on every refresh, replacing the previous one.
        binding.llWatermark.setThrottledClickListener {
            watermarkDialog =
                WatermarkDialog(this@ShareActivity, viewModel as ShareViewModel)
            watermarkDialog?.show()
        }
        // Posts the ShareContentRunnable 300 ms after each refresh, on the root view's message
        // queue.
        binding.root.postDelayed(ShareContentRunnable(this), 300)
    }

    /**
     * A single fixed file name in the cache directory is used, so each share overwrites the
     * previous image. The file is returned even when saving fails; callers must check the Boolean
     * first.
     */
    private fun saveBitmapToCache(bitmap: Bitmap?): Pair<Boolean, File> {
        val shareImageFile = File(
            cacheDir.absolutePath +
                    File.separator + "answer_tmp.png"
        )
        if (shareImageFile.exists()) {
            shareImageFile.delete()
        }
        val result = ImageUtils.save(
            bitmap, shareImageFile, Bitmap.CompressFormat.PNG
        )
        return Pair(result, shareImageFile)
    }

    private fun shareBitmapToQQ(bitmap: Bitmap) {
        // The install check also creates the shared Tencent instance in LoginState when it is
        // missing.
        val installed = isQQInstalled()
        if (!installed) {
            ToastUtils.showShort(StringUtils.getString(R.string.text_install_qq_tip))
            return
        }
        val result = saveBitmapToCache(bitmap)
        if (result.first) {
            val params = Bundle()
            // The QQ share receives the cached file's path rather than the bitmap, which has
            // already been recycled by the time the share UI runs.
            params.putString("imageLocalUrl", result.second.path)
            params.putString("appName", getString(R.string.app_name))
            params.putInt("req_type", 5)
            params.putInt("cflag", 2)
            // The Tencent instance lives in LoginState and is shared with the login code; it is
            // created only if still absent.
            if (LoginState.tencent == null) {
                LoginState.tencent =
                    Tencent.createInstance("TENCENT_APP_ID", this, "com.drasavel.answer.fileprovider")
            }
            LoginState.tencent?.shareToQQ(this, params, DefaultUiListener())
        } else {
            ToastUtils.showShort(StringUtils.getString(R.string.text_share_fail))
        }
    }
    private fun shareBitmapToSystem(bitmap: Bitmap) {
        val result = saveBitmapToCache(bitmap)
        if (result.first){
            val shareImageFile = result.second
            // This local shadows the viewModel property; it only supplies the FileProvider
            // authority.
            val viewModel = viewModel as ShareViewModel
            try {
                // From API 24 a content Uri from FileProvider is used, and getUriForFile throws if
                // the authority's paths do not cover the cache file. Older versions pass a plain
                // file Uri.
                val shareUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    FileProvider.getUriForFile(this, viewModel.fileProviderAuthority, shareImageFile)
                } else {
                    Uri.fromFile(shareImageFile)
                }
                val shareIntent = Intent()
                shareIntent.apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM,shareUri)
                    // Lets the app chosen by the user read the content Uri without needing storage
                    // permission.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    type = "image/*"
                }
                // Any failure while building or launching the chooser is only logged, so the user
                // sees no toast on that path.
                startActivity(Intent.createChooser(shareIntent,getString(R.string.text_share_to)))
            }catch (e:Exception){
                e.printStackTrace()
            }
        }else {
            ToastUtils.showShort(StringUtils.getString(R.string.text_share_fail))
        }
    }
    private fun isQQInstalled(): Boolean {
        if (LoginState.tencent == null) {
            LoginState.tencent =
                Tencent.createInstance("TENCENT_APP_ID", this, "com.drasavel.answer.fileprovider")
        }
        // Stays false when no Tencent instance could be created.
        var result = false
        LoginState.tencent?.let {
            result = it.isQQInstalled(this)
        }
        return result
    }

    /**
     * Status 2 means failure and status 1 means success; any other status is ignored.
     */
    private val loginListener = object : LoginUtils.LoginCallback {
        override fun onResult(status: Int) {
            if (status == 2) {
                ToastUtils.showShort(StringUtils.getString(R.string.text_login_fail))
                // On failure only the dialog's loading indicator is cancelled, and the login
                // dialog stays open for another attempt.
                loginDialog.loadingDialog?.cancel()

            } else if (status == 1) {
                ToastUtils.showShort(StringUtils.getString(R.string.text_login_success))
                loginDialog.cancel()
                // Redrawing after login makes bindUserInfo show the nickname row now that a token
                // exists.
                refreshShareContent()
                watermarkDialog?.let { dialog ->
                    if (MMkvSPUtils.decodeString("user_token", "").isNotEmpty()) {
                        dialog.binding.apply {
                            tvNoLogin.visibility = View.GONE
                            switchNickname.visibility = View.VISIBLE
                        }
                        dialog.binding.switchWatermark.isChecked = dialog.viewModel.watermarkRemoveLiveData.value == true
                        dialog.binding.switchNickname.isChecked = dialog.viewModel.nicknameRemoveLiveData.value == true

                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to LoginUtils so that a login flow started from this
        // screen can deliver its outcome to loginListener.
        LoginUtils.onActivityResult(requestCode, resultCode, data)
    }


}
