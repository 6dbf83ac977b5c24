/*
 * Converts a tree of mobile view nodes into rrweb-style element nodes that carry inline CSS.
 * toRRWebNode recurses depth-first, and for each node getAttributes builds a style string and an
 * attribute map. Along the way it adds every bitmap to the caller's imageContent list under a
 * "bg-<hash>" class name. imageCSSRule turns such an entry into the matching CSS class rule, and
 * htmlWrapper places a body subtree and a CSS string into an html/head/style/body skeleton.
 */
package com.amplitude.sessionreplay.transform

import com.amplitude.android.internal.caching.NodeIdentityProvider
import com.amplitude.sessionreplay.transform.rrweb.RRElementNode
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode
import com.amplitude.sessionreplay.transform.rrweb.RRNode
import com.amplitude.sessionreplay.transform.rrweb.RRTextNode
import com.amplitude.sessionreplay.transform.util.StringUtil
import com.amplitude.sessionreplay.transform.util.toRGBHexColor

internal class Transform {
    /**
     * The style and body elements take their ids from RRElementNode, so they keep the same ids
     * across calls. The text, head and html nodes each draw a fresh id from NodeIdentityProvider,
     * in that order.
     */
    fun htmlWrapper(bodyNode: RRNode, css: String): RRElementNode {
        val cssContent = RRTextNode(
            id = NodeIdentityProvider.getNextIdentifier(),
            textContent = css,
            isStyle = true
        )
        val styleNode = RRElementNode(
            id = RRElementNode.currentStyleNodeId,
            tagName = "style",
            childNodes = listOf(cssContent)
        )
        val head = RRElementNode(id = NodeIdentityProvider.getNextIdentifier(), tagName = "head", childNodes = listOf(styleNode))
        val body = RRElementNode(id = RRElementNode.currentBodyId, tagName = "body", childNodes = listOf(bodyNode))
        return RRElementNode(
            id = NodeIdentityProvider.getNextIdentifier(),
            tagName = "html",
            childNodes = listOf(head, body)
        )
    }

    /**
     * Children are mapped before their parent's attributes, so descendant images are added to
     * imageContent first. The caller's list collects images for the whole subtree.
     */
    fun toRRWebNode(mobileNode: RRMobileViewNode, imageContent: MutableList<ImageContent>): RRNode {
        val mappedNodes = mutableListOf<RRNode>()
        // A leaf node gets an empty child list.
        if (mobileNode.childNodes.isNotEmpty()) {
            for (child in mobileNode.childNodes) {
                mappedNodes.add(toRRWebNode(child, imageContent))
            }
        }

        return RRElementNode(
            id = mobileNode.id,
            tagName = mobileNode.tagName,
            attributes = getAttributes(mobileNode, imageContent),
            childNodes = mappedNodes
        )
    }

