// Stand-in for the androidx.compose.foundation.layout helpers the files call: weight, align, padding, size and fill.
package androidx.compose.foundation.layout

import unnamed.AlignElement
import unnamed.FillElement
import unnamed.LayoutAlignment
import unnamed.PaddingBox
import unnamed.PaddingElement
import unnamed.SizeElement
import unnamed.UiModifier
import unnamed.WeightElement

/**
 * No weight is checked here, whereas Compose throws an IllegalArgumentException for a weight of
 * zero or less.
 */
class LayoutWeightElement(weight: Float, val fill: Boolean) : UiModifier {
    val weight = WeightElement(weight, fill)
    override val elements: List<UiModifier> get() = listOf(weight)
}

object BoxScopeInstance {
    fun align(alignment: LayoutAlignment): UiModifier = AlignElement(alignment)
}

// The trailing int of the masked forms is the default mask (bit i: value parameter i left at 0).
object PaddingKt {
    fun paddingValues(bottom: Float, mask: Int): PaddingBox = PaddingBox(0f, 0f, 0f, bottom)

    fun padding(modifier: UiModifier, all: Float): UiModifier = modifier.then(PaddingElement(all, all, all, all))

    fun padding(modifier: UiModifier, horizontal: Float, vertical: Float): UiModifier =
        modifier.then(PaddingElement(horizontal, vertical, horizontal, vertical))

    fun padding(modifier: UiModifier, horizontal: Float, vertical: Float, mask: Int): UiModifier = padding(modifier, horizontal, vertical)

    fun padding(modifier: UiModifier, start: Float, top: Float, end: Float, bottom: Float, mask: Int): UiModifier =
        modifier.then(PaddingElement(start, top, end, bottom))
}

// Sizes in dp, fractions 0..1.
object SizeKt {
    private val fillWholeMaxSize: UiModifier = FillElement(1f, 1f)

    fun fillMaxSize(): UiModifier = fillWholeMaxSize

    fun fillMaxHeight(modifier: UiModifier, fraction: Float): UiModifier = modifier.then(FillElement(0f, fraction))

    fun fillMaxWidth(modifier: UiModifier, fraction: Float): UiModifier = modifier.then(FillElement(fraction, 0f))

    fun fillMaxWidth(modifier: UiModifier): UiModifier = fillMaxWidth(modifier, 1f)

    fun height(modifier: UiModifier, height: Float): UiModifier = modifier.then(SizeElement(Float.NaN, height))

    // Mask bit 0 leaves min free; max is dropped.
    fun heightIn(modifier: UiModifier, min: Float, max: Float, mask: Int): UiModifier =
        if ((mask and 1) != 0) modifier else modifier.then(SizeElement(Float.NaN, Float.NaN, Float.NaN, min))

    fun size(modifier: UiModifier, size: Float): UiModifier = modifier.then(SizeElement(size, size))

    fun width(width: Float): UiModifier = SizeElement(width, Float.NaN)

    // max is dropped.
    fun widthIn(modifier: UiModifier, max: Float): UiModifier = modifier

    // The default of a view.
    fun wrapContentWidth(modifier: UiModifier): UiModifier = modifier
}
