// Stand-in for the obfuscated androidx.compose.foundation helpers: background, clickable, combinedClickable.
package androidx.compose.foundation

import unnamed.Action0
import unnamed.BackgroundElement
import unnamed.ClickElement
import unnamed.Shapes
import unnamed.UiModifier
import unnamed.UiShape

object a {
    fun a(modifier: UiModifier, color: Long, shape: UiShape): UiModifier = modifier.then(BackgroundElement(color, shape))

    fun b(modifier: UiModifier, color: Long): UiModifier = modifier.then(BackgroundElement(color, Shapes.rect))

    // mask bit 0: enabled left at its default (true).
    fun e(modifier: UiModifier, enabled: Boolean, label: String?, onClick: Action0, mask: Int): UiModifier =
        modifier.then(ClickElement(onClick, null, enabled || (mask and 1) != 0))

    fun f(modifier: UiModifier, onClick: Action0, onLongClick: Action0): UiModifier =
        modifier.then(ClickElement(onClick, onLongClick, true))
}