    internal fun getAttributes(mobileNode: RRMobileViewNode, imageContent: MutableList<ImageContent>): Map<String, Any?> {
        val classes = mutableListOf<String>()
        // Null entries, such as a missing background colour, stay in the map and are skipped later
        // by stylesToString.
        val layoutContentPropPairs: MutableMap<String, Any?> = mutableMapOf(
            "background-color" to mobileNode.backgroundColor?.toRGBHexColor(),
            "opacity" to mobileNode.alpha
        )
        var isScrollingActive = false
        // The offset is written with no unit. For example, scrollX=0 and scrollY=120 give
        // margin-top "-120" and margin-left "0".
        if (mobileNode.scrollX != 0 || mobileNode.scrollY != 0) {
            // Negative numbers so it is the offset, not scroll position
            layoutContentPropPairs["margin-top"] = (-mobileNode.scrollY).toString()
            layoutContentPropPairs["margin-left"] = (-mobileNode.scrollX).toString()
            isScrollingActive = true
        }
        if (mobileNode.zoom != null) {
            layoutContentPropPairs["zoom"] = mobileNode.zoom.toString()
        }
        if (mobileNode.clipChildren) {
            // The content is shifted by the scroll offset, so the clip rectangle starts there. For
            // example, scrollY=120 with a 300x500 view gives xywh(0px 120px 300px 500px).
            if (isScrollingActive) {
                // Clip to the visible scrolled area
                layoutContentPropPairs["clip-path"] =
                    "xywh(${mobileNode.scrollX}px ${mobileNode.scrollY}px ${mobileNode.width}px ${mobileNode.height}px)"
            } else {
                layoutContentPropPairs["overflow"] = "clip"
            }
        }

        // The four radii map to the corners clockwise from top-left. A null cornerRadii leaves all
        // four null, and they are dropped. The values get a "px" suffix where this map is written
        // out.
        val borderRadiusPropPairs: MutableMap<String, Any?> = mutableMapOf(
            "border-top-left-radius" to mobileNode.cornerRadii?.left,
            "border-top-right-radius" to mobileNode.cornerRadii?.top,
            "border-bottom-right-radius" to mobileNode.cornerRadii?.right,
            "border-bottom-left-radius" to mobileNode.cornerRadii?.bottom,
        )
        // Every node is positioned absolutely from its inset box, so its placement does not depend
        // on its siblings.
        var style = stylesToString(
            "position" to "absolute",
            "left" to "${mobileNode.insetLeft}px",
            "top" to "${mobileNode.insetTop}px",
            "width" to "${mobileNode.insetWidth}px",
            "height" to "${mobileNode.insetHeight}px"
        )
        // For example, z=2.0 adds "z-index:2.0;". A zero z adds nothing.
        if (mobileNode.z != 0f) {
            style += stylesToString("z-index" to mobileNode.z)
        }
        val layoutPropPairs: MutableMap<String, Any?> = mutableMapOf()
        mobileNode.matrix?.let { matrix ->
            if (!matrix.isIdentity) {
                // getValues fills a row-major 3x3 array. Taking indices 0,3,1,4,2,5 yields CSS
                // matrix(a,b,c,d,e,f), whose last two values are the translation. An origin of "0
                // 0" makes the transform act about the top-left corner.
                val values = FloatArray(9)
                matrix.getValues(values)
                layoutPropPairs += "transform" to "matrix(${values[0]}, ${values[3]}, ${values[1]}, ${values[4]}, ${values[2]}, ${values[5]})"
                layoutPropPairs += "transform-origin" to "0 0"
            }
        }
        val bitmapBase64 = mobileNode.bitmapBase64
        if (bitmapBase64 != null) {
            // The class name comes from the content hash, so equal bitmaps share one class. A
            // repeated bitmap is still appended to imageContent again under the same id.
            val encodedImageData = ImageEncoder.encodedImage(bitmapBase64)
            val identifier = "bg-${encodedImageData.hash}"
            classes.add(identifier)
            imageContent.add(ImageContent(id = identifier, image = encodedImageData))
            layoutPropPairs["background-repeat"] = "no-repeat"
            layoutPropPairs["background-position"] = "center"
            layoutPropPairs["background-size"] = "100% 100%"
        }
        // The order of the appended groups matters: for a repeated property, the later declaration
        // wins. So blocked styles, appended last, override the node's own background-color.
        style += stylesToString(layoutPropPairs)
        style += stylesToString(borderRadiusPropPairs, "px")
        style += stylesToString(layoutContentPropPairs)
        style += androidStyles(mobileNode)

        // The id and mobile-id attributes both hold mobileId.
        var attributes: Map<String, Any?> = mutableMapOf(
            "id" to mobileNode.mobileId,
            "style" to style,
            "data-view-class" to mobileNode.viewClassName,
            "mobile-id" to mobileNode.mobileId,
            "data-resource-name" to StringUtil.getCssSafeResourceName(mobileNode.resourceName)
        )
        if (mobileNode.tagName == "iframe") {
            attributes = attributes + ("sandbox" to "allow-same-origin")
            attributes = attributes + ("scrolling" to "no")
        }
        // Only a bitmap adds a class here, so this attribute holds at most one name.
        if (classes.isNotEmpty()) {
            attributes = attributes + ("class" to classes.joinToString(" "))
        }
        if (mobileNode.handler != null) {
            attributes = attributes + ("data-handler" to mobileNode.handler)
        }
        return attributes
    }

