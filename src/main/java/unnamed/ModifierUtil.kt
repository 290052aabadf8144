package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object ModifierUtil {
    // app (issue 4)
    fun warningIcon(): VectorIcon = IconCache.warning

    // toolkit (issue 3)
    fun materialize(composer: UiComposer, modifier: UiModifier) = ModifierKit.materialize(modifier)

    // library internals (issue 5)
}
