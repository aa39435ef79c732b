/*
 * Shows a share card for one astrology element and exports that card as a PNG. The element comes
 * from the "element" intent extra. FourElementsViewModel supplies the catalog and load state
 * through LiveData. A null catalog leaves only the status line, which shows loading or retry text;
 * a non-null catalog makes bindCatalog rebuild the card, save button, status line and disclaimer,
 * scaled to the viewport size kept in designSize. startShare renders an off-screen copy of the
 * card on the main thread and passes the bitmap to SaveTask on a single-thread executor.
 * saveBitmap writes a bitmap into the shared Pictures collection.
 */
package com.drasavel.answer.elements

import android.content.ContentValues
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import com.drasavel.answer.R
import com.drasavel.lib_http.bean.AstrologyElement
import com.drasavel.lib_http.bean.FourElementsCatalog
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import cache.ElementsCache
import identity.CurrentIdentity
import ui.DesignSize
import ui.ElementIconView
import ui.NoOpTouchListener
import ui.SaveResultCallback
import ui.SaveTask
import ui.ThemeUtils
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

class ElementShareActivity : AppCompatActivity() {
    private lateinit var viewModel: FourElementsViewModel
    private lateinit var titleLabel: TextView
    private lateinit var body: LinearLayout
    /**
     * One status view is reused for every state, so it is detached and re-added as body is
     * rebuilt.
     */
    lateinit var status: TextView
    /**
     * Placeholder until onCreate reads the intent extra.
     */
    private var element: AstrologyElement = AstrologyElement.AIR
    private var catalog: FourElementsCatalog? = null
    /**
     * Viewport size in dp units; 390x720 applies only until the scroll view first reports a real
     * size.
     */
    private var designSize = DesignSize(390f, 720f)
    /**
     * A single thread runs save or share tasks one at a time; onDestroy shuts it down.
     */
    private val renderExecutor = Executors.newSingleThreadExecutor()
    /**
     * While true, startShare ignores further taps; startShare sets it just before queueing a task.
     */
    var rendering = false
    /**
     * Registered in a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED; results go to SaveResultCallback.
     */
    val saveLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), SaveResultCallback(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Content draws behind the system bars; the insets listener on the content view pads it
        // back out.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        @Suppress("DEPRECATION")
        window.statusBarColor = ThemeUtils.backgroundColor(this)
        @Suppress("DEPRECATION")
        window.navigationBarColor = ThemeUtils.backgroundColor(this)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Dark icons are requested whenever the theme is not dark, so they stay visible on the
        // background-coloured bars.
        insetsController.isAppearanceLightStatusBars = !ThemeUtils.isDarkMode(this)
        insetsController.isAppearanceLightNavigationBars = !ThemeUtils.isDarkMode(this)
        // A missing or unknown element id falls back to AIR.
        element = AstrologyElement.values().firstOrNull { it.id == intent.getStringExtra("element") }
            ?: AstrologyElement.AIR
        viewModel = ViewModelProvider(this)[FourElementsViewModel::class.java]
        body = ThemeUtils.createLayout(this).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(27), 0, dp(27), dp(24))
        }
        status = ThemeUtils.createText(this, "", 12f, ThemeUtils.textColorSecondary(this)).apply {
            gravity = Gravity.CENTER
        }

        val content = ThemeUtils.createLayout(this).apply {
            setBackgroundColor(ThemeUtils.backgroundColor(this@ElementShareActivity))
            // The bar insets become padding on the whole column, keeping the header and scroll
            // area clear of the bars; the insets are returned unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                insets
            }
            addView(LinearLayout(this@ElementShareActivity).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(8), dp(8), dp(8), dp(8))
                addView(ThemeUtils.createText(this@ElementShareActivity, "‹", 28f, ThemeUtils.textColorPrimary(this@ElementShareActivity)).apply {
                    gravity = Gravity.CENTER
                    contentDescription = getString(R.string.elements_share_back)
                    setOnClickListener { finish() }
                }, LinearLayout.LayoutParams(dp(44), dp(44)))
                titleLabel = ThemeUtils.createText(this@ElementShareActivity, getString(R.string.elements_share_title), 17f).apply {
                    gravity = Gravity.CENTER
                }
                addView(titleLabel, LinearLayout.LayoutParams(0, dp(44), 1f))
                // This icon calls startShare(false), while the save button in bindCatalog calls
                // startShare(true).
                addView(AppCompatImageView(this@ElementShareActivity).apply {
                    setImageResource(R.drawable.element_share)
                    imageTintList = ColorStateList.valueOf(ThemeUtils.textColorPrimary(this@ElementShareActivity))
                    contentDescription = getString(R.string.elements_share_system)
                    scaleType = ImageView.ScaleType.CENTER
                    setOnClickListener { startShare(false) }
                }, LinearLayout.LayoutParams(dp(44), dp(44)))
            })
            addView(object : ScrollView(this@ElementShareActivity) {
                init {
                    isFillViewport = true
                    addView(body)
                }
                override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
                    super.onSizeChanged(width, height, oldWidth, oldHeight)
                    // Zero sizes and unchanged sizes are skipped, so the card is rebuilt only on a
                    // real resize.
                    if (width <= 0 || height <= 0 || width == oldWidth && height == oldHeight) return
                    // Converts px to dp, e.g. 1080 px at density 3 gives 360.
                    designSize = DesignSize(width / resources.displayMetrics.density, height / resources.displayMetrics.density)
                    // Posted because rebuilding the card from inside onSizeChanged would land in
                    // the middle of the current layout pass.
                    post { catalog?.let { bindCatalog(it) } }
                }
            }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        }
        setContentView(content)

        // The catalog is cached in a field so later resizes and startShare can reuse it.
        viewModel.catalogState.observe(this, FunctionObserver { value ->
            catalog = value
            if (value == null) {
                body.removeAllViews()
                body.addView(status)
            } else {
                bindCatalog(value)
            }
        })
        // Load state changes the UI only while no catalog is shown; Loading gives the loading
        // text, and every other state gives the unavailable text plus a tap-to-retry.
        viewModel.loadState.observe(this, FunctionObserver { state ->
            if (catalog == null) {
                status.text = getString(
                    if (state == ElementsLoadState.Loading) R.string.elements_share_loading
                    else R.string.elements_share_unavailable
                )
                status.setOnClickListener { viewModel.loadCatalog(true) }
                // addView throws if the view already has a parent, so status is added only when
                // detached.
                if (status.parent == null) {
                    body.addView(status)
                }
            }
        })
        viewModel.loadCatalog(false)
    }

    /**
     * shutdown lets an already queued task finish but accepts no new ones.
     */
    override fun onDestroy() {
        renderExecutor.shutdown()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Guards against onResume running when onCreate never assigned viewModel.
        if (::viewModel.isInitialized) {
            viewModel.loadCatalog(false)
        }
    }

    /**
     * Clears body and rebuilds it in a fixed order: card, save button, hidden status line,
     * disclaimer.
     */
    private fun bindCatalog(source: FourElementsCatalog) {
        titleLabel.text = source.ui.shareTitle
        body.removeAllViews()
        // The card takes the full viewport width, and its layout is sized against a 336-unit
        // reference width; a 390 dp viewport gives a scale of about 1.16 and a height of
        // 390*544/336, about 631 dp.
        val cardWidth = ThemeUtils.toPx(this, designSize.width)
        val cardScale = designSize.width / 336f
        val card = buildCard(source, cardScale)
        body.addView(card, LinearLayout.LayoutParams(
            cardWidth,
            ThemeUtils.toPx(this, designSize.width * 544f / 336f)
        ).apply {
            topMargin = dp(16)
            bottomMargin = dp(24)
        })
        // The button is 48% of the card's width.
        body.addView(ThemeUtils.createText(this, source.ui.save, designSize.scale * 15f, -3034253).apply {
            gravity = Gravity.CENTER
            minHeight = dp(44)
            background = ThemeUtils.roundedBackground(context, -14341328, 8f, 0)
            setOnTouchListener(NoOpTouchListener())
            setOnClickListener { startShare(true) }
        }, LinearLayout.LayoutParams((cardWidth * 0.48f).toInt(), ThemeUtils.toPx(this, designSize.scale * 44f)))
        // Status is hidden and not clickable once a catalog is shown; startShare makes it visible
        // again for progress or error text.
        status.text = ""
        status.visibility = View.GONE
        status.setOnClickListener(null)
        body.addView(status, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = dp(16)
        })
        body.addView(ThemeUtils.createText(this, source.disclaimer, 11f, ThemeUtils.textColorSecondary(this)).apply {
            gravity = Gravity.CENTER
            setPadding(0, dp(20), 0, 0)
        })
    }

    /**
     * One builder serves both uses: the on-screen card at viewport/336 scale and the exported
     * bitmap at scale 1.
     */
    private fun buildCard(source: FourElementsCatalog, scale: Float): LinearLayout {
        // Scales a 336-reference value to px with rounding, e.g. 544 at scale 1.5 and density 2
        // gives 1632.
        fun scaledPx(value: Int): Int = (value * scale * resources.displayMetrics.density + 0.5f).toInt()

        // The second argument is used as a text size multiplied by scale; the colour follows the
        // system night-mode flag, not ThemeUtils.
        fun label(text: String, width: Float): TextView {
            val dark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            return ThemeUtils.createText(
                this,
                text,
                width * scale,
                if (dark) Color.parseColor("#F0F2F7") else Color.parseColor("#101010")
            )
        }

        val article = source.article(element)
        return ThemeUtils.createLayout(this).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // The minimum height of 544 units matches the 544/336 aspect ratio that bindCatalog
            // allots.
            minimumHeight = scaledPx(544)
            setPadding(0, scaledPx(30), 0, scaledPx(32))
            background = ThemeUtils.roundedBackground(context, ThemeUtils.cardColor(context),
                18f * scale, ThemeUtils.textColorPrimary(context))
            addView(label(getString(R.string.app_name), 15f).apply { gravity = Gravity.CENTER })
            addView(ThemeUtils.createText(this@ElementShareActivity, source.ui.title, 12f * scale, ThemeUtils.textColorSecondary(context)).apply {
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = scaledPx(10) })
            addView(ElementIconView(this@ElementShareActivity, element), LinearLayout.LayoutParams(scaledPx(132), scaledPx(162)).apply {
                topMargin = scaledPx(35)
            })
            addView(ThemeUtils.createText(this@ElementShareActivity, article.name, 20f * scale, ThemeUtils.textColorPrimary(context)),
                LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = scaledPx(18) })
            addView(label(article.quote, 23f).apply {
                gravity = Gravity.CENTER
                setLineSpacing(scaledPx(10).toFloat(), 1f)
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                setMargins(scaledPx(24), scaledPx(22), scaledPx(24), 0)
            })
            // This weighted spacer absorbs any height left below minimumHeight, pushing the signs
            // line to the card's bottom.
            addView(View(this@ElementShareActivity), LinearLayout.LayoutParams(1, scaledPx(24), 1f))
            addView(ThemeUtils.createText(this@ElementShareActivity, article.signs.joinToString(" · "), 13f * scale, ThemeUtils.textColorSecondary(context)).apply {
                gravity = Gravity.CENTER
            })
        }
    }

    /**
     * Rounds to the nearest px, e.g. 27 at density 2.75 gives 74.25 + 0.5, which truncates to 74.
     */
    private fun dp(value: Int): Int = (resources.displayMetrics.density * value + 0.5f).toInt()

    fun startShare(save: Boolean) {
        if (rendering) {
            return
        }
        // Nothing happens until a catalog has been shown.
        val source = catalog ?: return
        val session = CurrentIdentity.current()
        // Export goes ahead only if the displayed catalog is the same object cached for the
        // current identity; otherwise a reload is started and this request is dropped.
        if (ElementsCache.cachedFor(session) !== source) {
            viewModel.loadCatalog(false)
            return
        }
        status.visibility = View.VISIBLE
        // Rendering runs on the main thread because it builds and measures views; on failure the
        // error text is shown and rendering stays false, so the user can retry.
        val bitmap = try {
            renderBitmap(source)
        } catch (error: Exception) {
            status.text = getString(R.string.elements_share_render_failed)
            return
        }
        rendering = true
        status.visibility = View.VISIBLE
        status.text = getString(R.string.elements_share_working)
        renderExecutor.execute(SaveTask(this, bitmap, save))
    }

    /**
     * Lays the card out off screen at 336 dp width with unbounded height, then draws it scaled to
     * a 1008 px wide bitmap. At density 2 the card is 672 px wide and the scale is 1.5, so an 1100
     * px tall card becomes 1650 px.
     */
    private fun renderBitmap(source: FourElementsCatalog): Bitmap {
        val card = buildCard(source, 1f)
        val width = dp(336)
        card.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        card.layout(0, 0, card.measuredWidth, card.measuredHeight)
        val scale = 1008f / card.measuredWidth
        val bitmap = Bitmap.createBitmap(1008, (card.measuredHeight * scale).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scale, scale)
        card.draw(canvas)
        return bitmap
    }

    /**
     * On Android Q and later the image goes through MediaStore; earlier versions write a file into
     * the public Pictures subfolder. On any failure the partial entry or file is deleted and the
     * exception is rethrown to the caller.
     */
    fun saveBitmap(bitmap: Bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "four-elements-${System.currentTimeMillis()}.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Answer")
                // IS_PENDING=1 keeps the entry hidden from other apps until the update below
                // clears it.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalArgumentException("Required value was null.")
            try {
                requireNotNull(contentResolver.openOutputStream(uri)).use { output ->
                    check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
                }
                // The update must change at least one row, or check throws and the entry is
                // deleted.
                check(contentResolver.update(uri, ContentValues().apply {
                    put(MediaStore.Images.Media.IS_PENDING, 0)
                }, null, null) > 0)
            } catch (error: Exception) {
                contentResolver.delete(uri, null, null)
                throw error
            }
            return
        }
        val albumDirectory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Answer"
        )
        // check throws IllegalStateException if the folder is missing and cannot be created.
        check(albumDirectory.exists() || albumDirectory.mkdirs())
        val file = File(albumDirectory, "four-elements-${System.currentTimeMillis()}.png")
        try {
            FileOutputStream(file).use { output ->
                check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
            }
            // Asks the media scanner to index the new file so it shows up in galleries.
            MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), arrayOf("image/png"), null)
        } catch (error: Exception) {
            file.delete()
            throw error
        }
    }

}
