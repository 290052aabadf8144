package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object SessionUi {
    // app
    fun lockPanel(badgeValue: Int, badgeTotal: Int, modifier: UiModifier, composer: UiComposer, flags: Int) =
        restartPart(composer, -1402044513, 4, arrayOf(badgeValue, badgeTotal, modifier), flags) {
            drawLockPanel(badgeValue, badgeTotal, modifier, composer)
        }

    // toolkit
    fun host(slot: SessionSlot, release: Action0, binder: Action1, modifier: UiModifier?, active: Boolean, content: ComposableLambda, composer: UiComposer, flags: Int, defaults: Int) = Sessions.host(slot, release, binder, modifier, active, content, composer, flags, defaults)
}
