/*
 * Shows one picture from the file path in the IMAGE_SOURCE extra and lets the user crop, rotate,
 * flip, brighten and colour-filter it, add image stickers, and build text stickers in a dialog,
 * then saves the result as a JPEG and returns its path. onCreate binds views first, then loads and
 * downsizes the picture into the companion bitmap and ivSelectedImage, then wires up the menu,
 * filter and sticker lists. Most tools only change how ivSelectedImage is drawn, or add
 * StickerView children to the rlMain frame. Stickers are kept in mViews in drawing order, and
 * mCurrentView marks the one in edit mode. On save, the companion bitmap is rendered through
 * GPUImage, the frame's drawing cache is laid over its centre, and the composite is written to
 * Utils.TEMP_DIRECTORY before the activity finishes with RESULT_OK and an ImgPath extra.
 */
package com.garlevan.videomaker.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Typeface
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevan.videomaker.R
import com.garlevan.videomaker.Stickerdemo.StickerView
import com.garlevan.videomaker.getsetdata.Paz_Love_Global
import com.garlevan.videomaker.listener.FilterAdapterListener
import com.garlevan.videomaker.listener.OnItemClickListener
import com.garlevan.videomaker.ui.adapters.FiltersAdapter
import com.garlevan.videomaker.ui.adapters.ImageEditorMenuAdapter
import com.garlevan.videomaker.ui.adapters.ImageEffectsAdapter
import com.garlevan.videomaker.ui.adapters.StickersAdapter
import com.garlevan.videomaker.util.Effects
import com.garlevan.videomaker.util.FileUtils
import com.garlevan.videomaker.util.Paz_Love_BitmapCompression
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.widget.CenteredToolbar
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.cyberagent.android.gpuimage.GPUImage

/**
 * Holds all editor state in fields. View fields declared lateinit are bound either in bindView or,
 * for the text tools, again each time setAddText builds its dialog. Reading a text-dialog field
 * before the first dialog exists throws UninitializedPropertyAccessException.
 */
@Suppress("DEPRECATION")
class ActivityImageEditor : AppCompatActivity() {
    lateinit var btnAddTextDone: Button
    lateinit var btnAlignmentDone: TextView
    lateinit var btnFontStyleDone: TextView
    lateinit var btnColorDone: TextView
    lateinit var btnTextDone: TextView
    private lateinit var btnPatternDone: TextView
    /**
     * dx, dy and radious are passed to addTextView as the text shadow's offset and radius. A
     * radius of 0 removes the shadow layer.
     */
    var dx = 0f
    var dy = 0f
    lateinit var editAddText: EditText
    private lateinit var flMainLayout: FrameLayout
    lateinit var imgPattern: ImageView
    lateinit var imgTextSize: ImageView
    lateinit var imgAlign: ImageView
    lateinit var imgstyle: ImageView
    lateinit var imgcolor: ImageView
    lateinit var imgtext: ImageView
    private lateinit var ivSelectedImage: ImageView
    lateinit var linAddText: LinearLayout
    private lateinit var linAlignment: LinearLayout
    private lateinit var linBack: ImageView
    private lateinit var linColor: LinearLayout
    lateinit var linPattern: LinearLayout
    lateinit var linStyle: LinearLayout
    lateinit var linText: LinearLayout
    lateinit var linTextSize: LinearLayout
    private lateinit var llBack: LinearLayout
    lateinit var llEditText: LinearLayout

    /**
     * Row-major 4x5 colour matrix as ColorMatrixColorFilter reads it, starting as identity.
     * Indices 4, 9 and 14 are the constant offsets added to red, green and blue; setBrightness
     * rewrites only those three.
     */
    private val mainMatrix = floatArrayOf(
        1.0f,
        0.0f,
        0.0f,
        0.0f,
        0.0f,
        0.0f,
        1.0f,
        0.0f,
        0.0f,
        0.0f,
        0.0f,
        0.0f,
        1.0f,
        0.0f,
        0.0f,
        0.0f,
        0.0f,
        0.0f,
        1.0f,
        0.0f
    )

    private lateinit var mRadioGroup: RadioGroup

