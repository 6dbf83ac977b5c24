/*
 * Mounts a card view into an existing view hierarchy, either next to a target view or in its
 * place, and undoes earlier mounts. insert first tags the card and detaches it, along with any
 * tagged wrapper FrameLayout. It then makes visible the views an earlier replace hid, and picks
 * the sibling or replace path by position. Both paths clear other tagged views from the parent,
 * and LinearLayout cases go through mountInLinearLayout, which wraps the card in a tagged
 * FrameLayout when width, alignment or margins need it. InsertionLayout turns the form factor's dp
 * values into pixels, and InsertionState hands the hidden views back so the next insert can
 * restore them.
 */
package com.amplitude.android.engagement.ui.cardembed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import com.amplitude.android.engagement.types.CardAlignment
import com.amplitude.android.engagement.types.CardDimensionType
import com.amplitude.android.engagement.types.CardFormFactor
import com.amplitude.android.engagement.types.CardMargin
import com.amplitude.android.engagement.types.CardPosition

/**
 * Set on both the card and any wrapper FrameLayout, so later calls can find and remove the views
 * this object placed.
 */
const val ENGAGEMENT_CONTROLLED_VIEW_TAG = "engagement_controlled_view"

object CardNudgeInsertion {
    /**
     * Holds the views a replace set GONE; insert takes this list back as hiddenViewsForReplace and
     * makes them visible before mounting again. Sibling inserts return it empty.
     */
    data class InsertionState(
        val hiddenViewsForReplace: List<View> = emptyList(),
    )

    fun insert(
        cardView: View,
        targetView: View,
        formFactor: CardFormFactor,
        hiddenViewsForReplace: List<View>,
    ): InsertionState {
        cardView.tag = ENGAGEMENT_CONTROLLED_VIEW_TAG
        /**
         * Detaching first means addView never gets a child that already has a parent, and the
         * stale-view sweep and index lookups below do not count this card.
         */
        removeFromHierarchy(cardView)
        /**
         * Restored before any new hiding, so a view hidden by the last replace that is still under
         * the same target is collected and hidden again rather than left GONE and forgotten.
         */
        restoreReplaceHiddenViews(hiddenViewsForReplace)

        val layout = InsertionLayout(
            formFactor = formFactor,
            density = cardView.resources.displayMetrics.density,
        )
        return when (formFactor.position) {
            CardPosition.BEFORE, CardPosition.AFTER -> {
                insertAsSibling(cardView, targetView, formFactor.position, layout)
            }

            CardPosition.REPLACE -> {
                insertReplacingTarget(cardView, targetView, layout)
            }
        }
    }

    /**
     * When there is a wrapper, it is removed from its parent, and then the card is removed from
     * whatever parent it still has, which in that case is the wrapper. With no parent at all, both
     * steps do nothing.
     */
    fun removeFromHierarchy(cardView: View) {
        val container = layoutContainer(cardView)
        val viewToRemove = container ?: cardView
        (viewToRemove.parent as? ViewGroup)?.removeView(viewToRemove)
        (cardView.parent as? ViewGroup)?.removeView(cardView)
    }

    fun restoreReplaceHiddenViews(views: List<View>) {
        views.forEach { it.visibility = View.VISIBLE }
    }

    // The tagged wrapper FrameLayout around the card, if the card was mounted inside one.
    private fun layoutContainer(cardView: View): View? {
        val container = cardView.parent as? View ?: return null
        return container.takeIf {
            it.tag == ENGAGEMENT_CONTROLLED_VIEW_TAG && it !== cardView
        }
    }

