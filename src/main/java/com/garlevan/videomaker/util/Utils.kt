/*
 * Holds the app's storage layout under the external storage root and a set of stateless helpers
 * for views, units, time and size formatting, files, intents and the media store. The object is
 * initialized on its first use. Its property initializers run top to bottom, and then the init
 * block creates the temp folders, so every path field already exists by the time a helper runs.
 * Theme image folders are built under TEMP_DIRECTORY by getImageDirectory and removed by
 * deleteFile, deleteThemeDir or deleteTempDir. Each of those deletions adds to deleteFileCount,
 * which is shared across threads and updated under a lock on this object.
 */
package com.garlevan.videomaker.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.garlevan.videomaker.R
import com.google.android.ads.consent.util.LogDebug

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.text.DecimalFormat
import java.util.ArrayList

import kotlin.system.exitProcess

import com.google.android.material.tabs.TabLayout

/**
 * A Kotlin object is a lazily created singleton, so all the fields below belong to the whole
 * process rather than to a caller.
 */
object Utils {
    val TAG_IMAGE = Utils::class.java.name
    /**
     * Resolved once when the object is first touched, so every directory below hangs off the
     * external storage root as it was at that moment.
     */
    private var sdCard = File(Environment.getExternalStorageDirectory().absolutePath)
    var APP_DIRECTORY = File(sdCard, "ImagesToVideo")
    val frameFile = File(APP_DIRECTORY, ".frame" + ".png")
    /**
     * Per-theme image folders are created inside this folder, and deleteTempDir clears its
     * subfolders.
     */
    val TEMP_DIRECTORY = File(APP_DIRECTORY, ".temp")
    val TEMP_DIRECTORY_AUDIO = File(APP_DIRECTORY, ".temp_audio")
    /**
     * Nested inside TEMP_DIRECTORY, so deleteTempDir also removes it.
     */
    val TEMP_VID_DIRECTORY = File(TEMP_DIRECTORY, ".temp_vid")
    /**
     * Running total of the byte lengths reported by File.length for every entry deleteFile
     * removes. It is read before each delete and is never reset here.
     */
    var deleteFileCount: Long = 0

    /**
     * Bound to the main looper, so anything posted through runOnUiThread runs on the UI thread
     * whatever thread posts it.
     */
    var handler = Handler(Looper.getMainLooper())

    /**
     * Both flags are evaluated once, at object initialization, against the running device's SDK
     * level.
     */
    var IS_ISC = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
    var IS_GINGERBREAD_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1

    var rawExternalStorage: String? = System.getenv("EXTERNAL_STORAGE")
    var rawSecondaryStoragesStr: String? = System.getenv("SECONDARY_STORAGE")
    var unlockDirectoryNameImage: String? = "GalaryLock/Image/"

    /**
     * Runs after all the property initializers above. Only TEMP_DIRECTORY and TEMP_VID_DIRECTORY
     * are created here; mkdirs also creates any missing parents, such as APP_DIRECTORY.
     */
    init {
        rawExternalStorage = System.getenv("EXTERNAL_STORAGE")
        rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE")
        if (!TEMP_DIRECTORY.exists()) {
            TEMP_DIRECTORY.mkdirs()
        }
        if (!TEMP_VID_DIRECTORY.exists()) {
            TEMP_VID_DIRECTORY.mkdirs()
        }
        // Replaces the value from the field's initializer, so after construction the field holds
        // this string.
        unlockDirectoryNameImage = "GalleryLock/Image/"
    }

