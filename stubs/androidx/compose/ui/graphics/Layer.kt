// Stand-in for the obfuscated androidx.compose.ui.graphics helper: graphicsLayer (its alpha is what the files set).
package androidx.compose.ui.graphics

import unnamed.AlphaElement
import unnamed.UiModifier

object a {
    fun b(
        modifier: UiModifier, scaleX: Float, scaleY: Float, alpha: Float, translationX: Float, translationY: Float,
        shape: Any?, clip: Boolean, mask: Int
    ): UiModifier = modifier.then(AlphaElement(alpha))
}
