/*
 * Looks up hidden members of the Compose UI runtime by reflection and exposes each as a nullable
 * extension: the root node of a compose host view, a layout node's z-sorted children, its node
 * chain, measure policy and outer coordinator, the links between modifier nodes, and a layer's
 * draw method. Each class, field and method handle is resolved once, lazily, and cached in this
 * singleton, so every accessor shares the same handles. Every accessor except getRootNode catches
 * any Throwable and returns null, so a caller walking down from the root must treat null as "not
 * available" and stop that branch. warmUp forces all lookups at once and logs what resolved and
 * how long it took.
 */
package com.amplitude.android.sessionreplay.compose

import android.view.View
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.DelegatingNode
import com.amplitude.android.internal.SessionReplayLogger
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.LazyThreadSafetyMode
import kotlin.time.measureTime

object ComposeUtils {
    private const val COMPOSE_CANVAS_CLASS_NAME: String = "androidx.compose.ui.graphics.Canvas"
    private const val ANDROID_COMPOSE_VIEW_CLASS_NAME: String = "androidx.compose.ui.platform.AndroidComposeView"
    /**
     * Public, unlike the other names here, and used below to find the root-node getter on the
     * compose view class.
     */
    const val OWNER_INTERFACE_ROOT_METHOD: String = "getRoot"

    private const val LAYOUT_NODE_CLASS_NAME: String = "androidx.compose.ui.node.LayoutNode"
    private const val LAYOUT_NODE_Z_SORTED_CHILDREN_METHOD: String = "getZSortedChildren"
    private const val LAYOUT_NODE_Z_SORTED_CHILDREN_FIELD: String = "_zSortedChildren"
    private const val LAYOUT_NODE_NODE_CHAIN_FIELD: String = "nodes"
    private const val LAYOUT_NODE_MEASURE_POLICY_FIELD: String = "measurePolicy"
    /**
     * Internal Kotlin members get the module name appended to their JVM name, so the getter must
     * be looked up by this mangled form rather than by its plain Kotlin name.
     */
    private const val LAYOUT_NODE_GET_OUTER_COORDINATOR_METHOD: String = "getOuterCoordinator\$ui_release"

    private const val NODE_CHAIN_CLASS_NAME: String = "androidx.compose.ui.node.NodeChain"
    private const val NODE_CHAIN_HEAD_FIELD: String = "head"
    private const val NODE_CHAIN_CURRENT_FIELD: String = "current"

    private const val MODIFIER_NODE_CHILD_FIELD: String = "child"
    private const val MODIFIER_NODE_KIND_SET_FIELD: String = "kindSet"
    private const val MODIFIER_NODE_COORDINATOR_METHOD: String = "getCoordinator\$ui_release"

    private const val DELEGATING_NODE_DELEGATE_FIELD: String = "delegate"

    private const val BACKWARDS_COMPAT_NODE_CLASS_NAME: String = "androidx.compose.ui.node.BackwardsCompatNode"
    private const val BACKWARDS_COMPAT_NODE_ELEMENT_FIELD: String = "element"

    private const val OWNED_LAYER_CLASS_NAME: String = "androidx.compose.ui.node.OwnedLayer"
    private const val OWNED_LAYER_DRAW: String = "drawLayer"

    /**
     * PUBLICATION mode lets several threads run the check at once; the first finished value is
     * kept. Any Throwable, not just ClassNotFoundException, yields false.
     */
    internal val isComposeAvailable: Boolean by lazy(LazyThreadSafetyMode.PUBLICATION) {
        try {
            Class.forName(ANDROID_COMPOSE_VIEW_CLASS_NAME)
            true
        } catch (_: Throwable) {
            false
        }
    }

    // Matches by simple name so that subclasses of the compose view are detected too
    internal val View.mightBeComposeView: Boolean
        get() = this.javaClass.name.contains("AndroidComposeView")

    /**
     * Has no catch of its own: if the class is missing, the lazy throws and, because nothing was
     * stored, tries again on the next access.
     */
    private val rootOwnerClass: Class<*> by lazy {
        Class.forName(ANDROID_COMPOSE_VIEW_CLASS_NAME)
    }

