package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object Widgets {
    // app
    val closeContent = ComposableLambda(-1181040601, false, WidgetBody(0))
    val settingsContent = ComposableLambda(-1181040600, false, WidgetBody(1))

    fun loadPinnedPackages(context: android.content.Context): List<String> =
        (0 until 4).map { kioskPrefs(context).getString("pinned_$it", "") ?: "" }

    fun batteryBanner(status: com.pisophone.kiosk.model.BatteryStatus, modifier: UiModifier?, composer: UiComposer, flags: Int) =
        restartPart(composer, -1549290155, 3, arrayOf(status, modifier), flags) { drawBatteryBanner(status, modifier, composer) }

    fun pinIcon(): VectorIcon = IconCache.pin

    fun toList(items: Array<ValuePair?>): List<ValuePair?> = items.asList()

    // toolkit
    fun spacer(composer: UiComposer, modifier: UiModifier) = SpacerUtil.spacer(composer, modifier)
    fun borderStroke(width: Float, color: Long) = StrokeStyle(width, color)
}
