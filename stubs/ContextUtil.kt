// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object ContextUtil {
    // toolkit
    fun white() = ColorValue.white

    // library internals
    fun foldContexts(first: TaskContext, second: TaskContext, prefer: Boolean): TaskContext = mergeFlags(first, second, prefer)
    fun checkFactory(modelClass: ClassRef) {
        if (modelClass.jClass() != SavedStateHandlesHolder::class.java) {
            throwIllegalArgument("No initializer set for given class ${modelClass.jClass().name}")
        }
    }
}
