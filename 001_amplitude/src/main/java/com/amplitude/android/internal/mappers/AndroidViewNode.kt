/*
 * Pairs an Android View with the wireframe node of its parent, if any.
 */
package com.amplitude.android.internal.mappers

import android.view.View
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

internal class AndroidViewNode(
    val view: View,
    override val parent: RRMobileViewNode? = null,
) : HierarchyNode