    /**
     * The catch also covers a failure inside rootOwnerClass, so a missing class caches null here
     * instead of throwing every time.
     */
    private val getRootMethod: Method? by lazy {
        try {
            rootOwnerClass.getDeclaredMethod(OWNER_INTERFACE_ROOT_METHOD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * The receiver must be an instance of the compose view class, or invoke throws;
     * mightBeComposeView can be checked first. Such failures are not caught here and reach the
     * caller, while a result of another type becomes null.
     */
    fun View.getRootNode(): LayoutInfo? = getRootMethod?.invoke(this) as? LayoutInfo

    private val layoutNodeClass: Class<*> by lazy {
        Class.forName(LAYOUT_NODE_CLASS_NAME)
    }

    private val composeCanvasClass: Class<*> by lazy {
        Class.forName(COMPOSE_CANVAS_CLASS_NAME)
    }

    /**
     * Public, and unlike the other handles it has no private modifier; the extension of the same
     * name below calls it, and the field-based lookup that follows reads the backing field
     * instead.
     */
    val layoutNodeZChildrenMethod: Method? by lazy {
        try {
            layoutNodeClass.getDeclaredMethod(LAYOUT_NODE_Z_SORTED_CHILDREN_METHOD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Reads the backing field directly, so it yields whatever vector is stored and does not run
     * the getter's own logic.
     */
    private val layoutNodeZChildrenField: Field? by lazy {
        try {
            layoutNodeClass.getDeclaredField(LAYOUT_NODE_Z_SORTED_CHILDREN_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    private val nodeChainClass: Class<*> by lazy {
        Class.forName(NODE_CHAIN_CLASS_NAME)
    }

    /**
     * The node chain is kept as Any because its class is only known by name; the NodeChain
     * extensions below take it as their receiver.
     */
    private val nodeChainField: Field? by lazy {
        try {
            layoutNodeClass.getDeclaredField(LAYOUT_NODE_NODE_CHAIN_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    private val measurePolicyField: Field? by lazy {
        try {
            layoutNodeClass.getDeclaredField(LAYOUT_NODE_MEASURE_POLICY_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    private val nodeChainHeadField: Field? by lazy {
        try {
            nodeChainClass.getDeclaredField(NODE_CHAIN_HEAD_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    private val nodeChainCurrentField: Field? by lazy {
        try {
            nodeChainClass.getDeclaredField(NODE_CHAIN_CURRENT_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Together with child() this lets a caller step from the chain head to each following modifier
     * node until child() returns null.
     */
    private val modifierNodeChildField: Field? by lazy {
        try {
            Modifier.Node::class.java.getDeclaredField(MODIFIER_NODE_CHILD_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Field.get boxes the primitive int, which is why kindSet() casts to Int? and returns null
     * when the field cannot be read.
     */
    private val modifierNodeKindSetField: Field? by lazy {
        try {
            Modifier.Node::class.java.getDeclaredField(MODIFIER_NODE_KIND_SET_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    private val delegatingNodeDelegateField: Field? by lazy {
        try {
            DelegatingNode::class.java.getDeclaredField(DELEGATING_NODE_DELEGATE_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    private val backwardsCompatNodeClass: Class<*> by lazy {
        Class.forName(BACKWARDS_COMPAT_NODE_CLASS_NAME)
    }

    private val backwardsCompatNodeElementField: Field? by lazy {
        try {
            backwardsCompatNodeClass.getDeclaredField(BACKWARDS_COMPAT_NODE_ELEMENT_FIELD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Looked up on the layout node class, so getOuterCoordinator only works on receivers that are
     * real layout nodes; any other LayoutInfo makes invoke throw, which is caught and turned into
     * null.
     */
    private val outerCoordinatorMethod: Method? by lazy {
        try {
            layoutNodeClass.getDeclaredMethod(LAYOUT_NODE_GET_OUTER_COORDINATOR_METHOD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    private val ownedLayerClass: Class<*> by lazy {
        Class.forName(OWNED_LAYER_CLASS_NAME)
    }

    /**
     * Resolved with the Compose Canvas parameter type, so ownedLayerDraw must be given that
     * Canvas; a layer object of an unrelated class makes invoke throw, which becomes null.
     */
    private val ownedLayerDrawMethod: Method? by lazy {
        try {
            ownedLayerClass.getDeclaredMethod(OWNED_LAYER_DRAW, Canvas::class.java).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    private val modifierNodeCoordinatorMethod: Method? by lazy {
        try {
            Modifier.Node::class.java.getDeclaredMethod(MODIFIER_NODE_COORDINATOR_METHOD).apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * The cast to a generic vector is not checked at runtime for its element type; only the outer
     * MutableVector type is tested, so elements must still be treated as LayoutInfo by callers.
     */
    internal fun LayoutInfo.layoutNodeZChildrenMethod(): MutableVector<LayoutInfo>? =
        try {
            layoutNodeZChildrenMethod?.invoke(this) as? MutableVector<LayoutInfo>
        } catch (_: Throwable) {
            null
        }

    /**
     * Same result type as the method-based lookup; a caller can try one and fall back to the other
     * when either yields null.
     */
    internal fun LayoutInfo.layoutNodeZChildrenField(): MutableVector<LayoutInfo>? =
        try {
            layoutNodeZChildrenField?.get(this) as? MutableVector<LayoutInfo>
        } catch (_: Throwable) {
            null
        }

    /**
     * Returns the raw chain object; pass it to nodeChainHead or nodeChainCurrent, which take Any
     * as receiver.
     */
    internal fun LayoutInfo.nodeChain(): Any? =
        try {
            nodeChainField?.get(this)
        } catch (_: Throwable) {
            null
        }

    /**
     * Null here means either the field was not found, the receiver is not a node chain, or the
     * head is unset.
     */
    internal fun Any.nodeChainHead(): Modifier.Node? =
        try {
            nodeChainHeadField?.get(this) as? Modifier.Node
        } catch (_: Throwable) {
            null
        }

    /**
     * Gives the list of modifier elements held by the chain, in the order the chain stores them.
     */
    internal fun Any.nodeChainCurrent(): MutableVector<Modifier.Element>? =
        try {
            nodeChainCurrentField?.get(this) as? MutableVector<Modifier.Element>
        } catch (_: Throwable) {
            null
        }

    internal fun LayoutInfo.measurePolicy(): MeasurePolicy? =
        try {
            measurePolicyField?.get(this) as? MeasurePolicy
        } catch (_: Throwable) {
            null
        }

    internal fun Modifier.Node.child(): Modifier.Node? =
        try {
            modifierNodeChildField?.get(this) as? Modifier.Node
        } catch (_: Throwable) {
            null
        }

    /**
     * Example: a stored int of 3 comes back as 3; a missing field or a read failure comes back as
     * null, never as 0.
     */
    internal fun Modifier.Node.kindSet(): Int? =
        try {
            modifierNodeKindSetField?.get(this) as? Int
        } catch (_: Throwable) {
            null
        }

    /**
     * Follows one delegation step; a caller wanting the whole chain repeats this while the result
     * is itself a DelegatingNode.
     */
    internal fun DelegatingNode.delegate(): Modifier.Node? =
        try {
            delegatingNodeDelegateField?.get(this) as? Modifier.Node
        } catch (_: Throwable) {
            null
        }

    internal fun LayoutInfo.getOuterCoordinator(): LayoutCoordinates? =
        try {
            outerCoordinatorMethod?.invoke(this) as? LayoutCoordinates
        } catch (_: Throwable) {
            null
        }

    /**
     * Returns whatever drawLayer returns, or null both when the call fails and when the method was
     * not resolved, so the result cannot tell success from failure.
     */
    internal fun Any.ownedLayerDraw(canvas: Canvas): Any? =
        try {
            ownedLayerDrawMethod?.invoke(this, canvas)
        } catch (_: Throwable) {
            null
        }

    /**
     * Null when the node is not yet attached to a coordinator or when the internal getter could
     * not be resolved.
     */
    internal fun Modifier.Node.getCoordinator(): LayoutCoordinates? =
        try {
            modifierNodeCoordinatorMethod?.invoke(this) as? LayoutCoordinates
        } catch (_: Throwable) {
            null
        }

    /**
     * Returns at once when the compose view class is absent, so none of the class lookups run and
     * nothing is logged. Otherwise a missing class among the other class-valued lazies throws out
     * of this method, since those lookups have no catch.
     */
    internal fun warmUp(logger: SessionReplayLogger) {
        if (!isComposeAvailable) return
        val reflectionCheck =
            buildString {
                // Each interpolation touches a lazy property for the first time, so the measured
                // time is the total cost of resolving every handle; later calls only read cached
                // values.
                val time =
                    measureTime {
                        append("Reflection utils")
                        appendLine()
                        append("Root Owner class: $rootOwnerClass")
                        appendLine()
                        append("getRoot Method: $getRootMethod")
                        appendLine()
                        append("LayoutNode class: $layoutNodeClass")
                        appendLine()
                        append("ComposeCanvas class: $composeCanvasClass")
                        appendLine()
                        append("LayoutNode children Field: $layoutNodeZChildrenField")
                        appendLine()
                        append("LayoutNode children Method: $layoutNodeZChildrenMethod")
                        appendLine()
                        append("LayoutNode measure policy: $measurePolicyField")
                        appendLine()
                        append("NodeChain class: $nodeChainClass")
                        appendLine()
                        append("NodeChain head field: $nodeChainHeadField")
                        appendLine()
                        append("LayoutNode nodes field: $nodeChainField")
                        appendLine()
                        append("Node chain current field: $nodeChainCurrentField")
                        appendLine()
                        append("Modifier.Node child field: $modifierNodeChildField")
                        appendLine()
                        append("Modifier.Node kindSet field: $modifierNodeKindSetField")
                        appendLine()
                        append("Modifier.Node coordinator method: $modifierNodeCoordinatorMethod")
                        appendLine()
                        append("BackwardsCompatNode class: $backwardsCompatNodeClass")
                        appendLine()
                        append("BackwardsCompatNode.Element field: $backwardsCompatNodeElementField")
                        appendLine()
                        append("Owned layer draw: $ownedLayerDrawMethod")
                    }
                // Kept outside measureTime so that only the lookups, not the final text, are
                // counted in the reported duration.
                appendLine()
                append("Reflection utils time: $time")
            }
        // The string is built before this call whatever the log level, so the lookups happen even
        // when debug output is disabled.
        logger.debug { reflectionCheck }
    }
}
