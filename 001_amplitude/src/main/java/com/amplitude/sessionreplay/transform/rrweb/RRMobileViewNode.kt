/*
 * Models one captured Android view as an rrweb element node, holding its position, size,
 * transform, styling, masking and accessibility data. Nodes form a tree: addChildNode records the
 * parent's id on the child and links the previous last sibling to it through nextId. equalsExpect
 * compares two nodes while ignoring tree links and transient data. populateBase64 serializes the
 * transient bitmap rendering into bitmapBase64.
 */
package com.amplitude.sessionreplay.transform.rrweb

import android.graphics.Matrix
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.TransientProps
import com.amplitude.android.internal.caching.ViewCache
import com.amplitude.sessionreplay.transform.util.RectOptions

internal data class RRMobileViewNode(
    var mobileId: Int,
    var viewClassName: String,
    var resourceName: String? = null,
    var handler: String? = null,
    var isBlocked: Boolean = false,
    val tagName: String = "div",
    val x: Int,
    val y: Int,
    val z: Float = 0f, // zindex
    val width: Int,
    val height: Int,
    var scrollX: Int = 0,
    var scrollY: Int = 0,
    var matrix: Matrix? = null, // view transform
    var inset: RectOptions? = null,
    var cornerRadii: RectOptions? = null,
    var backgroundColor: Int? = null,
    var role: String? = null,
    var accessibilityKey: String? = null,
    val maskMode: String? = null,
    var parentId: Int? = null,
    var nextId: Int? = null,
    var childNodes: MutableList<RRMobileViewNode> = mutableListOf(),
    var clipChildren: Boolean = false,
    var zoom: Float? = null,
    val alpha: Float = 1f,
    val contentAlpha: Float = 1f,
    @Transient var bitmapBase64: String? = null,
    @Transient
    val transientProps: TransientProps = TransientProps(),
) : RRNode(mobileId, RRNodeType.Element.rawValue) {
    /**
     * The inset getters shrink the box by the inset on each side. For example, x=10, width=100 and
     * an inset with left 5 and right 3 give insetLeft 15 and insetWidth 92. With a null inset the
     * raw values are returned.
     */
    val insetLeft: Int
        get() = inset?.let { x + it.left } ?: x

    val insetTop: Int
        get() = inset?.let { y + it.top } ?: y

    val insetWidth: Int
        get() = inset?.let { width - (it.left + it.right) } ?: width

    val insetHeight: Int
        get() = inset?.let { height - (it.top + it.bottom) } ?: height

    fun addChildNode(node: RRMobileViewNode) {
        node.parentId = this.id
        // This link must be set before add. After add, lastOrNull would return the new node
        // itself, and the former last sibling would never get its nextId.
        childNodes.lastOrNull()?.nextId = node.id
        childNodes.add(node)
    }

    override fun toString(): String {
        return "[$viewClassName $resourceName] [xy=$x,$y] [wh=${width}x$height]"
    }

    // copy without the attributes that don't matter for rrweb (nextId, childNodes, transientProps)
    private fun copyForMobile(): RRMobileViewNode {
        // Only nextId, childNodes and transientProps get fresh values here, so data-class equality
        // skips the tree links and transient state. The other arguments restate the current
        // values.
        return this.copy(
            mobileId = this.mobileId,
            viewClassName = this.viewClassName,
            resourceName = resourceName,
            handler = this.handler,
            isBlocked = this.isBlocked,
            tagName = this.tagName,
            x = this.x,
            y = this.y,
            z = this.z,
            width = this.width,
            height = this.height,
            scrollX = this.scrollX,
            scrollY = this.scrollY,
            matrix = this.matrix,
            inset = this.inset,
            cornerRadii = this.cornerRadii,
            backgroundColor = this.backgroundColor,
            role = this.role,
            accessibilityKey = this.accessibilityKey,
            maskMode = this.maskMode,
            parentId = this.parentId,
            nextId = null,
            childNodes = mutableListOf(),
            clipChildren = this.clipChildren,
            zoom = this.zoom,
            alpha = this.alpha,
            contentAlpha = this.contentAlpha,
            bitmapBase64 = this.bitmapBase64,
            transientProps = TransientProps(),
        )
    }

    /* compare 2 MobileRRNode based on rrweb attributes.
     * returns true if they are equal
     * TransientProps, childNodes and nextId are ignored
     */
    internal fun equalsExpect(other: RRMobileViewNode): Boolean {
        // Each call allocates two copies, one per node, before comparing.
        return this.copyForMobile() == other.copyForMobile()
    }

    fun populateBase64(viewCache: ViewCache, logger: SessionReplayLogger) {
        // When transientProps has no bitmapRendering, this sets bitmapBase64 to null and
        // overwrites any earlier value.
        bitmapBase64 = transientProps.bitmapRendering?.getBase64(viewCache, logger)
    }
}
