/*
 * Captures one View's appearance when constructed and later turns it into a Base64 string for
 * session replay. The constructor picks a downscale factor and classifies the view. It then either
 * records a Picture or starts an asynchronous PixelCopy into a pooled bitmap. Groups record only
 * their background, other views draw fully, and masked views go through MaskableCanvas; PixelCopy
 * is used for TextureView and SurfaceView. getBase64 encodes that capture once, caches the string
 * and releases the bitmap and picture. isRenderingStale decides when a new capture is due, using
 * the recorded type, the snapshot time and, for groups, the measured recording time.
 */
package com.amplitude.android.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Picture
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.RequiresApi

import com.amplitude.android.internal.caching.BitmapPool
import com.amplitude.android.internal.caching.ViewCache
import com.amplitude.android.sessionreplay.extensions.base64

import kotlin.math.max
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

internal class AndroidViewBitmapRendering(
    view: View,
    logger: SessionReplayLogger,
    bitmapPool: BitmapPool,
    val masked: Boolean,
    val snapshotTime: Long = System.currentTimeMillis(),
) : BitmapRendering {
    /**
     * Unscaled view size reported to callers; scaledWidth and scaledHeight below give the real
     * pixel size of the captured image.
     */
    override val width: Int = view.width
    override val height: Int = view.height

    private val bitmapScaleFactor: Float = getBitmapScaleFactor(view)
    /**
     * Truncates toward zero. A 1080×1920 ViewGroup at 0.25 gives 270×480, but a view 3 px wide at
     * 0.25 gives 0 and is never captured.
     */
    private val scaledWidth: Int = (view.width * bitmapScaleFactor).toInt()
    private val scaledHeight: Int = (view.height * bitmapScaleFactor).toInt()

    /**
     * Stays at one second unless a ViewGroup background is recorded, which replaces it with a
     * value derived from the recording time.
     */
    private var viewGroupRenderAdaptiveTimeout: Long = 1.seconds.inWholeMilliseconds
    private var viewType: ViewType? = null
    private var picture: Picture? = null
    private var bitmap: Bitmap? = null
    /**
     * Cached encoding; once set, getBase64 returns it without drawing again.
     */
    private var base64: String? = null

    init {
        // A zero-sized capture is skipped and leaves viewType null, so isRenderingStale reports
        // false and getBase64 returns null.
        if (scaledWidth > 0 && scaledHeight > 0) {
            processView(view, bitmapPool, logger)
        }
    }

    private fun processView(
        view: View,
        bitmapPool: BitmapPool,
        logger: SessionReplayLogger,
    ) {
        // ViewGroup is checked before masked, so groups are recorded the same way whether masked
        // or not.
        when (view) {
            is ViewGroup -> {
                viewType = ViewType.VIEW_GROUP
                handleViewGroup(view)
            }
            else -> {
                if (masked) {
                    viewType = ViewType.BASIC_VIEW
                    handleMaskedElement(view)
                } else {
                    when (view) {
                        is TextureView -> {
                            viewType = ViewType.TEXTURE_VIEW
                            // Below API 24 the type is still recorded, but nothing is captured, so
                            // getBase64 yields null.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                handleTextureView(view, bitmapPool, logger)
                            }
                        }
                        is SurfaceView -> {
                            viewType = ViewType.SURFACE_VIEW
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                handleSurfaceView(view, bitmapPool, logger)
                            }
                        }
                        else -> {
                            viewType = ViewType.BASIC_VIEW
                            handleUnmaskedElement(view)
                        }
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun handleTextureView(
        view: TextureView,
        bitmapPool: BitmapPool,
        logger: SessionReplayLogger,
    ) {
        if (scaledWidth > 0 && scaledHeight > 0) {
            val textureSurface = Surface(view.surfaceTexture)
            val textureBitmap = bitmapPool.getBitmap(scaledWidth, scaledHeight)
            val handlerThread = HandlerThread("AmpTextureScreenshot")
            handlerThread.start()
            val handler = Handler(handlerThread.looper)
            // The bitmap is stored before the asynchronous copy has filled it. The listener,
            // running on the dedicated thread, releases the Surface and stops that thread.
            bitmap = textureBitmap
            PixelCopy.request(
                textureSurface,
                textureBitmap,
                PixelCopy.OnPixelCopyFinishedListener { copyResult ->
                    textureSurface.release()
                    if (copyResult == PixelCopy.SUCCESS) {
                        logger.debug("Successfully copied texture view to bitmap")
                    } else {
                        logger.error("Failed to copy texture view to bitmap: $copyResult")
                    }
                    handlerThread.quitSafely()
                },
                handler,
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun handleSurfaceView(
        view: SurfaceView,
        bitmapPool: BitmapPool,
        logger: SessionReplayLogger,
    ) {
        if (scaledWidth > 0 && scaledHeight > 0) {
            val surfaceBitmap = bitmapPool.getBitmap(scaledWidth, scaledHeight)
            val handlerThread = HandlerThread("AmpSurfaceScreenshot")
            handlerThread.start()
            val handler = Handler(handlerThread.looper)
            bitmap = surfaceBitmap
            try {
                PixelCopy.request(
                    view,
                    surfaceBitmap,
                    PixelCopy.OnPixelCopyFinishedListener { copyResult ->
                        if (copyResult == PixelCopy.SUCCESS) {
                            logger.debug("Successfully copied surface view to bitmap")
                        } else {
                            logger.error { "Failed to copy surface view to bitmap: $copyResult" }
                        }
                        handlerThread.quitSafely()
                    },
                    handler,
                )
            } catch (e: IllegalArgumentException) {
                // An invalid surface throws before any callback can run, so the thread quits here.
                handlerThread.quitSafely()
                throw e
            }
        }
    }

    private fun handleViewGroup(view: ViewGroup) {
        // Only the background drawable is recorded, not the children. With no background, picture
        // stays null and getBase64 returns null.
        val bgDrawable = view.background ?: return // skip if no background

        val startMark = TimeSource.Monotonic.markNow()

        picture =
            Picture().also {
                // The recording area is already scaled, and the canvas scale shrinks the full-size
                // drawing to fit it.
                val canvas = it.beginRecording(scaledWidth, scaledHeight)
                canvas.scale(bitmapScaleFactor, bitmapScaleFactor)
                bgDrawable.draw(canvas)
                it.endRecording()
            }

        val renderTime = startMark.elapsedNow().inWholeMilliseconds

        // The timeout is the recording time in milliseconds multiplied by a thousand, with a floor
        // of one second. For example, 3 ms gives 3000 ms and 0 ms gives 1000 ms.
        viewGroupRenderAdaptiveTimeout = (renderTime * 1_000).coerceIn(1.seconds.inWholeMilliseconds, max(renderTime, 1.seconds.inWholeMilliseconds) * 1_000)
    }

    private fun handleMaskedElement(view: View) {
        picture =
            Picture().also {
                // The bounds use the unscaled size, but the scaled canvas keeps the drawing inside
                // the scaledWidth × scaledHeight area that getBase64 rasterizes.
                val recordedCanvas = it.beginRecording(width, height)
                val maskableCanvas = MaskableCanvas(recordedCanvas)
                maskableCanvas.scale(bitmapScaleFactor, bitmapScaleFactor)
                view.draw(maskableCanvas)
                it.endRecording()
            }
    }

    private fun handleUnmaskedElement(view: View) {
        picture =
            Picture().also {
                val canvas = it.beginRecording(width, height)
                canvas.scale(bitmapScaleFactor, bitmapScaleFactor)
                view.draw(canvas)
                it.endRecording()
            }
    }

    private fun getBitmapScaleFactor(view: View): Float {
        // Groups, images and surface-backed views keep a quarter of each dimension; other views
        // keep half.
        return when (view) {
            is ViewGroup, is ImageView, is TextureView, is SurfaceView -> 0.25f
            else -> 0.5f
        }
    }

    override fun getBase64(viewCache: ViewCache, logger: SessionReplayLogger): String? {
        try {
            // Encoding runs at most once. Because the finally block clears bitmap and picture, a
            // failed first attempt leaves every later call returning null.
            if (base64 == null && (bitmap != null || picture != null)) {
                // a bitmap already filled by PixelCopy is encoded as is
                base64 = bitmap?.base64()
                if (bitmap == null) {
                    val canvasBitmap = viewCache.getBitmap(scaledWidth, scaledHeight)
                    val canvas = Canvas(canvasBitmap)
                    picture?.draw(canvas)
                    base64 = canvasBitmap.base64()
                    // Clearing to transparent before the release lets the cache hand this bitmap
                    // out again blank.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                    bitmap = canvasBitmap
                }
            }
        } catch (e: Throwable) {
            logger.error(e) { "Error getting base64 for bitmap rendering" }
        } finally {
            // On success or failure alike, the bitmap goes back to viewCache and the picture is
            // dropped.
            bitmap?.let { viewCache.releaseBitmap(it) }
            bitmap = null
            picture = null
        }

        return base64
    }

    fun isRenderingStale(isDirty: Boolean): Boolean {
        return when (viewType) {
            // A group becomes stale only when it is dirty and older than its adaptive timeout.
            // With a 2000 ms timeout, a dirty group 1500 ms after its snapshot is still reused.
            ViewType.VIEW_GROUP -> {
                isDirty && System.currentTimeMillis() - snapshotTime > viewGroupRenderAdaptiveTimeout
            }
            ViewType.BASIC_VIEW -> {
                // Any invalidation of a plain view makes its capture stale.
                isDirty
            }
            ViewType.TEXTURE_VIEW, ViewType.SURFACE_VIEW -> {
                // Surface-backed views ignore isDirty and count as stale once the capture is more
                // than a second old.
                System.currentTimeMillis() - snapshotTime > 1.seconds.inWholeMilliseconds
            }
            else -> false
        }
    }

    enum class ViewType {
        VIEW_GROUP,
        TEXTURE_VIEW,
        SURFACE_VIEW,
        BASIC_VIEW,
    }
}
