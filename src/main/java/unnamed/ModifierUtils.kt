package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object ModifierUtils {
    // app
    fun logoIcon(): VectorIcon = IconCache.logo
    fun warningIcon(): VectorIcon = IconCache.warning

    // toolkit
    fun materialize(composer: UiComposer, modifier: UiModifier) = ModifierKit.materialize(modifier)
    fun withInsets(modifier: UiModifier, sides: InsetSides) = ModifierKit.withInsets(modifier, sides)
    fun divider(modifier: UiModifier?, thickness: Float, color: Long, composer: UiComposer, changed: Int, defaults: Int) = WidgetKit.divider(modifier, thickness, color, composer, changed, defaults)
}

typealias ModifierUtil = ModifierUtils
