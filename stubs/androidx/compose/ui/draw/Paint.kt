// Stand-in for the obfuscated androidx.compose.ui.draw helper: paint(painter).
package androidx.compose.ui.draw

import unnamed.ImagePainter
import unnamed.PaintElement
import unnamed.UiModifier

object a {
    fun d(modifier: UiModifier, painter: ImagePainter, alignment: Any?, mask: Int): UiModifier = modifier.then(PaintElement(painter))
}
