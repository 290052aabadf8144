package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object LayoutHelpers {
    // app (issue 4)
    fun addIcon(): VectorIcon = IconCache.add

    // toolkit (issue 3)

    // library internals (issue 5)
}
