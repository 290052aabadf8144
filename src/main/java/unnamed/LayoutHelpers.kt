package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object LayoutHelpers {
    // app (issue 4)
    fun addIcon(): VectorIcon = IconCache.add

    // toolkit (issue 3)
    fun subcomposeLayout(modifier: UiModifier, content: Action2, composer: UiComposer, flags: Int) = Layouts.subcomposeLayout(modifier, content, composer, flags)

    // library internals (issue 5)
}
