// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

import kotlinx.coroutines.ensureActive

object CommonUtil {
    // toolkit
    fun border(modifier: UiModifier, width: Float, color: Long, shape: UiShape) = Borders.border(modifier, width, color, shape)

    // library internals
    fun ensureActive(context: kotlin.coroutines.CoroutineContext) = Continuations.ensureActive(context)
}
