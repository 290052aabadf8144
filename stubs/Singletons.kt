// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object Singletons {
    // toolkit (issue 3)
    @JvmField val structural = SharedSingleton.structuralPolicy

    // library internals (issue 5)
    @JvmField
    val viewModelKey = ExtrasKey(21)
}
