// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object Singletons {
    // toolkit
    @JvmField val structural = SharedSingleton.structuralPolicy

    // library internals
    @JvmField
    val viewModelKey = ExtrasKey(21)
}
