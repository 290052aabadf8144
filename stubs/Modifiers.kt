// Stand-in for the UI toolkit's Modifier (an element list), its elements and the modifier helpers the files call.
package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

interface UiModifier {
    val elements: List<UiModifier> get() = listOf(this)

    fun then(other: UiModifier): UiModifier = when {
        other.elements.isEmpty() -> this
        elements.isEmpty() -> other
        else -> ModifierChain(elements + other.elements)
    }
}

class ModifierChain(override val elements: List<UiModifier>) : UiModifier

object EmptyModifier : UiModifier {
    override val elements: List<UiModifier> = emptyList()
}

// Sizes in dp; NaN leaves a side free.
data class PaddingElement(val start: Float, val top: Float, val end: Float, val bottom: Float) : UiModifier
data class SizeElement(val width: Float, val height: Float, val minWidth: Float = Float.NaN, val minHeight: Float = Float.NaN) : UiModifier
data class FillElement(val width: Float, val height: Float) : UiModifier
data class WeightElement(val weight: Float, val fill: Boolean = true) : UiModifier
data class BackgroundElement(val color: Long, val shape: UiShape) : UiModifier
data class BorderElement(val width: Float, val color: Long, val shape: UiShape) : UiModifier
data class ClipElement(val shape: UiShape) : UiModifier
data class AlphaElement(val alpha: Float) : UiModifier
class ClickElement(val onClick: Action0?, val onLongClick: Action0?, val enabled: Boolean) : UiModifier
class TapElement(val key: Any?, val block: Action2) : UiModifier
class SemanticsElement(val properties: Action1) : UiModifier
class ScrollElement(val state: ScrollPosition) : UiModifier
class AlignElement(val alignment: LayoutAlignment) : UiModifier
class PaintElement(val painter: ImagePainter) : UiModifier
class KeptElement(val value: Any?) : UiModifier
class FocusElement(val handle: FocusHandle) : UiModifier

class SemanticsProps {
    var contentDescription: String? = null
}

data class InsetSides(val types: Int, val sides: Int)

data class PaddingBox(val start: Float, val top: Float, val end: Float, val bottom: Float)

data class StrokeStyle(val width: Float, val color: Long)

data class DpBox(private val dp: Float) {
    fun value(): Float = dp
}

/**
 * Holds no offset, unlike Compose's ScrollState, which tracks the current and maximum scroll and
 * is kept with rememberSaveable.
 */
class ScrollPosition

// Focuses the text field whose modifier carries it (FocusElement); asked before that field is shown, it focuses it once shown.
class FocusHandle {
    private var field: View? = null
    private var pending = false

    /**
     * Compose's FocusRequester throws IllegalStateException when asked before it is attached,
     * where this stub defers the request instead.
     */
    fun requestFocus() {
        val view = field
        if (view != null) view.requestFocus() else pending = true
    }

    fun bind(view: View) {
        field = view
        if (pending) {
            pending = false
            view.post { view.requestFocus() }
        }
    }
}

class SoftKeyboard(val view: View) {
    fun show() {
        val target = view.rootView.findFocus() ?: view
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(target, 0)
    }
}

object Clips {
    fun clip(modifier: UiModifier, shape: UiShape): UiModifier = modifier.then(ClipElement(shape))
}

object Borders {
    fun border(modifier: UiModifier, width: Float, color: Long, shape: UiShape): UiModifier =
        modifier.then(BorderElement(width, color, shape))
}

object RowWeights {
    fun weightOne(): UiModifier = WeightElement(1.0f)
}

object ColumnWeights {
    fun weightOne(modifier: UiModifier): UiModifier = modifier.then(WeightElement(1.0f))
}

object InputUtil {
    fun pointerInput(modifier: UiModifier, key: Any?, block: Action2): UiModifier = modifier.then(TapElement(key, block))
}

object ScrollUtil {
    fun rememberScroll(composer: UiComposer): ScrollPosition {
        var state = composer.rememberedValue()
        if (state !is ScrollPosition) {
            state = ScrollPosition()
            composer.updateRememberedValue(state)
        }
        return state
    }

    fun verticalScroll(modifier: UiModifier, state: ScrollPosition): UiModifier = modifier.then(ScrollElement(state))
}

object SemanticsUtil {
    /**
     * merge is ignored, unlike Compose's semantics with mergeDescendants set, which folds the
     * children's semantics into this node.
     */
    fun semantics(modifier: UiModifier, merge: Boolean, properties: Action1): UiModifier =
        modifier.then(SemanticsElement(properties))
}

object ModifierUtils {
    fun materialize(composer: UiComposer, modifier: UiModifier): UiModifier = modifier

    fun withInsets(modifier: UiModifier, sides: InsetSides): UiModifier = modifier.then(KeptElement(sides))

    fun clipToBounds(modifier: UiModifier): UiModifier = modifier.then(ClipElement(Shapes.rect))

    fun packSize(width: Int, height: Int): Long = (width.toLong() shl 32) or (height.toLong() and 0xffffffffL)
}
