/*
 * Lets a view or Compose tree draw through a real Canvas while its text is hidden. Each overridden
 * call forwards in one line. The state calls for size, density, the save stack, the matrix and the
 * clip keep every piece of state in the delegate, so what they return is the delegate's and this
 * canvas's own state stays unused. Shape, path, bitmap and picture calls pass their arguments
 * unchanged. Only the text calls change an argument: they swap the characters through mask and
 * forward the same indices, offsets and positions.
 */
package com.amplitude.android.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Picture
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import com.amplitude.android.sessionreplay.extensions.mask

/**
 * Passes the state and draw calls of views and Compose on to [delegate], with every text replaced by
 * a same-length run of '*'. Calls not passed on reach this bitmap-less canvas and draw nothing.
 */
internal class MaskableCanvas(private val delegate: Canvas) : Canvas() {
    /**
     * Reported from the delegate, so code that sizes its drawing by the canvas sees the target's
     * width and height rather than those of this bitmap-less canvas.
     */
    override fun getWidth(): Int = delegate.width
    override fun getHeight(): Int = delegate.height
    override fun getDensity(): Int = delegate.density
    /**
     * Writes through, so a density set during drawing lands on the target canvas.
     */
    override fun setDensity(density: Int) { delegate.density = density }

    /**
     * Every save and restore acts on the delegate's stack. The counts returned are therefore the
     * delegate's, and a count from save() can be handed back to restoreToCount unchanged.
     */
    override fun save(): Int = delegate.save()
    override fun saveLayer(bounds: RectF?, paint: Paint?): Int = delegate.saveLayer(bounds, paint)
    /**
     * The legacy overloads forward saveFlags as given rather than dropping them.
     */
    @Suppress("DEPRECATION")
    override fun saveLayer(bounds: RectF?, paint: Paint?, saveFlags: Int): Int = delegate.saveLayer(bounds, paint, saveFlags)
    override fun saveLayer(left: Float, top: Float, right: Float, bottom: Float, paint: Paint?): Int =
        delegate.saveLayer(left, top, right, bottom, paint)
    @Suppress("DEPRECATION")
    override fun saveLayer(left: Float, top: Float, right: Float, bottom: Float, paint: Paint?, saveFlags: Int): Int =
        delegate.saveLayer(left, top, right, bottom, paint, saveFlags)
    /**
     * The alpha layer opens on the delegate, so text masked later inside it fades with the rest of
     * the layer.
     */
    override fun saveLayerAlpha(bounds: RectF?, alpha: Int): Int = delegate.saveLayerAlpha(bounds, alpha)
    override fun saveLayerAlpha(left: Float, top: Float, right: Float, bottom: Float, alpha: Int): Int =
        delegate.saveLayerAlpha(left, top, right, bottom, alpha)
    /**
     * Pops whatever save or layer the calls above pushed onto the delegate; an unmatched restore
     * follows the delegate's own rules.
     */
    override fun restore() = delegate.restore()
    override fun getSaveCount(): Int = delegate.saveCount
    override fun restoreToCount(saveCount: Int) = delegate.restoreToCount(saveCount)

    /**
     * Transforms change the delegate's matrix, so every later forwarded draw, masked text
     * included, lands at the transformed position.
     */
    override fun translate(dx: Float, dy: Float) = delegate.translate(dx, dy)
    override fun scale(sx: Float, sy: Float) = delegate.scale(sx, sy)
    override fun rotate(degrees: Float) = delegate.rotate(degrees)
    override fun skew(sx: Float, sy: Float) = delegate.skew(sx, sy)
    override fun concat(matrix: Matrix?) = delegate.concat(matrix)
    @Suppress("DEPRECATION")
    override fun setMatrix(matrix: Matrix?) = delegate.setMatrix(matrix)
    @Suppress("DEPRECATION")
    override fun getMatrix(ctm: Matrix) = delegate.getMatrix(ctm)

