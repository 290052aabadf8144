// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

import kotlin.coroutines.CoroutineContext

object ContextUtil {
    // toolkit
    fun white() = ColorValue.white

    // library internals
    fun foldContexts(first: CoroutineContext, second: CoroutineContext, prefer: Boolean): CoroutineContext = mergeFlags(first, second, prefer)
    fun checkFactory(modelClass: ClassRef) {
        if (modelClass.jClass() != SavedStateHandlesHolder::class.java) {
            throwIllegalArgument("No initializer set for given class ${modelClass.jClass().name}")
        }
    }
}
