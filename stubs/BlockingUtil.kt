// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

import kotlin.coroutines.EmptyCoroutineContext

object BlockingUtil {
    // toolkit
    fun intStateOf(value: Int) = IntValue(value)
    fun floatStateOf(value: Float) = FloatValue(value)

    // library internals
    fun runBlockingTask(block: Action2): Any? = runBlockingIn(EmptyCoroutineContext, block)
}