    private fun androidStyles(mobileNode: RRMobileViewNode): String {
        // A blocked node gets the placeholder look from BlockedStyles appended; any other node
        // gets an empty string.
        return if (mobileNode.isBlocked) stylesToString(BlockedStyles) else ""
    }

    internal fun imageCSSRule(encodedImage: ImageEncoder.EncodedImageData, identifier: String): String {
        // The when covers every enum value, so adding a type forces a new branch here.
        val mediaType = when (encodedImage.type) {
            ImageEncoder.EncodedImageType.PNG -> "image/png"
            ImageEncoder.EncodedImageType.JPEG -> "image/jpeg"
            ImageEncoder.EncodedImageType.WEBP -> "image/webp"
        }

        // space before and after styles is intentional
        val imageContainerStyles = stylesToString(
            "display" to "flex",
            "align-items" to "stretch",
            "justify-content" to "center",
            "background-size" to "contain",
            "background-repeat" to "none"
        )

        // groups of css needing special handling

        val additionalCSS = mutableListOf<String>()
        // The data is compared against the placeholder URL as a whole string. On a match, a light
        // background is added to the rule.
        if (encodedImage.data == IMAGE_PLACEHOLDER_ICON_URL) {
            additionalCSS.add(stylesToString("background" to PLACEHOLDER_BACKGROUND_COLOR))
        }
        val additionalCSSStyle = additionalCSS.joinToString("\n")

        // For example, identifier "bg-ab12" gives ".bg-ab12 { background-image:
        // url(data:image/webp;base64,<data>); display:flex;... }". The identifier must match the
        // class set on the node by getAttributes.
        return ".$identifier { background-image: url(data:$mediaType;base64,${encodedImage.data}); $imageContainerStyles $additionalCSSStyle}"
    }

    /**
     * Keys are read in map order, which mutableMapOf and mapOf keep as insertion order. Each
     * non-null value is written as "name:value<postFix>;". For example, 8.0 with "px" gives
     * "border-top-left-radius:8.0px;". The ";" ending each entry lets the results be concatenated
     * directly.
     */
    private fun stylesToString(styles: Map<String, Any?>, postFix: String = ""): String {
        var style = ""

        for (cssPropName in styles.keys) {
            val propValue = styles[cssPropName]
            if (propValue != null) {
                style += "$cssPropName:$propValue$postFix;"
            }
        }

        return style
    }

    private fun stylesToString(vararg pairs: Pair<String, Any?>): String {
        // When a key repeats, toMap keeps the last pair, in the position where that key first
        // appeared.
        return if (pairs.isNotEmpty()) stylesToString(pairs.toMap(mutableMapOf())) else ""
    }

    companion object {
        // constants

        const val PLACEHOLDER_BACKGROUND_COLOR = "#ebf5ff"
        const val BLOCKED_VIEW_BACKGROUND_COLOR = "#DEDFE2"
        const val IMAGE_PLACEHOLDER_ICON_URL = "https://static.amplitude.com/onenav/static/img/image-icon.svg"
        const val UNSUPPORTED_VIEW_PLACEHOLDER_BACKGROUND = "https://static.amplitude.com/onenav/static/img/image-not-supported.svg"

        /**
         * This map gives blocked views a grey background, a centred placeholder image sized
         * between 64px and 80%, and a red dotted 2px border.
         */
        val BlockedStyles = mapOf(
            "background-color" to BLOCKED_VIEW_BACKGROUND_COLOR,
            "background-image" to "url($UNSUPPORTED_VIEW_PLACEHOLDER_BACKGROUND)",
            "background-size" to "clamp(64px, 20%, 80%)",
            "background-repeat" to "no-repeat",
            "background-position" to "center",
            "border" to "dotted",
            "border-width" to "2px",
            "border-color" to "red"
        )
    }
}
