/*
 * Robolectric tests of the share screen, which renders a ShareDataBean passed under "extra_share"
 * as an answer card (type 0) or a horoscope card (type 1) and shares it. The tests check the card
 * text, the page-number span, the date and the QR code, and each share target. They also check the
 * watermark and nickname switches, whose effect depends on login and membership. logIn goes
 * through quickLogin and, for a member, grants a privilege on the server and waits until the app
 * reports a member. MediaStoreProvider answers media store calls so that saving to the album can
 * be checked.
 */
package com.drasavel.answer.activity

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.clearFileProviderCache
import com.drasavel.answer.awaitMain
import com.drasavel.answer.bean.ShareDataBean
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.dialog.WatermarkDialog
import com.drasavel.answer.latestToast
import com.drasavel.answer.quickLogin
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import net.melsatia.SyncDataObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import util.ResponseUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Formats a string resource with the given arguments, e.g. text_answer_page_size with "12".
     */
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)

    @Before
    fun setUp() {
        TestServer.start()
        ResponseUtils.loginInfo = null
        clearFileProviderCache()
        LoginUtils.callback = null
    }

    private fun open(bean: ShareDataBean?): ShareActivity {
        val intent = Intent(app, ShareActivity::class.java)
        // A null bean leaves the extra off the intent, the case in which the screen finishes.
        bean?.let { intent.putExtra("extra_share", it) }
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
    }

    /** Logs in through the app's own login step; a member gets a permanent membership from the server's privilege list. */
    private fun logIn(nickname: String, member: Boolean = false) {
        val id = quickLogin(nickname)
        if (member) {
            TestServer.call("PUT", "/__test/users/$id/privileges", """[{"type":0,"privilege":1}]""")
            // The observer is given no callback here; the wait below polls isVip instead.
            HttpEngine.getPrivilegeList(SyncDataObserver(null))
            awaitMain { ResponseUtils.isVip() }
        }
    }

    private fun ShareActivity.tapTarget(label: Int) {
        val list = binding.listShareType
        // Only rows attached as children of the list are searched; first throws if no row carries
        // the label.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_type_name).text == str(label) }
        row.performClick()
    }

    private fun ShareActivity.openWatermarkDialog(): WatermarkDialog {
        binding.llWatermark.performClick()
        // The cast throws if the latest dialog is not the watermark dialog.
        return ShadowDialog.getLatestDialog() as WatermarkDialog
    }

    @Test
    fun answerCardShowsContentPageDateAndQrCode() {
        // Type 0 selects the answer card; 12 is the page number.
        val activity = open(ShareDataBean(0, 12, "Yes, go ahead"))
        val card = activity.binding.includeAnswerKey
        assertEquals(View.VISIBLE, card.root.visibility)
        assertEquals("Yes, go ahead", card.tvAnswerContent.text.toString())
        val page = card.tvPageSize.text as Spanned
        assertEquals(str(R.string.text_answer_page_size, "12"), page.toString())
        // Exactly one colour span must exist, and it must cover just the "12" inside the page
        // text.
        val span = page.getSpans(0, page.length, ForegroundColorSpan::class.java).single()
        assertEquals("12", page.substring(page.getSpanStart(span), page.getSpanEnd(span)))
        assertEquals(app.getColor(R.color.col_ffb3965a), span.foregroundColor)

        val now = Calendar.getInstance()
        assertEquals(now.get(Calendar.DAY_OF_MONTH).toString(), activity.binding.tvDateDay.text.toString())
        // "MMM.yyyy" with an English locale gives a three-letter month, a dot and the four-digit
        // year.
        assertEquals(SimpleDateFormat("MMM.yyyy", Locale.ENGLISH).format(now.time), activity.binding.tvDateMonthYear.text.toString())

        val qr = (activity.binding.ivQrCode.drawable as BitmapDrawable).bitmap
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val decoded = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))),
            mapOf(DecodeHintType.PURE_BARCODE to true)
        )
        // The code must encode the app_name string.
        assertEquals(str(R.string.app_name), decoded.text)

        // Logged out: no nickname row; no membership: the watermark stays.
        assertEquals(View.GONE, card.llMessageNickname.visibility)
        assertEquals(View.VISIBLE, activity.binding.clWatermark.visibility)
    }

    @Test
    fun horoscopeCardShowsSignPictureTextAndTheUsersNickname() {
        logIn("Constellations")
        // Type 1 selects the horoscope card; content and constellationName are passed by name.
        val activity = open(ShareDataBean(1, content = "A calm day.", constellationName = str(R.string.text_constellation_jinniu_full)))
        val card = activity.binding.includeConstellation
        assertEquals(View.VISIBLE, card.root.visibility)
        assertEquals(View.GONE, activity.binding.includeAnswerKey.root.visibility)
        assertEquals(str(R.string.text_constellation_jinniu_full), card.tvConstellationName.text.toString())
        // The sign name is drawn with a shader set on its paint.
        assertNotNull(card.tvConstellationName.paint.shader)
        assertEquals("A calm day.", card.tvConstellationDetail.text.toString())
        val logo = (card.ivConstellationLogo.background as BitmapDrawable).bitmap
        assertEquals(Color.rgb(0x8D, 0x6E, 0x63), logo.getPixel(logo.width / 2, logo.height / 2))

        assertEquals(View.VISIBLE, card.llMessageNickname.visibility)
        // The 14-letter nickname "Constellations" is cut to its first 10 letters plus an ellipsis
        // character.
        assertEquals("Constellat\u2026", card.tvNickname.text.toString())
        // The avatar loads asynchronously, so the test waits for it.
        awaitMain { card.ivAvatar.drawable is BitmapDrawable }
    }

    @Test
    fun withoutShareDataTheScreenCloses() {
        assertTrue(open(null).isFinishing)
    }

    @Test
    fun shareTargets() {
        val activity = open(ShareDataBean(0, 3, "Soon"))
        activity.tapTarget(R.string.text_wechat_friend)
        // The test device has none of the apps behind these rows, so each tap shows the matching
        // install tip.
        assertEquals(str(R.string.text_install_wechat_tip), latestToast())
        // Reset between taps, so each check sees only the toast that its own tap raised.
        ShadowToast.reset()
        activity.tapTarget(R.string.text_wechat_circle)
        assertEquals(str(R.string.text_install_wechat_tip), latestToast())
        ShadowToast.reset()
        activity.tapTarget(R.string.text_qq_friend)
        assertEquals(str(R.string.text_install_qq_tip), latestToast())

        activity.tapTarget(R.string.text_system)
        // The system row starts a chooser whose EXTRA_INTENT carries the ACTION_SEND with the
        // image.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(str(R.string.text_share_to), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream URI uses the app's FileProvider authority, and the image behind it is written
        // to answer_tmp.png in the cache directory.
        assertEquals("com.drasavel.answer.fileprovider", uri.authority)
        assertTrue(File(activity.cacheDir, "answer_tmp.png").length() > 0)

        // The album save needs mounted external storage and a provider under the media store
        // authority.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, MediaStoreProvider())
        val png = ByteArrayOutputStream()
        // Maps the URI that MediaStoreProvider.insert returns (id 5) to an in-memory stream, so
        // the saved image bytes land in png.
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5), png)
        activity.tapTarget(R.string.text_album)
        assertTrue(png.size() > 0)
        assertEquals(str(R.string.text_had_save_album), latestToast())
    }

    @Test
    fun loggedOutUsersAreAskedToLogInForWatermarkAndNickname() {
        val activity = open(ShareDataBean(0, 1, "Maybe"))
        val dialog = activity.openWatermarkDialog()
        assertEquals(View.VISIBLE, dialog.binding.tvNoLogin.visibility)
        assertEquals(View.GONE, dialog.binding.switchNickname.visibility)

        // Logged out, the watermark switch does not turn on and a login dialog opens instead.
        dialog.binding.switchWatermark.performClick()
        assertFalse(dialog.binding.switchWatermark.isChecked)
        val login = ShadowDialog.getLatestDialog()
        assertTrue(login is LoginDialog && login.isShowing)
        // Dismissed first, so the next check passes only if tapping tvNoLogin shows a login dialog
        // again.
        login.dismiss()

        dialog.binding.tvNoLogin.performClick()
        assertTrue(ShadowDialog.getLatestDialog().let { it is LoginDialog && it.isShowing })
        assertEquals(View.VISIBLE, activity.binding.clWatermark.visibility)
    }

    @Test
    fun nonMembersAreSentToTheMemberPageOnce() {
        logIn("Plain user")
        val activity = open(ShareDataBean(0, 1, "Maybe"))
        val dialog = activity.openWatermarkDialog()
        // Logged in without membership, the switch stays off and MemberActivity starts, tagged
        // under "umengFrom".
        dialog.binding.switchWatermark.performClick()
        assertFalse(dialog.binding.switchWatermark.isChecked)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MemberActivity::class.java.name, started.component!!.className)
        assertEquals("去水印", started.getStringExtra("umengFrom"))
        // A second poll finds no further started intent, so exactly one member page was opened.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.VISIBLE, activity.binding.clWatermark.visibility)
        // With a default of false, this holds only if the key was never written or was written
        // false.
        assertFalse(MMkvSPUtils.decodeBool("watermark_remove", false))
    }

    @Test
    fun membersRemoveTheWatermarkAndUsersHideTheirNickname() {
        logIn("Member", member = true)
        val activity = open(ShareDataBean(0, 1, "Certainly"))
        val dialog = activity.openWatermarkDialog()
        // For a member, the switch removes the watermark at once and stores "watermark_remove" as
        // true.
        dialog.binding.switchWatermark.performClick()
        assertEquals(View.GONE, activity.binding.clWatermark.visibility)
        assertTrue(MMkvSPUtils.decodeBool("watermark_remove", false))

        assertEquals(View.VISIBLE, activity.binding.includeAnswerKey.llMessageNickname.visibility)
        // The nickname switch needs only a login; it hides the nickname row and stores
        // "nickname_remove" as true.
        dialog.binding.switchNickname.performClick()
        assertEquals(View.GONE, activity.binding.includeAnswerKey.llMessageNickname.visibility)
        assertTrue(MMkvSPUtils.decodeBool("nickname_remove", false))
    }

    /** The device's media store: takes the album image and gives its file path (Robolectric's own rejects the wildcard image type the real one accepts). */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Always answers with id 5 appended, the same URI the test registers an output stream for.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, 5)
        /**
         * Reports one updated row for any update.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
        /**
         * A one-row cursor holding only the DATA column; the path ends in the URI's last segment,
         * e.g. 5.png for id 5.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf("/sdcard/Pictures/${uri.lastPathSegment}.png")) }
        /**
         * Deletes nothing and reports no MIME type for any URI.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }
}