    private fun insertAsSibling(
        cardView: View,
        targetView: View,
        position: CardPosition,
        layout: InsertionLayout,
    ): InsertionState {
        val parent = targetView.parent as? ViewGroup ?: return InsertionState()
        // Stale cards are removed before the target's index is read, so the index matches the
        // children that are left.
        if (parent is LinearLayout && parent.orientation == LinearLayout.VERTICAL) {
            removeStaleCardViews(parent, except = cardView)
            // An unfound target gives -1, which is raised to 0, so BEFORE inserts at 0 and AFTER
            // at 1.
            val targetIndex = parent.indexOfChild(targetView).coerceAtLeast(0)
            val insertionIndex = if (position == CardPosition.BEFORE) {
                targetIndex
            } else {
                targetIndex + 1
            }
            mountInLinearLayout(cardView = cardView, linearLayout = parent, index = insertionIndex, layout = layout)
            return InsertionState()
        }
        // Other parents keep their tagged views. An unfound target gives -1, so BEFORE and AFTER
        // both become 0. AFTER is capped at childCount: a target last of 3 children gives 3, an
        // append.
        val targetIndex = (0 until parent.childCount).indexOfFirst { parent.getChildAt(it) === targetView }
        val insertionIndex = if (position == CardPosition.BEFORE) {
            targetIndex.coerceAtLeast(0)
        } else {
            (targetIndex + 1).coerceAtMost(parent.childCount)
        }
        applyCardLayoutParams(cardView, layout, insideContainer = false, parent = parent)
        parent.addView(cardView, insertionIndex)
        return InsertionState()
    }

    private fun insertReplacingTarget(
        cardView: View,
        targetView: View,
        layout: InsertionLayout,
    ): InsertionState {
        // The vertical LinearLayout target stays in place: its other children are set GONE, the
        // card is appended inside it, and those children are returned for later restoring.
        if (targetView is LinearLayout && targetView.orientation == LinearLayout.VERTICAL) {
            removeStaleCardViews(targetView, except = cardView)
            val hiddenViews = targetView.children.filter { it !== cardView }.toList()
            hideViewsForReplace(hiddenViews)
            mountInLinearLayout(
                cardView = cardView,
                linearLayout = targetView,
                index = null,
                layout = layout,
            )
            return InsertionState(hiddenViewsForReplace = hiddenViews)
        }

        val parent = targetView.parent
        // With a LinearLayout parent of either orientation, the target is set GONE and the card
        // goes in at its index, taking its slot and pushing the target one place later.
        if (parent is LinearLayout) {
            removeStaleCardViews(parent, except = cardView)
            hideViewsForReplace(listOf(targetView))
            val targetIndex = parent.indexOfChild(targetView).coerceAtLeast(0)
            mountInLinearLayout(cardView = cardView, linearLayout = parent, index = targetIndex, layout = layout)
            return InsertionState(hiddenViewsForReplace = listOf(targetView))
        }

        // For any other target that is a ViewGroup, its children are hidden and the card is
        // appended. A target that is not a ViewGroup hides nothing, adds nothing and returns empty
        // state.
        val viewGroup = targetView as? ViewGroup
        val hiddenViews = viewGroup?.children?.filter { it !== cardView }?.toList().orEmpty()
        hideViewsForReplace(hiddenViews)
        applyCardLayoutParams(cardView, layout, insideContainer = false, parent = viewGroup)
        viewGroup?.addView(cardView)
        return InsertionState(hiddenViewsForReplace = hiddenViews)
    }

    private fun hideViewsForReplace(views: List<View>) {
        views.forEach { it.visibility = View.GONE }
    }

