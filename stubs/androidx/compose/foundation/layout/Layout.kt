// Stand-in for the obfuscated androidx.compose.foundation.layout helpers: align, padding, size, fill, weight.
package androidx.compose.foundation.layout

import unnamed.AlignElement
import unnamed.FillElement
import unnamed.LayoutAlignment
import unnamed.PaddingBox
import unnamed.PaddingElement
import unnamed.SizeElement
import unnamed.UiModifier
import unnamed.WeightElement

class LayoutWeightElement(weight: Float, val fill: Boolean) : UiModifier {
    val weight = WeightElement(weight, fill)
    override val elements: List<UiModifier> get() = listOf(weight)
}

// BoxScope instance: a.a.a(alignment) is Modifier.align.
object a {
    @JvmField
    val a = BoxScopeRef
}

object BoxScopeRef {
    fun a(alignment: LayoutAlignment): UiModifier = AlignElement(alignment)
}

// Padding; the trailing int of h/g is the default mask (bit i: value parameter i left at 0).
object b {
    fun b(bottom: Float, mask: Int): PaddingBox = PaddingBox(0f, 0f, 0f, bottom)

    fun e(modifier: UiModifier, all: Float): UiModifier = modifier.then(PaddingElement(all, all, all, all))

    fun f(modifier: UiModifier, horizontal: Float, vertical: Float): UiModifier =
        modifier.then(PaddingElement(horizontal, vertical, horizontal, vertical))

    fun g(modifier: UiModifier, horizontal: Float, vertical: Float, mask: Int): UiModifier = f(modifier, horizontal, vertical)

    fun h(modifier: UiModifier, start: Float, top: Float, end: Float, bottom: Float, mask: Int): UiModifier =
        modifier.then(PaddingElement(start, top, end, bottom))
}

// Size and fill; sizes in dp, fractions 0..1.
object c {
    val c: UiModifier = FillElement(1f, 1f)

    fun c(): UiModifier = c

    fun b(modifier: UiModifier, fraction: Float): UiModifier = modifier.then(FillElement(0f, fraction))

    fun d(modifier: UiModifier, fraction: Float): UiModifier = modifier.then(FillElement(fraction, 0f))

    fun e(modifier: UiModifier): UiModifier = d(modifier, 1f)

    fun f(modifier: UiModifier, height: Float): UiModifier = modifier.then(SizeElement(Float.NaN, height))

    // heightIn(min, max): mask bit 0 leaves min free; max is dropped.
    fun h(modifier: UiModifier, min: Float, max: Float, mask: Int): UiModifier =
        if ((mask and 1) != 0) modifier else modifier.then(SizeElement(Float.NaN, Float.NaN, Float.NaN, min))

    fun l(modifier: UiModifier, size: Float): UiModifier = modifier.then(SizeElement(size, size))

    fun o(width: Float): UiModifier = SizeElement(width, Float.NaN)

    // widthIn(max): max is dropped.
    fun p(modifier: UiModifier, max: Float): UiModifier = modifier

    // wrapContentWidth: the default of a view.
    fun s(modifier: UiModifier): UiModifier = modifier
}