    /**
     * Quarter-turn state for the rotate tool. Value n means the next tap sets rotation to n × 90
     * degrees, and after setting 360 the value wraps from 4 back to 1.
     */
    private var rotate = 1
    /**
     * Downscale divisor: 2 when either side exceeds 3200 pixels, else 1. For example, a 4000×3000
     * photo becomes 2000×1500.
     */
    var divisionRatio = 1
    /**
     * Screen size in pixels, read in init and reused by onActivityResult to fit cropped images.
     */
    private var height = 0
    private var width = 0
    /**
     * true means the next flip tap mirrors the image (rotationY 180); false means the next tap
     * restores it (rotationY 360).
     */
    private var flagForFlip = true
    var text: String = "v1.3.videomaker"
    lateinit var mDialog: Dialog
    var radious = 0f
    lateinit var relAddText: RelativeLayout
    lateinit var relAllDrawText: RelativeLayout
    lateinit var navText1: TextView
    lateinit var relTextSize: RelativeLayout
    lateinit var relPattern: RelativeLayout
    lateinit var relFontStyle: RelativeLayout
    lateinit var relconAlign: RelativeLayout
    lateinit var relTextColor: RelativeLayout
    lateinit var rlMain: RelativeLayout
    lateinit var rvColors: RecyclerView
    lateinit var rvFilters: RecyclerView
    lateinit var rvFontStyle: RecyclerView
    private lateinit var rvMenu: RecyclerView
    lateinit var rvPattern: RecyclerView
    private lateinit var rvStickers: RecyclerView
    private lateinit var seekBrightness: SeekBar
    private lateinit var seekTextSize: SeekBar
    /**
     * Used as the shadow colour by addTextView.
     */
    private var textColor = Color.BLACK
    var textSize = 0
    lateinit var type: Typeface
    var imagePath: String? = null
    private lateinit var galleryImageAdapter: ImageEffectsAdapter
    private lateinit var btnSave: ImageView
    public lateinit var txt_main: TextView
    private lateinit var frm_Main: RelativeLayout
    /**
     * The sticker in edit mode. setCurrentEdit and the onEdit callbacks move this marker; setFocus
     * turns edit mode off but keeps the reference.
     */
    var mCurrentView: StickerView? = null
    /**
     * Stickers in drawing order, with the last one on top. The list is created in bindView, so
     * stickers can only be added after that runs.
     */
    lateinit var mViews: ArrayList<View>

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Utils.changeStatusBarColor(this)
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        setContentView(R.layout.activity_image_editor)
        // bindView must run first: init writes to ivSelectedImage and flMainLayout, and
        // addListener uses llBack and seekBrightness, all bound there. rvFilters and rvStickers
        // are bound later, in initFilters and initStickers. That order works because addListener
        // and initMenu use them only inside click handlers.
        bindView()
        init()
        addListener()
        initMenu()
        initFilters()
        initStickers()
    }

    private fun addListener() {
        // Closes whichever tool panel is open and returns to the main menu strip. Each view is
        // hidden only if it is showing, so with no panel open this just shows rvMenu.
        llBack.setOnClickListener {
            rvMenu.visibility = View.VISIBLE

            if (llBack.visibility == View.VISIBLE)
                llBack.visibility = View.GONE
            if (seekBrightness.visibility == View.VISIBLE)
                seekBrightness.visibility = View.GONE
            if (rvFilters.visibility == View.VISIBLE)
                rvFilters.visibility = View.GONE
            if (rvStickers.visibility == View.VISIBLE)
                rvStickers.visibility = View.GONE

        }
    }

    private fun addStickerView(str: String) {
        val stickerView = StickerView(this)
        // Glide loads the path passed in from the sticker list as a bitmap, off the main thread,
        // and hands it to the target later.
        val requestBuilder = Glide.with(this).asBitmap().load(str)
        // The sticker view is added to the layout before its bitmap arrives.
        requestBuilder.into(object : SimpleTarget<Bitmap>() {

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                stickerView.setBitmap(resource)
            }
        })

        stickerView.setOperationListener(object : StickerView.OperationListener {
            override fun onDeleteClick() {
                // Removes the sticker held in mCurrentView from both the list and the frame. The
                // two must stay in step, because onTop reorders mViews by index.
                mViews.remove(mCurrentView!!)
                frm_Main.removeView(mCurrentView!!)
            }

            override fun onEdit(stickerView: StickerView) {
                // The !! expects a current sticker. Every add path calls setCurrentEdit, so
                // mCurrentView is set once the first sticker exists.
                mCurrentView!!.setInEdit(false)
                mCurrentView = stickerView
                mCurrentView!!.setInEdit(true)
            }

            // Moves the sticker to the end of mViews and draws it over the others.
            override fun onTop(stickerView: StickerView) {
                frm_Main.bringChildToFront(stickerView)
                val indexOf = mViews.indexOf(stickerView)
                if (indexOf != mViews.size - 1) {
                    // Example: with mViews [A, B, C] and B tapped, removeAt(1) returns B and add
                    // puts it last, giving [A, C, B], which matches the frame's new child order.
                    mViews.add(mViews.removeAt(indexOf))
                }
            }
        })
        // Each sticker view covers the whole frame.
        frm_Main.addView(stickerView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mViews.add(stickerView)
        setCurrentEdit(stickerView)
    }

    private fun addTextStickerView(bitmap: Bitmap) {
        val stickerView = StickerView(this)
        // Unlike addStickerView, the bitmap is ready at once, so the sticker draws straight away.
        // The listener below follows the same delete, edit and reorder rules.
        stickerView.setBitmap(bitmap)
        stickerView.setOperationListener(object : StickerView.OperationListener {
            override fun onDeleteClick() {
                mViews.remove(mCurrentView!!)
                frm_Main.removeView(mCurrentView!!)
            }

            override fun onEdit(stickerView: StickerView) {
                mCurrentView!!.setInEdit(false)
                mCurrentView = stickerView
                mCurrentView!!.setInEdit(true)
            }

            // Same reordering as for image stickers: the frame's child order and mViews both put
            // this sticker last.
            override fun onTop(stickerView: StickerView) {
                frm_Main.bringChildToFront(stickerView)
                val indexOf = mViews.indexOf(stickerView)
                if (indexOf != mViews.size - 1) {
                    mViews.add(mViews.removeAt(indexOf))
                }
            }
        })
        frm_Main.addView(stickerView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mViews.add(stickerView)
        setCurrentEdit(stickerView)
    }


    /**
     * Sets the preview text and its shadow. The shadow takes the current textColor.
     */
    public fun addTextView(newText: String?, shadowRadius: Float, shadowDx: Float, shadowDy: Float) {
        txt_main.text = newText
        txt_main.setShadowLayer(shadowRadius, shadowDx, shadowDy, textColor)
    }

    private fun applyBlurMaskFilter(tv: TextView, blur: BlurMaskFilter.Blur) {
        // The blur radius scales with the text size in pixels: a 60-pixel text gives a radius of
        // 6.
        val blurMaskFilter = BlurMaskFilter(tv.textSize / 10f, blur)
        // BlurMaskFilter is not drawn under hardware acceleration,
        // so the view is moved to a software layer first.
        tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        tv.paint.maskFilter = blurMaskFilter
    }


    private fun bindView() {
        setSupportActionBar(findViewById<CenteredToolbar>(R.id.toolbar))

        // The title, up arrow and home button are set only once the toolbar has become the action
        // bar.
        if (supportActionBar != null) {
            supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.setHomeButtonEnabled(true)
                actionBar.setHomeAsUpIndicator(R.drawable.ic_return_arrow)
                actionBar.setTitle(resources.getString(R.string.editor_image_label))
            }
        }

        llBack = findViewById(R.id.ll_back)
        rlMain = findViewById(R.id.rlMain)
        ivSelectedImage = findViewById(R.id.ivSelectedImage)
        flMainLayout = findViewById(R.id.flMainLayout)
        seekBrightness = findViewById(R.id.seek_brightness)
        seekBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is shifted by 100 before setBrightness, which then subtracts 255.
                // Progress 155 gives an offset of 0; progress 0 gives −155 on each colour channel.
                setBrightness(ivSelectedImage, progress + 100)
                // Keeps the bar visible while it is being dragged.
                seekBrightness.visibility = View.VISIBLE

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Same id as rlMain, so frm_Main and rlMain are one view. Stickers added here are part of
        // the drawing cache that saveImage reads from rlMain.
        frm_Main = findViewById(R.id.rlMain)
        // Tapping an empty part of the frame leaves no sticker in edit mode.
        frm_Main.setOnClickListener { setFocus() }
        frm_Main.isDrawingCacheEnabled = true
        // With UNSPECIFIED specs the frame is measured at its content size. It is
        // then laid out and cached before the first real layout pass.
        frm_Main.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val measuredWidth = frm_Main.measuredWidth
        frm_Main.layout(0, 0, measuredWidth, frm_Main.measuredHeight)
        frm_Main.buildDrawingCache(true)
        // Created here so addStickerView and addTextStickerView can append from the first tap
        // onward.
        mViews = ArrayList()

        // Applies a font asset across the whole window's view tree, including the views bound
        // above.
        Utils.deepChangeTextColor(
            this,
            (window.decorView as ViewGroup),
            "fonts/HacenTunisiaLt.ttf",
            5f
        )
    }

    // Crops the bitmap to the bounds of its non-transparent pixels, or returns null if all are transparent.
    private fun cropBitmapTransparency(bitmap: Bitmap): Bitmap? {
        // The bounds start inverted (min at the bitmap size, max at −1), so any opaque pixel
        // narrows them. A fully transparent bitmap leaves max below min.
        var minX = bitmap.width
        var minY = bitmap.height
        var maxX = -1
        var maxY = -1
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                // Takes the alpha byte of the ARGB pixel. Any alpha above 0 counts as drawn, so
                // faint shadow or blur pixels widen the box as well.
                if ((bitmap.getPixel(x, y) shr 24) and 255 > 0) {
                    if (x < minX) {
                        minX = x
                    }
                    if (x > maxX) {
                        maxX = x
                    }
                    if (y < minY) {
                        minY = y
                    }
                    if (y > maxY) {
                        maxY = y
                    }
                }
            }
        }
        return if (maxX < minX || maxY < minY) {
            null
        } else Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1)
    }

    /**
     * Fills the shared bitmapPreview list in the background. Index 0 is the source itself,
     * followed by eleven more bitmaps produced by GPUImage from the same source. After each one,
     * onProgressUpdate runs on the main thread and refreshes galleryImageAdapter, so
     * createEffectsAdapter must run before execute.
     */
    @SuppressLint("StaticFieldLeak")
    inner class EffectPreviewsTask : AsyncTask<Bitmap, Void, Void>() {

        public override fun onProgressUpdate(vararg voidArr: Void) {
            super.onProgressUpdate(*voidArr)
            galleryImageAdapter.notifyDataSetChanged()
        }

        public override fun doInBackground(vararg bitmapArr: Bitmap): Void? {
            // Clearing first means each run replaces the previews of an earlier image rather than
            // adding to them.
            bitmapPreview.clear()
            val source = bitmapArr[0]
            bitmapPreview.add(source)
            for (i in 1..11) {
                // Each preview uses a new GPUImage, and deleteImage drops its image once the
                // bitmap has been taken.
                val filterImage = GPUImage(this@ActivityImageEditor)
                filterImage.setImage(source)
                val filtered = filterImage.bitmapWithFilterApplied
                bitmapPreview.add(filtered)
                filterImage.deleteImage()
                publishProgress()
            }
            return null
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        var matrix: Matrix
        val extras = intent.extras
        // The caller must pass the picture's file path as IMAGE_SOURCE. Missing extras fail at the
        // !!.
        imagePath = extras!!.getString("IMAGE_SOURCE")
        bitmap = BitmapFactory.decodeFile(imagePath)
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(imagePath!!)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // ORIENTATION_NORMAL is the default when the tag is absent. exifToDegrees maps it, and
        // every tag other than the three rotations, to 0.
        val orientation = exif!!.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val exifToDegrees = exifToDegrees(orientation)
        matrix = Matrix()
        if (orientation != 0) {
            // Rotating by the EXIF angle bakes the camera orientation into the pixels, so the
            // later width and height checks see the upright size.
            matrix.preRotate(exifToDegrees.toFloat())
            bitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                false
            )
            System.gc()
        }
        // Halving keeps very large photos smaller before any fitting to the screen. Images of 3200
        // pixels or less on both sides keep their full size.
        if (bitmap.width > 3200) {
            divisionRatio = 2
        } else {
            if (bitmap.height > 3200) {
                divisionRatio = 2
            }
        }
        bitmap = Bitmap.createScaledBitmap(
            bitmap,
            bitmap.width / divisionRatio,
            bitmap.height / divisionRatio,
            false
        )
        val displayMetrics = DisplayMetrics()
        // The screen's pixel size becomes the fitting limit, both here and for later crops.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        height = displayMetrics.heightPixels
        width = displayMetrics.widthPixels
        // When both sides exceed the screen, the image is fitted to the screen box. The frame is
        // resized inside post, after the image view has been measured, so it picks up the measured
        // size.
        if (bitmap.width > width && bitmap.height > height) {
            bitmap = Paz_Love_BitmapCompression.resizeImage(bitmap, width, height)
            ivSelectedImage.layoutParams.height = bitmap.height
            ivSelectedImage.layoutParams.width = bitmap.width
            ivSelectedImage.setImageBitmap(bitmap)
            ivSelectedImage.post(Runnable {
                flMainLayout.layoutParams.height = ivSelectedImage.measuredHeight
                flMainLayout.layoutParams.width = ivSelectedImage.measuredWidth
                flMainLayout.requestLayout()
            })
            createEffectsAdapter()
            EffectPreviewsTask().execute(bitmap)
        }
        // Example: a 2000×1500 bitmap on a 1080×1920 screen is only too wide, so it is resized
        // toward 1080 wide with a height argument of 1500. Paz_Love_BitmapCompression.resizeImage
        // decides the final size.
        if (bitmap.width > width) {
            bitmap = Paz_Love_BitmapCompression.resizeImage(bitmap, width, bitmap.height)
        } else {
            if (bitmap.height > height) {
                bitmap = Paz_Love_BitmapCompression.resizeImage(bitmap, bitmap.width, height)
            }
        }
        // The image view takes the bitmap's exact pixel size.
        ivSelectedImage.layoutParams.height = bitmap.height
        ivSelectedImage.layoutParams.width = bitmap.width
        ivSelectedImage.setImageBitmap(bitmap)
        // The effect previews are built from the fitted bitmap.
        createEffectsAdapter()
        EffectPreviewsTask().execute(bitmap)

    }

    private fun initFilters() {
        rvFilters = findViewById(R.id.rv_filters)
        rvFilters.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val mFiltersAdapter = FiltersAdapter(object : FilterAdapterListener {
            override fun setFilter(view: View, filterType: Int, filter: FloatArray) {
                var colorFilter: ColorMatrixColorFilter? = null
                // filterType 1 uses the fixed sepia matrix from Effects; any other type uses the
                // matrix the adapter passes in. Setting colorFilter replaces the brightness
                // filter, and a later brightness change replaces this one, because both write the
                // same property.
                when (filterType) {
                    1 -> colorFilter = ColorMatrixColorFilter(Effects.colorMatrixSepia)

                    else -> colorFilter = ColorMatrixColorFilter(filter)
                }
                ivSelectedImage.colorFilter = colorFilter
            }
        })
        rvFilters.adapter = mFiltersAdapter
    }


    private fun initMenu() {
        rvMenu = findViewById(R.id.rv_menu)
        rvMenu.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val mmenuAdapter = ImageEditorMenuAdapter(object : OnItemClickListener<Int> {
            override fun onItemClick(view: View, item: Int?) {
                when (item) {
                    R.id.crop -> {
                        seekBrightness.visibility = View.GONE
                        mCurrentView?.setInEdit(false)
                        // The cropper works on the file at imagePath, not on the bitmap shown, so
                        // view rotation, flip and filters are not part of its input. Its result
                        // arrives in onActivityResult.
                        CropImage.activity(Uri.fromFile(File(imagePath!!)))
                            .setActivityTitle("Crop Image")
                            .start(this@ActivityImageEditor)
                    }
                    R.id.effect -> {
                        // Effects, brightness and stickers each swap the menu for their own panel
                        // plus the back button; addListener's back handler reverses this.
                        rvMenu.visibility = View.GONE
                        rvFilters.visibility = View.VISIBLE
                        llBack.visibility = View.VISIBLE
                        mCurrentView?.setInEdit(false)
                    }
                    R.id.brightness -> {
                        rvMenu.visibility = View.GONE
                        seekBrightness.visibility = View.VISIBLE
                        llBack.visibility = View.VISIBLE
                    }
                    R.id.text -> {
                        seekBrightness.visibility = View.GONE
                        setAddText()
                    }
                    R.id.stickers -> {
                        rvMenu.visibility = View.GONE
                        rvStickers.visibility = View.VISIBLE
                        llBack.visibility = View.VISIBLE
                        mCurrentView?.setInEdit(false)
                    }
                    R.id.rotate -> {
                        seekBrightness.visibility = View.GONE
                        // Rotation only changes ivSelectedImage's rotation property; the bitmap's
                        // pixels are not turned.
                        when (rotate) {
                            1 -> {
                                ivSelectedImage.rotation = 90f
                                rotate = 2
                            }
                            2 -> {
                                ivSelectedImage.rotation = 180f
                                rotate = 3
                            }
                            3 -> {
                                ivSelectedImage.rotation = 270f
                                rotate = 4
                            }
                            4 -> {
                                // 360 looks the same as the start position and restarts the cycle
                                // at 1.
                                ivSelectedImage.rotation = 360f
                                rotate = 1
                            }
                        }
                    }
                    R.id.flip -> {

                        if (flagForFlip) {
                            // Mirrors the view around its vertical axis through rotationY. Setting
                            // 360 on the next tap shows it unmirrored again.
                            ivSelectedImage.rotationY = 180f
                            seekBrightness.visibility = View.GONE

                            flagForFlip = false
                        } else {
                            ivSelectedImage.rotationY = 360f
                            seekBrightness.visibility = View.GONE
                            flagForFlip = true
                        }
                    }
                }
            }
        })
        // Menu items come from FileUtils. Their ids must match the R.id cases above, or a tap does
        // nothing.
        mmenuAdapter.setMenus(FileUtils.loadImgEditorMenu(this))
        rvMenu.adapter = mmenuAdapter
    }

    private fun initStickers() {
        rvStickers = findViewById(R.id.rv_stickers)
        rvStickers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val stickersAdapter = StickersAdapter(object : OnItemClickListener<String> {
            override fun onItemClick(view: View, item: String?) {
                // A null item becomes the string "null" through toString and is still passed to
                // Glide.
                addStickerView(item.toString())
                // Choosing a sticker closes the panel and returns to the menu, just as the back
                // button does.
                rvStickers.visibility = View.GONE
                llBack.visibility = View.GONE
                rvMenu.visibility = View.VISIBLE

            }

        })
        stickersAdapter.setStickers(FileUtils.loadStickers())
        rvStickers.adapter = stickersAdapter
        // Runs during onCreate, before any sticker exists, so mCurrentView is still null and this
        // call does nothing.
        mCurrentView?.setInEdit(false)
    }


    @SuppressLint("StaticFieldLeak", "WrongConstant")
    private fun saveImage() {
        val openGlPhotoFilter = GPUImage(this@ActivityImageEditor)
        // GPUImage renders the companion bitmap, which is the fitted working image, into a new
        // bitmap.
        openGlPhotoFilter.setImage(bitmap)
        rlMain.isDrawingCacheEnabled = true
        // Copies the frame's cache into a mutable ARGB_8888 bitmap before the cache is switched
        // off and dropped.
        val onlyDrawingBmap = rlMain.drawingCache.copy(Bitmap.Config.ARGB_8888, true)
        rlMain.isDrawingCacheEnabled = false
        val source: Bitmap = openGlPhotoFilter.bitmapWithFilterApplied
        // Example: a 1080×1500 source and a 1080×1700 frame capture put the capture at (0, −100),
        // so 100 rows are cut off at the top and 100 at the bottom. The composite keeps the
        // source's size.
        val composite = overlayBitmapToCenter(source, onlyDrawingBmap)
        if (!Utils.TEMP_DIRECTORY.exists()) {
            Utils.TEMP_DIRECTORY.mkdirs()
        }
        // The name is the current time from year down to seconds, plus .jpeg. Two saves within the
        // same second write to the same file.
        val date = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date()) + ".jpeg"
        val file = File(Utils.TEMP_DIRECTORY, date)
        file.renameTo(file)
        val str = Utils.TEMP_DIRECTORY.toString() + "/" + date
        try {
            val fileOutputStream = FileOutputStream(file)
            // Quality 100 is the highest setting. compress reports failure by returning false
            // rather than throwing, which is why the flag is checked below.
            val written = composite.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            if (!written) throw IOException("$str not written")
            // Asks the media scanner to index the new file so that gallery apps can list it.
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(File(str))
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // A partly written file is deleted, so no broken JPEG stays behind.
            file.delete()
            Toast.makeText(this, "could not save the image", Toast.LENGTH_SHORT).show()
            return
        }

        // Reached only once the file is written; a failed write keeps the editor open.
        val returnIntent = Intent()
        // The caller reads the saved path from the ImgPath extra.
        returnIntent.putExtra("ImgPath", str)
        setResult(Activity.RESULT_OK, returnIntent)
        ivSelectedImage.visibility = View.VISIBLE

        finish()

    }


    private fun setAddText() {
        // A new dialog is built on every text tap, and each text-tool field below is rebound to
        // its views, so those fields always refer to the latest dialog.
        mDialog = Dialog(this, R.style.ThemeMyDialog)
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        mDialog.setContentView(R.layout.text_dialog)
        mDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        navText1 = mDialog.findViewById(R.id.nav_text)
        txt_main = mDialog.findViewById(R.id.txt_main)
        mRadioGroup = mDialog.findViewById(R.id.rg)

        imgtext = mDialog.findViewById(R.id.text)
        // The text tab starts highlighted. The text-size and alignment handlers set their own
        // hover icon and reset the other icons.
        imgtext.setImageResource(R.drawable.btn_add_text_hover)
        btnTextDone = mDialog.findViewById(R.id.btn_text_done)
        btnAlignmentDone = mDialog.findViewById(R.id.btn_alignment_done)
        btnPatternDone = mDialog.findViewById(R.id.btn_pattern_done)
        btnFontStyleDone = mDialog.findViewById(R.id.btn_fontstyle_done)
        btnAddTextDone = mDialog.findViewById(R.id.btn_addtext_done)
        btnColorDone = mDialog.findViewById(R.id.btn_color_done)
        relAllDrawText = mDialog.findViewById(R.id.relAllDrawText)
        llEditText = mDialog.findViewById(R.id.llEditText)
        relTextSize = mDialog.findViewById(R.id.relTextSize)
        relconAlign = mDialog.findViewById(R.id.relconAlign)
        relPattern = mDialog.findViewById(R.id.relPattern)
        relFontStyle = mDialog.findViewById(R.id.relFontStyle)
        relAddText = mDialog.findViewById(R.id.relAddText)
        relTextColor = mDialog.findViewById(R.id.relTextColor)
        linAddText = mDialog.findViewById(R.id.lin_add_text)
        linText = mDialog.findViewById(R.id.lin_text)
        linTextSize = mDialog.findViewById(R.id.lin_textSize)
        linColor = mDialog.findViewById(R.id.lin_color)
        linPattern = mDialog.findViewById(R.id.lin_pattern)
        linStyle = mDialog.findViewById(R.id.lin_style)
        linAlignment = mDialog.findViewById(R.id.lin_alignment)
        linBack = mDialog.findViewById(R.id.lin_back)
        btnSave = mDialog.findViewById(R.id.main_img_save)
        seekTextSize = mDialog.findViewById(R.id.sekTextSize)
        imgcolor = mDialog.findViewById(R.id.color)
        imgstyle = mDialog.findViewById(R.id.style)
        imgPattern = mDialog.findViewById(R.id.pattern)
        imgAlign = mDialog.findViewById(R.id.imgAlignment)
        imgTextSize = mDialog.findViewById(R.id.textSize)
        rvPattern = mDialog.findViewById(R.id.grid_pattern)
        rvFontStyle = mDialog.findViewById(R.id.grid_fontstyle)
        rvColors = mDialog.findViewById(R.id.grid_color)
        editAddText = mDialog.findViewById(R.id.edt_text)

        linBack.setOnClickListener {
            // Closes the dialog without making a sticker.
            mDialog.dismiss()
        }
        linText.setOnClickListener{
            llEditText.visibility = View.VISIBLE
            imgtext.setImageResource(R.drawable.btn_add_text_hover)
            imgcolor.setImageResource(R.drawable.btn_color)
            imgTextSize.setImageResource(R.drawable.btn_text_size)
            imgPattern.setImageResource(R.drawable.btn_pattern)
            imgstyle.setImageResource(R.drawable.btn_style)
            imgAlign.setImageResource(R.drawable.btn_alignment)

            relconAlign.visibility = View.GONE
            relTextSize.visibility = View.GONE
            relPattern.visibility = View.GONE
            relFontStyle.visibility = View.GONE
        }
        // Touches on the preview text go through a GestureDetector built with
        // DoubleTapGestureListener.
        txt_main.setOnTouchListener(GestureTouchListener(GestureDetector(DoubleTapGestureListener())))
        btnTextDone.setOnClickListener {
            relTextSize.visibility = View.GONE
        }
        btnAlignmentDone.setOnClickListener {
            relconAlign.visibility = View.GONE
           }
        btnPatternDone.setOnClickListener {
            relPattern.visibility = View.GONE
        }
        btnFontStyleDone.setOnClickListener {
            relFontStyle.visibility = View.GONE
        }
        btnColorDone.setOnClickListener {
            relTextColor.visibility = View.GONE
        }
        btnAddTextDone.setOnClickListener {
            // closeInput posts CloseInputRunnable on the button with a 100 ms delay.
            closeInput(btnTextDone)
             relAllDrawText.visibility = View.VISIBLE
            llEditText.visibility = View.GONE
            btnSave.visibility = View.VISIBLE

            // Text equal to the placeholder "add text first" is refused with a toast. Anything
            // else, an empty string included, becomes the preview text with the shadow set from
            // radious, dx and dy.
            if (editAddText.text.toString() == "add text first") {
                Toast.makeText(this@ActivityImageEditor, "add text first", Toast.LENGTH_SHORT)
                    .show()
            } else {
                text = editAddText.text.toString()
                addTextView(text, radious, dx, dy)
            }

        }
        // The colour, font and pattern tabs are handled by separate listener classes that each
        // receive this activity.
        linColor.setOnClickListener(ColorButtonClickListener(this))
        linStyle.setOnClickListener(FontButtonClickListener(this))
        linPattern.setOnClickListener(PatternButtonClickListener(this))
        linTextSize.setOnClickListener {
            // The text-size and alignment tabs each toggle their own panel and hide the other four
            // panels.
            if (relTextSize.visibility == View.GONE) {
                relTextSize.visibility = View.VISIBLE
            } else {
                relTextSize.visibility = View.GONE
            }
            imgtext.setImageResource(R.drawable.btn_add_text)
            imgcolor.setImageResource(R.drawable.btn_color)
            imgTextSize.setImageResource(R.drawable.btn_text_size_hover)
            imgPattern.setImageResource(R.drawable.btn_pattern)
            imgstyle.setImageResource(R.drawable.btn_style)
            imgAlign.setImageResource(R.drawable.btn_alignment)

            relconAlign.visibility = View.GONE
            relPattern.visibility = View.GONE
            relFontStyle.visibility = View.GONE
            relTextColor.visibility = View.GONE
        }
        linAlignment.setOnClickListener {
            if (relconAlign.visibility == View.GONE) {
                relconAlign.visibility = View.VISIBLE
            } else {
                relconAlign.visibility = View.GONE
            }
            imgtext.setImageResource(R.drawable.btn_add_text)
            imgcolor.setImageResource(R.drawable.btn_color)
            imgTextSize.setImageResource(R.drawable.btn_text_size)
            imgPattern.setImageResource(R.drawable.btn_pattern)
            imgstyle.setImageResource(R.drawable.btn_style)
            imgAlign.setImageResource(R.drawable.btn_alignment_hover)

            relTextSize.visibility = View.GONE
            relPattern.visibility = View.GONE
            relFontStyle.visibility = View.GONE
            relTextColor.visibility = View.GONE
        }
        mRadioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
                if (checkedId == R.id.rb_none) {
                    // rb_none clears the mask filter and keeps the view on a software layer.
                    txt_main.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    txt_main.paint.setMaskFilter(null)
                }
                if (checkedId == R.id.rb_inner) {
                    applyBlurMaskFilter(txt_main, BlurMaskFilter.Blur.INNER)
                }
                if (checkedId == R.id.rb_normal) {
                    applyBlurMaskFilter(txt_main, BlurMaskFilter.Blur.NORMAL)
                }
                if (checkedId == R.id.rb_outer) {
                    applyBlurMaskFilter(txt_main, BlurMaskFilter.Blur.OUTER)
                }
                if (checkedId == R.id.rb_solid) {
                    applyBlurMaskFilter(txt_main, BlurMaskFilter.Blur.SOLID)
                }
            }
        })


        // Progress p gives a text size of p + 30 in sp, so the starting value 10 means 40.
        seekTextSize.progress = 10
        seekTextSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                textSize = progress + 30
                txt_main.textSize = textSize.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The cache has to be enabled before btnSave reads drawingCache.
        txt_main.isDrawingCacheEnabled = true
        btnSave.setOnClickListener {
            // An empty or blank preview blocks sticker creation. Otherwise the preview, if it draws
            // any pixel, is turned into a bitmap sticker and the dialog closes.
            if (txt_main.text.isBlank()) {
                Toast.makeText(
                    this@ActivityImageEditor,
                    "add text first to continue",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // The cached text image goes into an ImageView that is never added to a layout, so
                // loadBitmapFromView measures it, lays it out and draws it itself.
                val cacheImageView = ImageView(applicationContext)
                txt_main.buildDrawingCache()
                cacheImageView.setImageBitmap(txt_main.drawingCache)
                cacheImageView.visibility = View.GONE

                Paz_Love_Global.txtBitmap = loadBitmapFromView(cacheImageView)
                // If nothing was drawn, the crop returns null and no sticker is added, but the
                // dialog is still dismissed. Paz_Love_Global.txtBitmap keeps the latest text
                // bitmap in a shared field.
                Paz_Love_Global.txtBitmap = cropBitmapTransparency(Paz_Love_Global.txtBitmap!!)
                Paz_Love_Global.txtBitmap?.let { addTextStickerView(it) }
                mDialog.dismiss()
            }
        }

        mDialog.show()
        // The key listener is set after show. It closes the dialog only on a back-key release that
        // was not cancelled, and returns false for every other key so normal handling continues.
        mDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP && !event.isCanceled) {
                        mDialog.dismiss()
                        return true
                    }
                }
                return false
            }
        })


    }

    // No text has been added yet: the text tools would style the placeholder instead.
    fun askForTextFirst(): Boolean {
        // txt_main is bound only in setAddText, so calling this before the first text dialog
        // throws UninitializedPropertyAccessException.
        if (!txt_main.text.isBlank()) return false
        Toast.makeText(this, "add text first", Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * Moves the view from one view-height below its place up to its place, and fillAfter keeps it
     * at the end position. A view that has not been laid out has height 0 and does not move.
     */
    fun slideUp(view: View, duration: Int = 500) {
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0f, 0f, view.height.toFloat(), 0f
        )

        animate.duration = duration.toLong()
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    /**
     * The reverse of slideUp: the view ends one view-height lower and stays VISIBLE there, because
     * visibility is never set to GONE.
     */
    fun slideDown(view: View, duration: Int = 500) {
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0f, 0f, 0f, view.height.toFloat()
        )

        animate.duration = duration.toLong()
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    // Shifts the red, green and blue channels by the same offset.
    private fun setBrightness(view: ImageView, f: Int) {
        // f − 255 is the offset added to each colour channel: f = 355 adds 100 to red, green and
        // blue, and f = 100 subtracts 155. Alpha's offset at index 19 stays 0.
        val f2 = (f - 255).toFloat()
        mainMatrix[4] = f2
        mainMatrix[9] = f2
        mainMatrix[14] = f2
        // The shared array is changed in place and wrapped in a new filter each time. That filter
        // replaces any effect filter already on the view.
        view.colorFilter = ColorMatrixColorFilter(mainMatrix)
    }

    private fun setCurrentEdit(stickerView: StickerView) {
        // Turns edit mode off on the previous sticker, so only the newest sticker is left in edit
        // mode.
        mCurrentView?.setInEdit(false)
        mCurrentView = stickerView
        stickerView.setInEdit(true)
    }

    private fun setFocus() {
        mCurrentView?.setInEdit(false)
    }

    private fun createEffectsAdapter() {
        // Must run before EffectPreviewsTask executes, because its progress updates notify this
        // adapter.
        galleryImageAdapter = ImageEffectsAdapter(this)
    }


    private fun setSaveImage() {
        // Hides the brightness bar and turns sticker editing off before saveImage captures the
        // frame.
        seekBrightness.visibility = View.GONE
        mCurrentView?.setInEdit(false)
        saveImage()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val activityResult = CropImage.getActivityResult(data)
            // A cancelled crop leaves the current image and path
            // untouched.
            if (resultCode == Activity.RESULT_OK) {
                // The cropper's output path replaces imagePath, so a later crop starts from this
                // one.
                imagePath = activityResult.uri.path
                val decodeFile = BitmapFactory.decodeFile(imagePath)
                // Reset because an earlier image may have set the ratio to 2.
                divisionRatio = 1
                if (decodeFile.width > 3200) {
                    divisionRatio = 2
                } else {
                    if (decodeFile.height > 3200) {
                        divisionRatio = 2
                    }
                }
                bitmap = Bitmap.createScaledBitmap(
                    decodeFile,
                    decodeFile.width / divisionRatio,
                    decodeFile.height / divisionRatio,
                    false
                )
                // Same fitting as in init, except the frame takes the bitmap's size directly
                // rather than the view's measured size, and no new previews are built.
                if (bitmap.width > width && bitmap.height > height) {
                    bitmap = Paz_Love_BitmapCompression.resizeImage(bitmap, width, height)
                    ivSelectedImage.layoutParams.height = bitmap.height
                    ivSelectedImage.layoutParams.width = bitmap.width
                    ivSelectedImage.requestLayout()
                    ivSelectedImage.setImageBitmap(bitmap)
                    ivSelectedImage.post {
                        flMainLayout.layoutParams.height = bitmap.height
                        flMainLayout.layoutParams.width = bitmap.width
                        flMainLayout.requestLayout()
                    }
                }
                // When only one side exceeds the screen, only that side is refitted; width is
                // checked first.
                if (bitmap.width > width) {
                    bitmap = Paz_Love_BitmapCompression.resizeImage(bitmap, width, bitmap.height)
                } else if (bitmap.height > height) {
                    bitmap = Paz_Love_BitmapCompression.resizeImage(bitmap, bitmap.width, height)
                }
                ivSelectedImage.layoutParams.height = bitmap.height
                ivSelectedImage.layoutParams.width = bitmap.width
                ivSelectedImage.requestLayout()
                ivSelectedImage.setImageBitmap(bitmap)
            }
        }
    }

    override fun onBackPressed() {
        // The exit animation is set right after the default back handling. No result is set on
        // this path, so the caller receives RESULT_CANCELED.
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Home goes back without saving. menu_done saves, and the activity finishes only if the
        // file was written.
        if (itemId != android.R.id.home) {
            if (itemId == R.id.menu_done) {
                setSaveImage()
            }
        } else {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Companion fields are shared by every instance of the activity and outlive it. bitmap is
         * the working image set by init and by crops and read by saveImage; viewBitmap and
         * viewCanvas are overwritten by each loadBitmapFromView call.
         */
        lateinit var viewBitmap: Bitmap
        /**
         * Preview bitmaps filled by EffectPreviewsTask.
         */
        var bitmapPreview = mutableListOf<Bitmap>()
        lateinit var bitmap: Bitmap
        lateinit var viewCanvas: Canvas
        /**
         * Maps EXIF rotation tags to degrees. Flips, transposes and missing tags all give 0.
         */
        private fun exifToDegrees(exifOrientation: Int): Int {
            return if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                90
            } else {
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    180
                } else {
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 270 else 0
                }
            }
        }

        fun closeInput(view: View) {
            view.postDelayed(CloseInputRunnable(view), 100)
        }

        /**
         * Draws a view into a new ARGB_8888 bitmap. An unmeasured view is first measured and laid
         * out at the origin; a measured view is laid out again at its current bounds and drawn at
         * its current size.
         */
        fun loadBitmapFromView(view: View): Bitmap {
            if (view.measuredHeight <= 0) {
                view.measure(-2, -2)
                viewBitmap = Bitmap.createBitmap(
                    view.measuredWidth,
                    view.measuredHeight,
                    Bitmap.Config.ARGB_8888
                )
                viewCanvas = Canvas(viewBitmap)
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            } else {
                viewBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                viewCanvas = Canvas(viewBitmap)
                view.layout(view.left, view.top, view.right, view.bottom)
            }
            view.draw(viewCanvas)
            return viewBitmap
        }

        /**
         * Returns a new bitmap with the first bitmap's size and config, with the second bitmap
         * drawn over it, centred. The offsets go negative when the overlay is larger, and the
         * overflow is clipped. Example: a 1000×800 base and a 600×400 overlay put the overlay at
         * (200, 200).
         */
        fun overlayBitmapToCenter(bitmap: Bitmap, bitmap2: Bitmap): Bitmap {
            val width = bitmap.width
            val height = bitmap.height
            val width2 = bitmap2.width
            val height2 = bitmap2.height
            val result = Bitmap.createBitmap(width, height, bitmap.config)
            val canvas = Canvas(result)

            canvas.drawBitmap(bitmap, Matrix(), null)
            canvas.drawBitmap(bitmap2, (0.5 * width - (0.5 * width2)).toFloat(), (0.5 * height - (0.5 * height2)).toFloat(), null)
            return result
        }
    }
}
