package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object SessionUi {
    // app (issue 4)
    fun lockPanel(badgeValue: Int, badgeTotal: Int, modifier: UiModifier, composer: UiComposer, flags: Int) =
        drawLockPanel(badgeValue, badgeTotal, modifier, composer)

    // toolkit (issue 3)

    // library internals (issue 5)
}
