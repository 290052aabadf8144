// Stand-in for the UI toolkit's alignments, arrangements, Box/Row/Column measure policies and grid cells.
package unnamed

import android.view.Gravity

// h/v: -1 start/top, 0 centre, 1 end/bottom, 2 not set on that axis.
data class LayoutAlignment(val h: Int, val v: Int) {
    fun gravity(): Int = (when (h) { -1 -> Gravity.START; 0 -> Gravity.CENTER_HORIZONTAL; 1 -> Gravity.END; else -> 0 }) or
        (when (v) { -1 -> Gravity.TOP; 0 -> Gravity.CENTER_VERTICAL; 1 -> Gravity.BOTTOM; else -> 0 })
}

// kind: 0 start/top, 1 end/bottom, 2 centre, 3 space between, 4 spaced by `spacing` dp.
data class Arrangement(val kind: Int, val spacing: Float) {
    companion object {
        val top = Arrangement(0, 0f)
        val start = Arrangement(0, 0f)
        val center = Arrangement(2, 0f)
        val spaceBetween = Arrangement(3, 0f)
    }
}

fun SpacedArrangement(spacing: Float): Arrangement = Arrangement(4, spacing)

fun HorizontalArrangement(kind: Int): Arrangement = Arrangement(kind, 0f)

data class BoxPolicy(val alignment: LayoutAlignment)

data class RowPolicy(val arrangement: Arrangement, val alignment: LayoutAlignment)

data class ColumnPolicy(val arrangement: Arrangement, val alignment: LayoutAlignment)

object EmptyPolicy

object EmptyBoxPolicy {
    val instance = BoxPolicy(LayoutAlignment(-1, -1))
}

class FixedGridCells(val count: Int)

object Alignments {
    val topStart = LayoutAlignment(-1, -1)
    val topCenter = LayoutAlignment(0, -1)
    val topEnd = LayoutAlignment(1, -1)
    val center = LayoutAlignment(0, 0)
    val top = LayoutAlignment(2, -1)
    val centerVertically = LayoutAlignment(2, 0)
    val bottom = LayoutAlignment(2, 1)
    val start = LayoutAlignment(-1, 2)
    val centerHorizontally = LayoutAlignment(0, 2)
}

data class FieldColors(val text: Long, val container: Long, val unfocusedContainer: Long, val focusedBorder: Long, val unfocusedBorder: Long)

object BoxPolicies {
    /**
     * propagateMin is dropped, so children never take the box's minimum constraints as they do in
     * Compose when propagateMinConstraints is true.
     */
    fun boxPolicy(alignment: LayoutAlignment, propagateMin: Boolean): BoxPolicy = BoxPolicy(alignment)

    fun box(modifier: UiModifier, composer: UiComposer, changed: Int) =
        composer.emitNode(EmptyBoxPolicy.instance, modifier, emptyMap(), null)
}

object RowPolicies {
    fun rowPolicy(arrangement: Arrangement, alignment: LayoutAlignment, composer: UiComposer, changed: Int) =
        RowPolicy(arrangement, alignment)
}

object ColumnPolicies {
    fun columnPolicy(arrangement: Arrangement, alignment: LayoutAlignment, composer: UiComposer, changed: Int) =
        ColumnPolicy(arrangement, alignment)
}
