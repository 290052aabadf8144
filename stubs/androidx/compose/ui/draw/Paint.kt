// Stand-in for the androidx.compose.ui.draw modifier the files call: paint(painter).
package androidx.compose.ui.draw

import unnamed.ImagePainter
import unnamed.PaintElement
import unnamed.UiModifier

object PainterModifierKt {
    /**
     * The alignment is ignored, whereas Compose uses it to place the painted image.
     */
    fun paint(modifier: UiModifier, painter: ImagePainter, alignment: Any?, mask: Int): UiModifier = modifier.then(PaintElement(painter))
}