    /**
     * Each clip narrows the delegate's clip and returns its answer, true while the resulting clip
     * is non-empty.
     */
    override fun clipRect(rect: RectF) = delegate.clipRect(rect)
    override fun clipRect(rect: Rect) = delegate.clipRect(rect)
    override fun clipRect(left: Float, top: Float, right: Float, bottom: Float) = delegate.clipRect(left, top, right, bottom)
    override fun clipRect(left: Int, top: Int, right: Int, bottom: Int) = delegate.clipRect(left, top, right, bottom)
    @Suppress("DEPRECATION")
    override fun clipRect(left: Float, top: Float, right: Float, bottom: Float, op: Region.Op) =
        delegate.clipRect(left, top, right, bottom, op)
    override fun clipOutRect(left: Float, top: Float, right: Float, bottom: Float) = delegate.clipOutRect(left, top, right, bottom)
    override fun clipOutRect(rect: RectF) = delegate.clipOutRect(rect)
    override fun clipOutRect(rect: Rect) = delegate.clipOutRect(rect)
    override fun clipPath(path: Path) = delegate.clipPath(path)
    @Suppress("DEPRECATION")
    override fun clipPath(path: Path, op: Region.Op) = delegate.clipPath(path, op)
    override fun clipOutPath(path: Path) = delegate.clipOutPath(path)
    /**
     * Answered from the delegate's matrix and clip, so callers that skip drawing off-clip content
     * decide against the real target.
     */
    override fun quickReject(rect: RectF) = delegate.quickReject(rect)
    override fun quickReject(path: Path) = delegate.quickReject(path)
    override fun quickReject(left: Float, top: Float, right: Float, bottom: Float) = delegate.quickReject(left, top, right, bottom)
    /**
     * Fills bounds with the delegate's clip and returns false when that clip is empty.
     */
    override fun getClipBounds(bounds: Rect) = delegate.getClipBounds(bounds)