    /**
     * Returns TEMP_DIRECTORY/themeName and creates it if absent. The mkdirs result is not checked,
     * so the returned folder may still not exist.
     */
    private fun getImageDirectory(themeName: String): File? {
        val file = File(TEMP_DIRECTORY, themeName)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * Opens the web store page for the package. Any failure, including having no activity to
     * handle the intent, is caught and ignored.
     */
    private fun getRateMethoud(context: Activity, packageName: String) {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/apps/details?id=$packageName"
                    )
                )
            )
        } catch (e1: Exception) {
        }
    }

    /**
     * Builds TEMP_DIRECTORY/theme/IMG_nnn, padding the index to three digits, and creates both
     * levels. For example, index 7 gives IMG_007 and 1234 gives IMG_1234.
     */
    fun getImageDirectory(theme: String, index: Int): File? {
        val dir = getImageDirectory(theme)
        val src = String.format("IMG_%03d", index)
        val imageDir = File(dir, src)
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }
        return imageDir
    }

    /**
     * Finds the toolbar's title view by searching for its own title text. It then centers the text
     * and stretches the view to full width, so the centered text sits in the middle of the
     * toolbar.
     */
    fun centerToolbarTitle(toolbar: Toolbar) {
        val title = toolbar.title
        val outViews = ArrayList<View>(1)
        toolbar.findViewsWithText(outViews, title, View.FIND_VIEWS_WITH_TEXT)
        if (!outViews.isEmpty()) {
            // The casts assume the first match is a TextView laid out with Toolbar.LayoutParams;
            // any other view or params type throws ClassCastException.
            val titleTextView = outViews[0] as TextView
            titleTextView.gravity = Gravity.CENTER
            val layoutParams = titleTextView.layoutParams as Toolbar.LayoutParams
            layoutParams.width = Toolbar.LayoutParams.MATCH_PARENT
            toolbar.requestLayout()
        }
    }

    /**
     * On API 21 and above, makes the status bar transparent and lays the content out behind it, so
     * the activity's own background shows through. Below API 21 nothing changes.
     */
    fun changeStatusBarColor(context: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = context.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    /**
     * Expects the first child of TabLayout to hold one ViewGroup per tab. Only direct TextView
     * children of each tab change, and the size is in sp.
     */
    fun changeTabsFont(mContext: Context?, mTabLayout: TabLayout?, fonSize: Float, font: String) {
        val typeface = Typeface.createFromAsset(mContext!!.assets, font)
        val vg = mTabLayout!!.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount
            for (i in 0 until tabChildsCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.typeface = typeface
                    tabViewChild.setTextSize(fonSize)
                }
            }
        }
    }

    /**
     * Styles only the first child, and only if it is a TextView: 16 sp text, white, with a dark
     * gray shadow offset one pixel up and to the left.
     */
    fun changeTextStyle(ctx: Context, fatherView: ViewGroup) {
        val mainView = fatherView.getChildAt(0)
        if (mainView is TextView) {
            mainView.textSize = 16f
            mainView.setShadowLayer(1f, -1f, -1f, Color.DKGRAY)
            mainView.setTextColor(ctx.resources.getColor(android.R.color.white))
            FontUtil.overrideFonts(ctx, mainView, "")
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline. For example, 10 dp at 480 dpi gives 10 * 3 =
     * 30.0 px, returned unrounded.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi / 160f)
    }

    /**
     * Uses the default display's logical density and truncates the result. For example, 10 dp at
     * density 2.625 gives 26.25, returned as 26.
     */
    fun convertDpToPixel(context: Activity, dp: Float): Int {
        val metrics = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        val logicalDensity = metrics.density
        return (dp * logicalDensity).toInt()
    }

    /**
     * Walks the whole view tree depth-first. It restyles only Buttons and recurses into every
     * other ViewGroup.
     */
    fun deepChangeButtonTextColor(ctx: Context, parentLayout: ViewGroup) {
        var ii = parentLayout.childCount
        var i = 0
        while (i < ii) {
            val mView = parentLayout.getChildAt(i)
            if (mView is Button) {
                mView.textSize = 16f
                mView.setShadowLayer(1f, -1f, -1f, Color.DKGRAY)
                mView.setTextColor(ctx.resources.getColor(android.R.color.white))
                FontUtil.overrideFonts(ctx, mView, "")
            } else if (mView is ViewGroup) {
                deepChangeButtonTextColor(ctx, mView)
            }
            i++
        }
    }

    /**
     * Sets 16 sp and the font override on text views anywhere in the tree and recurses into nested
     * groups; the text color is left unchanged.
     */
    fun deepChangeTextColor(ctx: Context, parentLayout: ViewGroup) {
        var ii = parentLayout.childCount
        var i = 0
        while (i < ii) {
            val mView = parentLayout.getChildAt(i)
            if (mView is TextView) {
                mView.textSize = 16f
                FontUtil.overrideFonts(ctx, mView, "")
            } else if (mView is Button) {
                mView.textSize = 16f
                FontUtil.overrideFonts(ctx, mView, "")
            } else if (mView is ViewGroup) {
                deepChangeTextColor(ctx, mView)
            }
            i++
        }
    }

    /**
     * Same walk as the two-argument overload, but also applies the given color and carries it down
     * through the recursion.
     */
    fun deepChangeTextColor(ctx: Context, parentLayout: ViewGroup, color: Int) {
        val ii = parentLayout.childCount
        var i = 0
        while (i < ii) {
            val mView = parentLayout.getChildAt(i)
            if (mView is TextView) {
                mView.textSize = 16f
                mView.setTextColor(color)
                FontUtil.overrideFonts(ctx, mView, "")
            } else if (mView is Button) {
                mView.textSize = 16f
                mView.setTextColor(color)
                FontUtil.overrideFonts(ctx, mView, "")
            } else if (mView is ViewGroup) {
                deepChangeTextColor(ctx, mView, color)
            }
            i++
        }
    }

    /**
     * Same walk again, but carries both the color and the font name down every level.
     */
    fun deepChangeTextColor(ctx: Context, parentLayout: ViewGroup, color: Int, font: String) {
        val ii = parentLayout.childCount
        var i = 0
        while (i < ii) {
            val mView = parentLayout.getChildAt(i)
            if (mView is TextView) {
                mView.textSize = 16f
                mView.setTextColor(color)
                FontUtil.overrideFonts(ctx, mView, font)
            } else if (mView is Button) {
                mView.textSize = 16f
                mView.setTextColor(color)
                FontUtil.overrideFonts(ctx, mView, font)
            } else if (mView is ViewGroup) {
                deepChangeTextColor(ctx, mView, color, font)
            }
            i++
        }
    }

    /**
     * Applies only the font, leaving size and color alone. mainView must be non-null, because the
     * !! throws otherwise.
     */
    fun deepChangeTextColor(context: Context?, mainView: ViewGroup?, font: String) {
        val ii = mainView!!.childCount
        for (i in 0 until ii) {
            val mView = mainView.getChildAt(i)
            if (mView is TextView || mView is Button) {
                FontUtil.overrideFonts(context, mView, font)
            } else if (mView is ViewGroup) {
                deepChangeTextColor(context, mView, font)
            }
        }
    }

    /**
     * Applies the font at this level; nested groups are handled by the three-argument font
     * overload, so deeper levels get the same font-only treatment.
     */
    fun deepChangeTextColor(context: Context?, parentLayout: ViewGroup, font: String, textsize: Float) {
        val ii = parentLayout.childCount
        var i = 0
        while (i < ii) {
            val mView = parentLayout.getChildAt(i)
            if (mView is TextView || mView is Button) {
                FontUtil.overrideFonts(context, mView, font)
            } else if (mView is ViewGroup) {
                deepChangeTextColor(context, mView, font)
            }
            i++
        }
    }

    /**
     * Applies the font to each view in the list in order. The !! throws NullPointerException on
     * the first null element.
     */
    fun deepChangeTextColor(context: Context?, parentLayout: ArrayList<TextView>, font: String) {
        val ii = parentLayout.size
        var i = 0
        while (i < ii) {
            val mView = parentLayout[i]!!
            FontUtil.overrideFonts(context, mView, font)
            i++
        }
    }

    /**
     * Deletes depth-first, removing children before their directory so that the directory is empty
     * when its own delete runs. A null or missing file returns false. Child failures are ignored,
     * and the result reports only whether this file itself was deleted.
     */
    fun deleteFile(file: File?): Boolean {
        var isFileDelete = false
        if (file == null) {
            return false
        }
        if (file.exists()) {
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null && !files.isEmpty()) {
                    for (child in files) {
                        deleteFile(child)
                    }
                }
            }
            // Locked because deleteTempDir runs this method on several threads at once, and += on
            // a Long is not atomic.
            synchronized(this) { deleteFileCount += file.length() }
            isFileDelete = file.delete()
        }
        return isFileDelete
    }

    /**
     * listFiles returns null when TEMP_DIRECTORY is missing or unreadable, and !! then throws. One
     * thread is started per top-level folder, and this returns before any deletion finishes. The
     * pictures edited in the image editor lie beside the folders and stay.
     */
    fun deleteTempDir() {
        val files = TEMP_DIRECTORY.listFiles()!!
        for (file in files) {
            if (file.isDirectory) object : Thread() {
                override fun run() {
                    deleteFile(file)
                }
            }.start()
        }
    }

    /**
     * getImageDirectory creates the theme folder first if it is absent, so this call first ensures
     * the folder exists and then removes it.
     */
    fun deleteThemeDir(theme: String): Boolean {
        return deleteFile(getImageDirectory(theme))
    }

    /**
     * Converts dp to px with the display metrics, unrounded. The context must be non-null, because
     * the !! throws otherwise.
     */
    fun dimension(c: Context?, scale: Int): Float {
        val value = scale.toFloat()
        val r = c!!.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.displayMetrics)
    }

    /**
     * A BitmapDrawable hands back its own bitmap object. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    fun drawableToBitmap(resources: Resources, drawable: Drawable): Bitmap {
        val bitmap: Bitmap

        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        } else {
            var width = drawable.intrinsicWidth
            // Drawables with no intrinsic size report -1, as a ColorDrawable does; a 1-pixel
            // minimum keeps createBitmap from throwing on a zero or negative size.
            width = if (width <= 0) 1 else width
            var height = drawable.intrinsicHeight
            height = if (height <= 0) 1 else height

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            return bitmap
        }
    }

    /**
     * Turns milliseconds into m:ss with the seconds zero-padded and no hour field. For example,
     * 65000 gives "1:05" and 3725000 gives "62:05".
     */
    fun formatDuration(duration: Int): String {
        val seconds = duration / 1000
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60

        return minutes.toString() + ":" + if (remainingSeconds < 10)
            "0$remainingSeconds"
        else
            remainingSeconds.toString()
    }

    /**
     * Does blocking network I/O, so on the main thread Android throws
     * NetworkOnMainThreadException. It returns null on an IOException, and decodeStream also
     * returns null when the bytes are not an image.
     */
    fun getBitmapFromURL(src: String): Bitmap? {
        try {
            LogDebug.e("src", src)
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            val myBitmap = BitmapFactory.decodeStream(input)
            LogDebug.e("Bitmap", "returned")
            return myBitmap
        } catch (e: IOException) {
            e.printStackTrace()
            LogDebug.e("Exception", e.message)
            return null
        }

    }

    /**
     * Turns milliseconds into mm:ss, or into hh:mm:ss once there is at least one hour. For
     * example, 3725000 ms is 3725 s, which gives hour 1, minute 2 and second 5, so the result is
     * "01:02:05".
     */
    @SuppressLint("DefaultLocale")
    fun getDuration(duration: Long): String {
        var duration = duration
        // Anything under one second becomes "00:00", including negative input.
        if (duration < 1000) return String.format("%02d:%02d", 0, 0)
        duration /= 1000
        val hour = duration / 3600
        val minute = ((duration - hour * 3600) / 60)
        val second = duration - (hour * 3600 + minute * 60)
        return if (hour == 0L) String.format("%02d:%02d", minute, second)
        else String.format("%02d:%02d:%02d", hour, minute, second)
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz". With no dot, lastIndexOf is
     * -1 and the whole name comes back.
     */
    fun getFileExt(fileName: String): String {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length)
    }

    fun getLastPathSegmentFromUrl(url: String): String {
        val uri = Uri.parse(url)
        // Concatenating with "" turns a null last segment into the literal text "null".
        return "" + uri.lastPathSegment
    }

    /**
     * Same dp-to-px conversion as dimension, but takes an Int and truncates toward zero.
     */
    fun getPixelForDp(context: Context, dp: Int): Int {
        val r = context.resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            r.displayMetrics
        ).toInt()
    }

    @Throws(URISyntaxException::class)
    fun getUrlWithoutParameters(url: String): String {
        val uri = URI(url)

        return URI(
            uri.scheme, uri.authority, uri.path, null, uri.fragment
        ).toString()

    }

    /**
     * Builds a closed shape from the top edge down to a sine wave centered at height - amplitude.
     * The wave is sampled every 10 px, and the shape then returns to (width, 0). x is treated as
     * degrees and divided by freq, while phase is added in radians.
     */
    fun getWavePath(width: Float, height: Float, amplitude: Float, phase: Float, freq: Float): Path {
        val p = Path()

        var startY = height - amplitude
        p.moveTo(0F, 0F)
        p.lineTo(0F, startY)

        run {
            var x = 0
            val baseY = startY
            // Running while x < width + 10 lets the last sample reach or pass the right edge. For
            // example, width 25 samples lineX 0, 10, 20 and 30.
            while (x < width + 10) {
                // the line goes to the x before the step, the sine uses the x after it
                val lineX = x.toFloat()
                x += 10
                val sinX = x.toDouble()
                val y = Math.sin(sinX * Math.PI / 180 / freq + phase).toFloat() * amplitude + baseY
                p.lineTo(lineX, y)
            }
        }
        p.lineTo(width, 0F)
        p.close()

        return p
    }

    /**
     * requestWindowFeature must run before the activity's content view is set, or Android throws.
     */
    fun hiddenStatusBar(context: Activity) {
        context.requestWindowFeature(Window.FEATURE_NO_TITLE)
        context.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    fun isHttpOrHttpsUrl(url: String): Boolean {
        return Regex("^(http|https|ftp)://.*$").matches(url)
    }

    fun isLmpMR1(): Boolean {
        // True only on API 22 exactly, not on later versions.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
    }

    fun isLmpOrAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * Matches the service by its fully qualified class name against every service the
     * ActivityManager reports as running.
     */
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * A NameNotFoundException from the lookup means the package is not installed; any other
     * exception propagates.
     */
    fun isPackageInstalled(pkg: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    /**
     * Pairs links[i] with clickableSpans[i], so clickableSpans needs at least as many entries as
     * links. Each span covers only the first occurrence of its link text.
     */
    fun makeLinks(textView: TextView, links: Array<String>, clickableSpans: Array<ClickableSpan>) {
        val spannableString = SpannableString(textView.text)
        for (i in links.indices) {
            val clickableSpan = clickableSpans[i]
            val link = links[i]

            // If a link does not occur in the text, indexOf returns -1 and setSpan throws
            // IndexOutOfBoundsException.
            val startIndexOfLink = textView.text.toString().indexOf(link)
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.setHintTextColor(Color.TRANSPARENT)
        // Without LinkMovementMethod, the clickable spans show but do not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Tries the store app's market: scheme first and falls back to the web page if no app handles
     * it. NEW_TASK lets a non-Activity context start the activity. An exception from the fallback
     * call is not caught.
     */
    fun openAppInPlayStore(context: Context?, pachageName: String?) {
        try {
            context?.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=$pachageName"
                    )
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (anfe: ActivityNotFoundException) {
            context?.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=$pachageName"
                    )
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            anfe.printStackTrace()

        }

    }

    /**
     * A URL with no handling app is logged and otherwise ignored.
     */
    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * When called from a notification, it ends the activity and then the whole process with status
     * 0, after starting the store page.
     */
    fun rateThisApp(activity: Activity, mPackage: String, isFormNotificaiton: Boolean) {
        getRateMethoud(activity, mPackage)
        if (isFormNotificaiton) {
            activity.finish()
            exitProcess(0)
        }
    }

    /**
     * Posts even when already on the main thread, so the runnable runs on a later loop pass and
     * not inline.
     */
    fun runOnUiThread(runnable: Runnable) {
        handler.post(runnable)
    }

    /**
     * The delay is in milliseconds, measured by the handler's uptime clock.
     */
    fun runOnUiThread(runnable: Runnable, timer: Long) {
        handler.postDelayed(runnable, timer)
    }

    fun scanDeletedMedia(context: Context, f: File, type: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (type == "video/*") {
                context.contentResolver.delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "= ?",
                    arrayOf(f.absolutePath)
                )
            } else {
                context.contentResolver.delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "= ?",
                    arrayOf(f.absolutePath)
                )
            }
        } else {
            var scanFileIntent: Intent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                scanFileIntent.data = Uri.fromFile(f)
            } else {
                scanFileIntent = Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(f)
                )
            }
            context.sendBroadcast(scanFileIntent)
        }
    }

    fun scanMedia(context: Context, file: File, type: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            var values: ContentValues

            if (type == "video/*") {
                values = ContentValues().apply {
                    put(MediaStore.Images.Media.DATA, file.absolutePath)
                    put(MediaStore.Images.Media.MIME_TYPE, Constants.MEDIA.TYPE.VIDEO_MINE_TYPE)
                    // DATE_ADDED is stored in seconds, while DATE_TAKEN below is in milliseconds.
                    put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                    put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
                }

                context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)

            } else if (type == "image/*") {
                values = ContentValues().apply {
                    put(MediaStore.Images.Media.DATA, file.absolutePath)
                    put(MediaStore.Images.Media.MIME_TYPE, type)
                    put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                }

                context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )

            }
        } else {
            val intent: Intent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(file)
            } else {
                intent = Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)
                )
            }
            context.sendBroadcast(intent)
            if (type == "image/*") {

            }
        }
    }

    /**
     * The authority must equal the provider declared in the manifest, here the package name plus
     * ".provider", or getUriForFile throws IllegalArgumentException.
     */
    fun setFileProvider(context: Context?, file: File?): Uri {

        val packageName = context!!.packageName + ".provider"
        return FileProvider.getUriForFile(context, packageName, file!!)
    }

    /**
     * Swaps the first LengthFilter found in the array for the new one and stops. Without one, it
     * copies the filters into a longer array with the new filter appended, so the other filters
     * are kept.
     */
    fun setMaxLength(view: EditText, length: Int) {
        var filter: InputFilter
        val filters = view.filters
        filter = InputFilter.LengthFilter(length)
        if (filters != null && filters.size > 0) {
            for (i in filters.indices) {
                if (filters[i] is InputFilter.LengthFilter) {
                    filters[i] = filter
                    return
                }
            }
            // Mean there is no existing LengthFilter
            val newFilters = arrayOfNulls<InputFilter>(filters.size + 1)
            System.arraycopy(filters, 0, newFilters, 0, filters.size)
            newFilters[filters.size] = filter
            view.filters = newFilters
        } else {
            view.filters = arrayOf(filter)
        }
    }

    /**
     * Does nothing unless the view's layout params support margins.
     */
    fun setViewMargins(view: View, leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            view.requestLayout()
        }
    }

    /**
     * The unit index is floor(log base 1024 of size), and the value is shown with at most one
     * decimal. For example, 1536 gives index 1, 1.5, so "1.5 KB". Zero or negative input gives "0"
     * with no unit.
     */
    fun sizeLengthFile(size: Long): String {
        if (size <= 0)
            return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        // Sizes of 1024^5 bytes or more give index 5, which is past the end of units and throws
        // ArrayIndexOutOfBoundsException.
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    fun streamToString(stream: InputStream?): String {
        if (stream == null)
            return ""

        // Convert the stream into a string
        val str = StringBuilder()

        // use closes the stream even if reading throws. Lines are appended with no separator, so
        // line breaks are dropped from the result.
        return stream.use { inputStream ->
            val bReader = BufferedReader(InputStreamReader(inputStream))
            do {
                val line = bReader.readLine()
                if (line == null)
                    break
                str.append(line)
            } while (true)
            bReader.close()

            str.toString()
        }
    }

    /**
     * A watcher whose callbacks all do nothing.
     */
    val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Keeps the clear icon in step with the field's contents.
     */
    fun watcherEditText(editText: EditText, ivClear: ImageView) {


        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                // INVISIBLE rather than GONE keeps the icon's space in the layout, so the field
                // does not shift when the icon appears. Clearing the animation stops any running
                // one from showing it again.
                if (editText.length() == 0) {

                    ivClear.animation = null
                    ivClear.visibility = View.INVISIBLE

                } else {

                    ivClear.visibility = View.VISIBLE
                    val visibility = ivClear.visibility

                    if (visibility == View.VISIBLE) {

                    }

                }


            }
        })
    }

}