    private fun mountInLinearLayout(
        cardView: View,
        linearLayout: LinearLayout,
        index: Int?,
        layout: InsertionLayout,
    ) {
        // The wrapper spans the full width and carries the margins. The card sits inside it with
        // gravity, so the FrameLayout does the aligning. Without a wrapper, the card goes in
        // directly with its own margins.
        if (layout.needsLayoutContainer) {
            val container = FrameLayout(linearLayout.context).apply {
                tag = ENGAGEMENT_CONTROLLED_VIEW_TAG
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    topMargin = layout.marginPx(layout.margin.top)
                    bottomMargin = layout.marginPx(layout.margin.bottom)
                    leftMargin = layout.marginPx(layout.margin.left)
                    rightMargin = layout.marginPx(layout.margin.right)
                }
            }
            applyCardLayoutParams(cardView, layout, insideContainer = true)
            container.addView(cardView)
            // A null index appends at the end, as the replace-inside case uses.
            if (index != null) {
                linearLayout.addView(container, index)
            } else {
                linearLayout.addView(container)
            }
        } else {
            applyCardLayoutParams(cardView, layout, insideContainer = false)
            if (index != null) {
                linearLayout.addView(cardView, index)
            } else {
                linearLayout.addView(cardView)
            }
        }
        linearLayout.requestLayout()
    }

    private fun applyCardLayoutParams(
        cardView: View,
        layout: InsertionLayout,
        insideContainer: Boolean,
        parent: ViewGroup? = null,
    ) {
        // Unset or non-fixed dimensions fall back to full width and content height. Gravity always
        // adds TOP, so only the horizontal part follows alignment.
        val width = layout.fixedWidthPx ?: ViewGroup.LayoutParams.MATCH_PARENT
        val height = layout.fixedHeightPx ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val gravity = when (layout.alignment) {
            CardAlignment.START -> Gravity.START or Gravity.TOP
            CardAlignment.CENTER -> Gravity.CENTER_HORIZONTAL or Gravity.TOP
            CardAlignment.END -> Gravity.END or Gravity.TOP
        }

        if (insideContainer) {
            // No margins here, because the wrapper already has them.
            cardView.layoutParams = FrameLayout.LayoutParams(width, height, gravity)
        } else {
            // A FrameLayout turns other params into its own without their gravity.
            val params = if (parent is FrameLayout) {
                FrameLayout.LayoutParams(width, height, gravity)
            } else {
                LinearLayout.LayoutParams(width, height).also { it.gravity = gravity }
            }
            // With no wrapper container, the card carries the margins itself.
            params.topMargin = layout.marginPx(layout.margin.top)
            params.bottomMargin = layout.marginPx(layout.margin.bottom)
            params.leftMargin = layout.marginPx(layout.margin.left)
            params.rightMargin = layout.marginPx(layout.margin.right)
            cardView.layoutParams = params
        }
    }

    private fun removeStaleCardViews(
        parent: ViewGroup,
        except: View,
    ) {
        // If the card still has its own wrapper, that wrapper is the root to skip, not just the
        // card.
        val exceptRoot = layoutContainer(except) ?: except
        // Collected into a list before removing, so the children are not changed while they are
        // being iterated.
        val stale = parent.children
            .filter { it !== exceptRoot && it.tag == ENGAGEMENT_CONTROLLED_VIEW_TAG }
            .toList()
        stale.forEach(parent::removeView)
    }

    private data class InsertionLayout(
        val formFactor: CardFormFactor,
        val density: Float,
    ) {
        /**
         * A missing margin falls back to a default CardMargin and a missing alignment to CENTER.
         */
        val margin: CardMargin = formFactor.cardMargin ?: CardMargin()
        val alignment: CardAlignment = formFactor.alignment ?: CardAlignment.CENTER

        val fixedWidthPx: Int?
            get() {
                val width = formFactor.cardWidth
                // Only FIXED with a value gives pixels, truncated by toInt: 320 dp at density 2.75
                // gives 880.
                return if (width?.type == CardDimensionType.FIXED && width.value != null) {
                    (width.value * density).toInt()
                } else {
                    null
                }
            }

        val fixedHeightPx: Int?
            get() {
                val height = formFactor.cardHeight
                // Same conversion as width but floored at 1 px: 0.3 dp at density 2 gives 0.6,
                // truncated to 0, then raised to 1.
                return if (height?.type == CardDimensionType.FIXED && height.value != null) {
                    (height.value * density).toInt().coerceAtLeast(1)
                } else {
                    null
                }
            }

        /**
         * A fixed width, a non-CENTER alignment or any non-zero margin each call for a wrapper. A
         * CENTER card with no margins and no fixed width is mounted bare, even with a fixed
         * height.
         */
        val needsLayoutContainer: Boolean
            get() = fixedWidthPx != null ||
                alignment != CardAlignment.CENTER ||
                margin.hasNonZeroInsets

        /**
         * Truncates toward zero: 1.5 dp at density 1.5 is 2.25, giving 2 px.
         */
        fun marginPx(side: Float): Int = (side * density).toInt()
    }
}
