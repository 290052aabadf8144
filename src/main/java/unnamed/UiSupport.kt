package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object UiSupport {
    // app
    fun pinPickerDialog(
        context: android.content.Context, slot: Int, apps: List<com.pisophone.kiosk.model.AppInfo>, colors: KioskColors,
        onDismiss: Action0, onSaved: Action0, composer: UiComposer, flags: Int
    ) = restartPart(composer, 1870201723, 0, arrayOf(context, slot, apps, colors, onDismiss, onSaved), flags) {
        drawPinPicker(context, slot, apps, colors, onDismiss, onSaved, composer)
    }

    fun pinnedAppDialog(
        context: android.content.Context, slot: Int, app: com.pisophone.kiosk.model.AppInfo, colors: KioskColors, onDismiss: Action0,
        onReplace: Action0, onRemove: Action0, onOpen: Action0, composer: UiComposer, flags: Int
    ) = restartPart(composer, 1870201724, 1, arrayOf(context, slot, app, colors, onDismiss, onReplace, onRemove, onOpen), flags) {
        drawPinnedApp(slot, app, colors, onDismiss, onReplace, onRemove, onOpen, composer)
    }

    fun appOptionsDialog(
        context: android.content.Context, app: com.pisophone.kiosk.model.AppInfo, colors: KioskColors, onDismiss: Action0,
        onPin: Action1, composer: UiComposer, flags: Int
    ) = restartPart(composer, 1870201725, 2, arrayOf(context, app, colors, onDismiss, onPin), flags) {
        drawAppOptions(app, colors, onDismiss, onPin, composer)
    }

    // toolkit
    val locationBuffer get() = NodeSupport.locationBuffer
    fun requireCoordinator(node: Any, kind: Int) = NodeSupport.requireCoordinator(node, kind)
    fun requireOwner(node: Any) = NodeSupport.requireOwner(node)
    fun requireLayoutNode(node: Any) = NodeSupport.requireLayoutNode(node)
    fun borderStroke(width: Float, color: Long) = StrokeStyle(width, color)
}
