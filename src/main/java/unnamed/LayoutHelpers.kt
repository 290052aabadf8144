package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object LayoutHelpers {
    // app
    fun addIcon(): VectorIcon = IconCache.add

    // toolkit
    fun subcomposeLayout(modifier: UiModifier, content: Action2, composer: UiComposer, flags: Int) = Layouts.subcomposeLayout(modifier, content, composer, flags)
}
