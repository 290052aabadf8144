package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object SaveableHelpers {
    // app
    fun searchOffIcon(): VectorIcon = IconCache.searchOff

    // toolkit
    fun rememberSaveable(inputs: Array<Any>, saver: Any?, init: Action0, composer: UiComposer, changed: Int, defaults: Int) = Saveables.rememberSaveable(inputs, saver, init, composer, changed, defaults)
}
