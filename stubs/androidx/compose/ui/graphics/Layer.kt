// Stand-in for the androidx.compose.ui.graphics modifier the files call: graphicsLayer (its alpha is what the files set).
package androidx.compose.ui.graphics

import unnamed.AlphaElement
import unnamed.UiModifier

object GraphicsLayerModifierKt {
    /**
     * Only alpha is kept; Compose also applies the scale, translation, shape and clip.
     */
    fun graphicsLayer(
        modifier: UiModifier, scaleX: Float, scaleY: Float, alpha: Float, translationX: Float, translationY: Float,
        shape: Any?, clip: Boolean, mask: Int
    ): UiModifier = modifier.then(AlphaElement(alpha))
}