    /**
     * Color, shape, line, point and path calls carry no text and are forwarded untouched.
     */
    override fun drawColor(color: Int) = delegate.drawColor(color)
    override fun drawColor(color: Int, mode: PorterDuff.Mode) = delegate.drawColor(color, mode)
    override fun drawARGB(a: Int, r: Int, g: Int, b: Int) = delegate.drawARGB(a, r, g, b)
    override fun drawPaint(paint: Paint) = delegate.drawPaint(paint)
    override fun drawRect(rect: RectF, paint: Paint) = delegate.drawRect(rect, paint)
    override fun drawRect(r: Rect, paint: Paint) = delegate.drawRect(r, paint)
    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) =
        delegate.drawRect(left, top, right, bottom, paint)
    override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) = delegate.drawRoundRect(rect, rx, ry, paint)
    override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) =
        delegate.drawRoundRect(left, top, right, bottom, rx, ry, paint)
    override fun drawOval(oval: RectF, paint: Paint) = delegate.drawOval(oval, paint)
    override fun drawOval(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) =
        delegate.drawOval(left, top, right, bottom, paint)
    override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) = delegate.drawCircle(cx, cy, radius, paint)
    override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) =
        delegate.drawArc(oval, startAngle, sweepAngle, useCenter, paint)
    override fun drawArc(
        left: Float, top: Float, right: Float, bottom: Float,
        startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint,
    ) = delegate.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint)
    override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) =
        delegate.drawLine(startX, startY, stopX, stopY, paint)
    override fun drawLines(pts: FloatArray, offset: Int, count: Int, paint: Paint) = delegate.drawLines(pts, offset, count, paint)
    override fun drawLines(pts: FloatArray, paint: Paint) = delegate.drawLines(pts, paint)
    override fun drawPoint(x: Float, y: Float, paint: Paint) = delegate.drawPoint(x, y, paint)
    override fun drawPoints(pts: FloatArray?, offset: Int, count: Int, paint: Paint) = delegate.drawPoints(pts, offset, count, paint)
    override fun drawPoints(pts: FloatArray, paint: Paint) = delegate.drawPoints(pts, paint)
    override fun drawPath(path: Path, paint: Paint) = delegate.drawPath(path, paint)
    /**
     * Bitmaps are drawn as they are; only characters passed to the text calls are masked.
     */
    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) = delegate.drawBitmap(bitmap, left, top, paint)
    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) = delegate.drawBitmap(bitmap, src, dst, paint)
    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) = delegate.drawBitmap(bitmap, src, dst, paint)
    override fun drawBitmap(bitmap: Bitmap, matrix: Matrix, paint: Paint?) = delegate.drawBitmap(bitmap, matrix, paint)
    override fun drawBitmapMesh(
        bitmap: Bitmap, meshWidth: Int, meshHeight: Int, verts: FloatArray, vertOffset: Int,
        colors: IntArray?, colorOffset: Int, paint: Paint?,
    ) = delegate.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint)
    override fun drawVertices(
        mode: VertexMode, vertexCount: Int, verts: FloatArray, vertOffset: Int, texs: FloatArray?, texOffset: Int,
        colors: IntArray?, colorOffset: Int, indices: ShortArray?, indexOffset: Int, indexCount: Int, paint: Paint,
    ) = delegate.drawVertices(mode, vertexCount, verts, vertOffset, texs, texOffset, colors, colorOffset, indices, indexOffset, indexCount, paint)
    override fun drawPicture(picture: Picture) = delegate.drawPicture(picture)
    override fun drawPicture(picture: Picture, dst: RectF) = delegate.drawPicture(picture, dst)
    override fun drawPicture(picture: Picture, dst: Rect) = delegate.drawPicture(picture, dst)

    /**
     * index and count are passed unchanged and still select the same range, because the masked
     * array has the original's length. For example, index 1 and count 2 on "abc" draw positions 1
     * and 2 of "***".
     */
    override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) =
        delegate.drawText(text.mask(), index, count, x, y, paint)
    /**
     * The whole string is masked, so "pass" is drawn as "****" at the same x and y.
     */
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) = delegate.drawText(text.mask(), x, y, paint)
    /**
     * start and end index the masked string, which covers the same span of characters as the
     * original.
     */
    override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) =
        delegate.drawText(text.mask(), start, end, x, y, paint)
    override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) =
        delegate.drawText(text.mask(), start, end, x, y, paint)
    /**
     * The context range around the run is masked too, so any shaping done by the delegate sees
     * only stars; isRtl still sets the run's direction.
     */
    override fun drawTextRun(
        text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int,
        x: Float, y: Float, isRtl: Boolean, paint: Paint,
    ) = delegate.drawTextRun(text.mask(), index, count, contextIndex, contextCount, x, y, isRtl, paint)
    override fun drawTextRun(
        text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int,
        x: Float, y: Float, isRtl: Boolean, paint: Paint,
    ) = delegate.drawTextRun(text.mask(), start, end, contextStart, contextEnd, x, y, isRtl, paint)
    /**
     * Text along a path is masked the same way, and the path and both offsets are kept.
     */
    override fun drawTextOnPath(text: CharArray, index: Int, count: Int, path: Path, hOffset: Float, vOffset: Float, paint: Paint) =
        delegate.drawTextOnPath(text.mask(), index, count, path, hOffset, vOffset, paint)
    override fun drawTextOnPath(text: String, path: Path, hOffset: Float, vOffset: Float, paint: Paint) =
        delegate.drawTextOnPath(text.mask(), path, hOffset, vOffset, paint)
    @Suppress("DEPRECATION")
    override fun drawPosText(text: CharArray, index: Int, count: Int, pos: FloatArray, paint: Paint) =
        delegate.drawPosText(text.mask(), index, count, pos, paint)
    @Suppress("DEPRECATION")
    override fun drawPosText(text: String, pos: FloatArray, paint: Paint) = delegate.drawPosText(text.mask(), pos, paint)
}
