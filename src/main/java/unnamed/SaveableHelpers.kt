package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object SaveableHelpers {
    // app (issue 4)
    fun searchOffIcon(): VectorIcon = IconCache.searchOff

    // toolkit (issue 3)
    fun rememberSaveable(inputs: Array<Any>, saver: Any?, init: Action0, composer: UiComposer, changed: Int, defaults: Int) = Saveables.rememberSaveable(inputs, saver, init, composer, changed, defaults)

    // library internals (issue 5)
}
