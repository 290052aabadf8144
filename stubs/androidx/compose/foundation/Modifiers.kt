// Stand-in for the androidx.compose.foundation modifiers the files call: background, clickable, combinedClickable.
package androidx.compose.foundation

import unnamed.Action0
import unnamed.BackgroundElement
import unnamed.ClickElement
import unnamed.Shapes
import unnamed.UiModifier
import unnamed.UiShape

object BackgroundKt {
    fun background(modifier: UiModifier, color: Long, shape: UiShape): UiModifier = modifier.then(BackgroundElement(color, shape))

    fun background(modifier: UiModifier, color: Long): UiModifier = modifier.then(BackgroundElement(color, Shapes.rect))
}

/**
 * The label is dropped, whereas Compose passes it to accessibility as the click label.
 */
object ClickableKt {
    // Mask bit 0: enabled left at its default (true).
    fun clickable(modifier: UiModifier, enabled: Boolean, label: String?, onClick: Action0, mask: Int): UiModifier =
        modifier.then(ClickElement(onClick, null, enabled || (mask and 1) != 0))

    fun combinedClickable(modifier: UiModifier, onClick: Action0, onLongClick: Action0): UiModifier =
        modifier.then(ClickElement(onClick, onLongClick, true))
}
