// Stand-in for small UI toolkit value types and helpers: constraints packing, ranges, colour sets, intervals.
package unnamed

import android.graphics.Point

data class Chromaticity(val x: Float, val y: Float)

data class Metrics(val type: Int)

data class CountSetting(val value: Int)

class PackedArrayMap(val size: Int, val keys: LongArray, val values: Array<Any?>)

data class SizeRatio(val scaleX: Float, val scaleY: Float)

data class Variant(val value: Int)

data class CornerInfo(val position: Int, val radius: Int, val center: Point)

data class BoundsRect(val left: Float, val top: Float, val right: Float, val bottom: Float)

class SharedState

class Interval(val start: Int, val size: Int, val value: Any?)

class IntervalList(val items: List<Interval>) {
    /**
     * This stub's size counts the intervals themselves. In Compose's IntervalList, size is the
     * total number of items across all the intervals. For example, two intervals of sizes 3 and 4
     * give 2 here but 7 in Compose.
     */
    val size: Int get() = items.size
}

class Offsets(vararg val colors: Long)

enum class SpacingKeys { primary, container, disabled, content, outline }

class SpacingSource(val primary: Long, val container: Long, val disabled: Long, val content: Long, val outline: Long) {
    var cached: Offsets? = null
}

object ColorResolver {
    fun resolve(source: SpacingSource, key: SpacingKeys): Long = when (key) {
        SpacingKeys.primary -> source.primary
        SpacingKeys.container -> source.container
        SpacingKeys.disabled -> source.disabled
        SpacingKeys.content -> source.content
        SpacingKeys.outline -> source.outline
    }
}

object RangeUtil {
    fun maxOf(a: DpBox, b: DpBox): DpBox = if (a.value() >= b.value()) a else b
}

// Constraints pack min/max width and height in one Long: 2 low bits pick how many bits width takes (13, 15, 16 or 18),
// height takes the rest of 31; the low half holds the minimums, the high half the maximums + 1 (0 = unbounded).
object ConstraintUtil {
    private const val INFINITY = Int.MAX_VALUE

    private fun offset(c: Long): Int = ((c and 1L).toInt() shl 1) + ((c and 2L).toInt() shr 1) * 3

    private fun widthMask(c: Long) = (1 shl (13 + offset(c))) - 1

    private fun heightMask(c: Long) = (1 shl (18 - offset(c))) - 1

    fun minWidth(c: Long): Int = (c shr 2).toInt() and widthMask(c)

    fun maxWidth(c: Long): Int = ((c shr 33).toInt() and widthMask(c)).let { if (it == 0) INFINITY else it - 1 }

    fun hasBoundedWidth(c: Long): Boolean = ((c shr 33).toInt() and widthMask(c)) != 0

    fun maxHeight(c: Long): Int =
        ((c shr (46 + offset(c))).toInt() and heightMask(c)).let { if (it == 0) INFINITY else it - 1 }

    private fun bitsFor(size: Int): Int = when {
        size < 0x1FFF -> 13
        size < 0x7FFF -> 15
        size < 0xFFFF -> 16
        size < 0x3FFFF -> 18
        else -> 255
    }

    fun maxForWidth(width: Int): Int = when {
        width < 0x1FFF -> (1 shl 18) - 2
        width < 0x7FFF -> (1 shl 16) - 2
        width < 0xFFFF -> (1 shl 15) - 2
        width < 0x3FFFF -> (1 shl 13) - 2
        else -> throwIllegalArgument("Can't represent a size of $width in Constraints")
    }

    fun createConstraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
        val widthValue = if (maxWidth == INFINITY) minWidth else maxWidth
        val heightValue = if (maxHeight == INFINITY) minHeight else maxHeight
        val widthBits = bitsFor(widthValue)
        if (widthBits + bitsFor(heightValue) > 31) {
            throwIllegalArgument("Can't represent a width of $widthValue and height of $heightValue in Constraints")
        }
        val offset = widthBits - 13
        val focus = (offset shr 1) + (offset and 1)
        val maxW = if (maxWidth == INFINITY) 0 else maxWidth + 1
        val maxH = if (maxHeight == INFINITY) 0 else maxHeight + 1
        return focus.toLong() or (minWidth.toLong() shl 2) or (maxW.toLong() shl 33) or
            (minHeight.toLong() shl (15 + offset)) or (maxH.toLong() shl (46 + offset))
    }
}
