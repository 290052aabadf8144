/*
 * Building blocks for the launcher and overlay UI. AppBody turns both composable call shapes into
 * one compose call, so dialogs, labels and panels are small subclasses handed to
 * rememberComposableLambda or to other widgets. Layout nodes are opened with openAppNode and must
 * be closed with composer.endNode in strict nesting order. Each dialog or panel entry point wraps
 * its draw function in restartPart, which registers a PartRestart so the part can be redrawn on
 * its own. The settings card keeps its own visibility flags in remembered state and opens the
 * status panel and title dialog from them.
 */
package unnamed

import android.content.Context
import android.os.Build
import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import com.pisophone.kiosk.model.AppInfo
import com.pisophone.kiosk.model.BatteryAlertState
import com.pisophone.kiosk.model.BatteryStatus
import kotlin.math.roundToInt

/**
 * Node kinds for openAppNode. Any value not listed here is drawn as a start-aligned column, like
 * APP_COLUMN.
 */
const val APP_COLUMN = 0
const val APP_ROW = 1
const val APP_BOX = 2
const val APP_CENTERED = 3

// Colours the bodies share: muted text and the close/cancel buttons.
private val mutedGrey = ColorValue.fromArgb(0xFF94A3B8L)
private val closeButtonGrey = ColorValue.fromArgb(0xFF334155L)

// A composable body: invoked (composer, flags), or (scope, composer, flags) where a row/column scope is passed.
abstract class AppBody : Action2, Action3 {
    abstract fun compose(composer: UiComposer)

    // The two-argument form is (composer, flags); the three-argument form below drops its leading
    // scope.
    override fun invoke(p1: Any?, p2: Any?): Any? = run(p1 as UiComposer, (p2 as Number).toInt())

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = run(p2 as UiComposer, (p3 as Number).toInt())

    // When the low two bits of flags equal 2 and the composer is skipping, the body is skipped to
    // its group end. Otherwise compose runs. Either way, Unit is returned.
    private fun run(composer: UiComposer, flags: Int): Any? {
        if ((flags and 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            compose(composer)
        }
        return Unit
    }
}

// Opens a row, column or box node; the caller closes it with composer.endNode().
fun openAppNode(composer: UiComposer, kind: Int, modifier: UiModifier, spacing: Float = 0.0f) {
    // Row and centred column place children centred on the cross axis, the box centres its
    // children, and the default column aligns them to the start. spacing goes between children.
    val policy: Any = when (kind) {
        APP_ROW -> RowPolicies.rowPolicy(SpacedArrangement(spacing), Alignments.centerVertically, composer, 54)
        APP_BOX -> BoxPolicies.boxPolicy(Alignments.center, false)
        APP_CENTERED -> ColumnPolicies.columnPolicy(SpacedArrangement(spacing), Alignments.centerHorizontally, composer, 54)
        else -> ColumnPolicies.columnPolicy(SpacedArrangement(spacing), Alignments.start, composer, 6)
    }
    // The node stays open, so every later emit nests inside it until the matching endNode.
    composer.openNode(policy, modifier, emptyMap())
}

// Runs an app part in its own restart group; recomposing the group re-runs it through PartRestart.
inline fun restartPart(composer: UiComposer, key: Int, kind: Int, args: Array<Any?>, flags: Int, body: () -> Unit) {
    // The function is inline, so body runs directly within the group. When endRestartGroup returns
    // a scope, it gets a PartRestart with this kind, argument array and flags. Each caller below
    // passes its own kind (0 to 8) and every parameter of its draw function.
    composer.startRestartGroup(key)
    body()
    val complete = composer.endRestartGroup()
    if (complete != null) {
        complete.block = PartRestart(kind, args, flags)
    }
}

/**
 * A weight is passed only when bold is set; otherwise the default weight applies. size is in sp.
 */
fun appText(composer: UiComposer, text: String, color: Long, size: Int, bold: Boolean = false) {
    Texts.text(
        text, null, color, TextUnits.sp(size), if (bold) Weight.bold else null, null, 0L, null, 0L, 0, false, 0, 0,
        null, composer, 3456, 0, 131058
    )
}

/**
 * Full width, 40 high, with 10 rounded corners. The label is a LabelBody in the content colour.
 * When enabled is false, the button is drawn disabled and ignores taps.
 */
fun appButton(composer: UiComposer, label: String, onClick: Action0, container: Long, content: Long, enabled: Boolean = true) {
    WidgetKit.button(
        onClick, SizeKt.height(SizeKt.fillMaxWidth(EmptyModifier), 40.0f), enabled, Shapes.rounded(10.0f),
        ButtonStyle.colors(container, content, 0L, 0L, composer, 12), null, null, null,
        rememberComposableLambda(-1307120001, LabelBody(label, content), composer), composer, 805306416, 480
    )
}

// Scrim box with a centred card, as CenteredCardDialog and KioskStatusPanel draw it.
fun appDialog(composer: UiComposer, key: Int, cardColor: Long, onScrim: Action0, body: AppBody) {
    val scrim = BackgroundKt.background(SizeKt.fillMaxSize(), ColorValue.withAlpha(0.6f, ColorValue.black), Shapes.rect)
    openAppNode(composer, APP_BOX, ClickableKt.clickable(scrim, false, null, onScrim, 7))
    WidgetKit.card(
        ClickableKt.clickable(PaddingKt.padding(SizeKt.fillMaxWidth(EmptyModifier, 0.9f), 16.0f), false, null, NoOpAction(5), 6), Shapes.rounded(16.0f),
        CardStyle.colors(cardColor, composer, 6), null, null, rememberComposableLambda(key, body, composer), composer, 196614, 24
    )
    composer.endNode()
}

fun appSlider(composer: UiComposer, value: Float, max: Float, onChange: Action1) {
    // The value, the maximum and the change action are passed to the node by key, so these key
    // names must match whatever reads them.
    composer.emitNode(null, SizeKt.fillMaxWidth(EmptyModifier), mapOf("slider" to value, "max" to max, "onValueChange" to onChange), null)
}

class LabelBody(private val text: String, private val color: Long) : AppBody() {
    /**
     * 13 sp bold, the style every appButton label uses.
     */
    override fun compose(composer: UiComposer) = appText(composer, text, color, 13, true)
}

/**
 * Single shared instances; WidgetBody kind 0 is the close content and kind 1 the settings content.
 */
val closeContent = ComposableLambda(-1181040601, false, WidgetBody(0))
val settingsContent = ComposableLambda(-1181040600, false, WidgetBody(1))

// Close and settings button contents (closeContent / settingsContent).
class WidgetBody(private val kind: Int) : AppBody() {
    override fun compose(composer: UiComposer) {
        // Kind 0 draws an 18 close icon with a content description. Kind 1 draws a 16 settings
        // icon followed by the SETTINGS text.
        val size = SizeKt.size(EmptyModifier, if (kind == 0) 18.0f else 16.0f)
        IconView.icon(if (kind == 0) closeIcon() else IconCache.settings, if (kind == 0) "Close" else null, size, ColorValue.white, composer, 432, 0)
        if (kind == 1) {
            SpacerUtil.spacer(composer, SizeKt.width(6.0f))
            appText(composer, "SETTINGS", ColorValue.white, 12, true)
        }
    }
}

/**
 * The restart key matches the key drawPinPicker gives appDialog. The argument array holds every
 * parameter, so a restart can rebuild the call.
 */
fun pinPickerDialog(
    context: Context, slot: Int, apps: List<AppInfo>, colors: KioskColors, onDismiss: Action0, onSaved: Action0, composer: UiComposer,
    flags: Int
) = restartPart(composer, 1870201723, 0, arrayOf(context, slot, apps, colors, onDismiss, onSaved), flags) {
    drawPinPicker(context, slot, apps, colors, onDismiss, onSaved, composer)
}

fun pinnedAppDialog(
    context: Context, slot: Int, app: AppInfo, colors: KioskColors, onDismiss: Action0, onReplace: Action0, onRemove: Action0,
    onOpen: Action0, composer: UiComposer, flags: Int
) = restartPart(composer, 1870201724, 1, arrayOf(context, slot, app, colors, onDismiss, onReplace, onRemove, onOpen), flags) {
    drawPinnedApp(slot, app, colors, onDismiss, onReplace, onRemove, onOpen, composer)
}

fun appOptionsDialog(
    context: Context, app: AppInfo, colors: KioskColors, onDismiss: Action0, onPin: Action1, composer: UiComposer, flags: Int
) = restartPart(composer, 1870201725, 2, arrayOf(context, app, colors, onDismiss, onPin), flags) {
    drawAppOptions(app, colors, onDismiss, onPin, composer)
}

/**
 * Kind 0 needs context, apps and onSaved; the arguments it does not use are null.
 */
fun drawPinPicker(
    context: Context, slot: Int, apps: List<AppInfo>, colors: KioskColors, onDismiss: Action0, onSaved: Action0, composer: UiComposer
) = appDialog(composer, 1870201723, colors.card, onDismiss, DialogsBody(0, context, slot, null, apps, colors, onDismiss, onSaved, null, null, null))

fun drawPinnedApp(
    slot: Int, app: AppInfo, colors: KioskColors, onDismiss: Action0, onReplace: Action0, onRemove: Action0, onOpen: Action0,
    composer: UiComposer
) = appDialog(composer, 1870201724, colors.card, onDismiss, DialogsBody(1, null, slot, app, null, colors, onDismiss, onReplace, onRemove, onOpen, null))

/**
 * The slot is -1 because this dialog chooses a slot through onPin instead of receiving one.
 */
fun drawAppOptions(app: AppInfo, colors: KioskColors, onDismiss: Action0, onPin: Action1, composer: UiComposer) =
    appDialog(composer, 1870201725, colors.card, onDismiss, DialogsBody(2, null, -1, app, null, colors, onDismiss, null, null, null, onPin))

// The launcher's three dialogs: 0 picker, 1 pinned slot, 2 app options.
class DialogsBody(
    private val kind: Int,
    private val context: Context?,
    private val slot: Int,
    private val app: AppInfo?,
    private val apps: List<AppInfo>?,
    private val colors: KioskColors,
    private val onDismiss: Action0,
    private val onPickOrReplace: Action0?,
    private val onRemove: Action0?,
    private val onOpen: Action0?,
    private val onPin: Action1?,
) : AppBody() {
    // The nullable fields are required per kind and asserted with !!, so a caller that leaves out
    // its kind's values throws here.
    override fun compose(composer: UiComposer) {
        val root = EmptyModifier
        // This outer column is closed at the end, after the shared dismiss button.
        openAppNode(composer, APP_COLUMN, PaddingKt.padding(SizeKt.fillMaxWidth(root), 16.0f), 8.0f)
        val accent = colors.accent()
        when (kind) {
            0 -> {
                // Slots are zero-based; the label adds one, so slot 0 reads "slot 1".
                appText(composer, "Pin an app to slot ${slot + 1}", colors.textPrimary, 16, true)
                // The inner list scrolls within a fixed 320 height and is closed before the shared
                // dismiss button.
                openAppNode(composer, APP_COLUMN, ScrollUtil.verticalScroll(SizeKt.height(SizeKt.fillMaxWidth(root), 320.0f), ScrollUtil.rememberScroll(composer)), 6.0f)
                // With no apps the message shows and the loop below draws nothing.
                if (apps!!.isEmpty()) {
                    appText(composer, "No apps installed", colors.textSecondary, 13)
                }
                for (choice in apps) {
                    // Each choice builds its own SlotPick from the context, the slot, that
                    // package, onPickOrReplace and onDismiss.
                    appButton(composer, choice.name, SlotPick(context!!, slot, choice.packageName, onPickOrReplace!!, onDismiss), colors.surface, colors.textPrimary)
                }
                composer.endNode()
            }
            1 -> {
                appText(composer, app!!.name, colors.textPrimary, 16, true)
                appText(composer, "Pinned in slot ${slot + 1} · ${app.packageName}", colors.textSecondary, 12)
                // OPEN is the only button in the accent colour, with black text.
                appButton(composer, "OPEN", onOpen!!, accent, ColorValue.black)
                appButton(composer, "REPLACE", onPickOrReplace!!, colors.surface, colors.textPrimary)
                appButton(composer, "REMOVE", onRemove!!, colors.surface, colors.textPrimary)
            }
            else -> {
                appText(composer, app!!.name, colors.textPrimary, 16, true)
                appText(composer, app.packageName, colors.textSecondary, 12)
                // Four buttons, one per slot, matching the four entries loadPinnedPackages
                // returns. Each pairs onPin with a slot index from 0 to 3.
                for (index in 0 until 4) {
                    appButton(composer, "PIN TO SLOT ${index + 1}", ArgAction(onPin!!, index), colors.surface, colors.textPrimary)
                }
            }
        }
        // Both labels call onDismiss, the same action as a tap on the scrim.
        appButton(composer, if (kind == 0) "CANCEL" else "CLOSE", onDismiss, colors.outline, colors.textPrimary)
        composer.endNode()
    }
}

fun lockPanel(badgeValue: Int, badgeTotal: Int, modifier: UiModifier, composer: UiComposer, flags: Int) =
    restartPart(composer, -1402044513, 4, arrayOf(badgeValue, badgeTotal, modifier), flags) {
        drawLockPanel(badgeValue, badgeTotal, modifier, composer)
    }

fun batteryBanner(status: BatteryStatus, modifier: UiModifier?, composer: UiComposer, flags: Int) =
    restartPart(composer, -1549290155, 3, arrayOf(status, modifier), flags) { drawBatteryBanner(status, modifier, composer) }

fun batteryIndicator(level: Int, connection: Pair<*, *>, accent: Long, composer: UiComposer, flags: Int) =
    restartPart(composer, 580931251, 5, arrayOf(level, connection, accent), flags) { drawBatteryIndicator(level, connection, accent, composer) }

fun brightnessSlider(brightness: Float, onChange: Action1, composer: UiComposer, flags: Int) =
    restartPart(composer, -1853290213, 6, arrayOf(brightness, onChange), flags) { drawBrightnessSlider(brightness, onChange, composer) }

fun volumeSlider(volume: Int, maxVolume: Int, accent: Long, onChange: Action1, composer: UiComposer, flags: Int) =
    restartPart(composer, 1296133874, 7, arrayOf(volume, maxVolume, accent, onChange), flags) {
        drawVolumeSlider(volume, maxVolume, accent, onChange, composer)
    }

fun connectionToggle(connection: Pair<*, *>, onToggle: Action0, composer: UiComposer, flags: Int) =
    restartPart(composer, 731450930, 8, arrayOf(connection, onToggle), flags) { drawConnectionToggle(connection, onToggle, composer) }

fun drawLockPanel(badgeValue: Int, badgeTotal: Int, modifier: UiModifier, composer: UiComposer) {
    // The panel background is 94% opaque over the caller's modifier, with 16 padding inside it.
    val panel = PaddingKt.padding(BackgroundKt.background(modifier, ColorValue.withAlpha(0.94f, ColorValue.fromArgb(0xFF0F172AL)), Shapes.rounded(18.0f)), 16.0f)
    openAppNode(composer, APP_CENTERED, panel, 6.0f)
    IconView.icon(IconCache.alert, "Locked", SizeKt.size(EmptyModifier, 28.0f), ColorValue.fromArgb(0xFFFFB020L), composer, 432, 0)
    appText(composer, "SCREEN LOCKED", ColorValue.white, 16, true)
    appText(composer, "Badge $badgeValue of $badgeTotal", ColorValue.fromArgb(0xFFC8D2E0L), 13)
    appText(composer, "Tap to unlock", mutedGrey, 12)
    composer.endNode()
}

fun drawBatteryBanner(status: BatteryStatus, modifier: UiModifier?, composer: UiComposer) {
    // Only LOW_BATTERY_UNPLUGGED counts as critical. A NONE status still draws the banner, in
    // amber, as "Battery: N%". Example: 12% unplugged gives a red "Battery low: 12%, not
    // charging".
    val critical = status.alertState == BatteryAlertState.LOW_BATTERY_UNPLUGGED
    val color = if (critical) ColorValue.fromArgb(0xFFFF3B33L) else ColorValue.fromArgb(0xFFFFB000L)
    val banner = PaddingKt.padding(BackgroundKt.background(SizeKt.fillMaxWidth(modifier ?: EmptyModifier), ColorValue.withAlpha(0.18f, color), Shapes.rounded(8.0f)), 10.0f, 6.0f)
    openAppNode(composer, APP_ROW, banner, 6.0f)
    IconView.icon(if (critical) IconCache.alert else IconCache.warning, "Battery Alert", SizeKt.size(EmptyModifier, 16.0f), color, composer, 432, 0)
    appText(composer, if (critical) "Battery low: ${status.level}%, not charging" else "Battery: ${status.level}%", color, 12, true)
    composer.endNode()
}

fun drawBatteryIndicator(level: Int, connection: Pair<*, *>, accent: Long, composer: UiComposer) {
    openAppNode(composer, APP_ROW, SizeKt.fillMaxWidth(EmptyModifier), 12.0f)
    // Turns red at 15% or below even while charging, unlike the banner, which also needs
    // unplugged. Example: 12% while charging is red here but amber in the banner.
    appText(composer, "Battery $level%", if (level <= 15) ColorValue.fromArgb(0xFFFF3B33L) else accent, 12, true)
    appText(composer, connectionText(connection), ColorValue.white, 12)
    composer.endNode()
}

/**
 * first must be a Boolean and second a String, matching DeviceSettings.connection; other types
 * fail the casts. Examples: (true, "") gives "Wi-Fi on", (true, "Home") gives "Wi-Fi: Home", and
 * false gives "Wi-Fi off" whatever the name.
 */
fun connectionText(connection: Pair<*, *>): String {
    val name = connection.second as String
    return if (connection.first as Boolean) (if (name.isEmpty()) "Wi-Fi on" else "Wi-Fi: $name") else "Wi-Fi off"
}

fun drawBrightnessSlider(brightness: Float, onChange: Action1, composer: UiComposer) {
    openAppNode(composer, APP_COLUMN, SizeKt.fillMaxWidth(EmptyModifier), 2.0f)
    // Brightness is on a 0..1 scale, so 0.5 shows as 50%, with the slider's maximum fixed at 1.
    appText(composer, "Brightness ${(brightness * 100).roundToInt()}%", ColorValue.white, 12)
    appSlider(composer, brightness, 1.0f, onChange)
    composer.endNode()
}

fun drawVolumeSlider(volume: Int, maxVolume: Int, accent: Long, onChange: Action1, composer: UiComposer) {
    openAppNode(composer, APP_COLUMN, SizeKt.fillMaxWidth(EmptyModifier), 2.0f)
    appText(composer, "Volume $volume of $maxVolume", accent, 12)
    // The slider runs from 0 to maxVolume, so its position equals the stream volume.
    appSlider(composer, volume.toFloat(), maxVolume.toFloat(), onChange)
    composer.endNode()
}

fun drawConnectionToggle(connection: Pair<*, *>, onToggle: Action0, composer: UiComposer) {
    // The on flag chooses both the button colour and the hint appended to the connection text.
    val on = connection.first as Boolean
    appButton(
        composer, connectionText(connection) + if (on) " (tap to turn off)" else " (tap to turn on)", onToggle,
        ColorValue.fromArgb(if (on) 0xFF1E3A5FL else 0xFF3A3F4BL), ColorValue.white
    )
}

// Text bodies of the overlay: badge, highlight card, end and paused buttons, coin button.
class TimerLabel(private val value: Int, private val total: Int, private val kind: Int) : AppBody() {
    /**
     * Kind 1 draws the HIGHLIGHT card; any other kind draws the end-pause text with the time left
     * and credits.
     */
    override fun compose(composer: UiComposer) {
        if (kind == 1) {
            openAppNode(composer, APP_COLUMN, PaddingKt.padding(SizeKt.fillMaxWidth(EmptyModifier), 8.0f), 2.0f)
            appText(composer, "HIGHLIGHT", ColorValue.fromArgb(0xFFFFD54FL), 11, true)
            appText(composer, "Badge $value of $total", ColorValue.white, 13)
            composer.endNode()
        } else {
            appText(composer, "END PAUSE (${clockText(value)} left, $total credits)", ColorValue.fromArgb(0xFF00331EL), 13, true)
        }
    }
}

/**
 * Minutes are not capped at 59. Example: 3725 gives "62:05", and 75 gives "01:15".
 */
fun clockText(seconds: Int) = String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

class PausedLabel(private val seconds: Int, private val kind: Int) : AppBody() {
    override fun compose(composer: UiComposer) = appText(composer, "PAUSED (${clockText(seconds)} left, no credits)", ColorValue.white, 13, true)
}

class BadgeLabel(private val value: Int) : AppBody() {
    /**
     * The spaces pad the number inside its badge.
     */
    override fun compose(composer: UiComposer) = appText(composer, " $value ", ColorValue.black, 10, true)
}

class CoinLabel(private val busy: Boolean, private val ready: Boolean, private val label: String) : AppBody() {
    /**
     * busy is checked first, so a busy button is white even when ready; a button neither busy nor
     * ready is grey.
     */
    override fun compose(composer: UiComposer) =
        appText(composer, label, if (busy) ColorValue.white else if (ready) ColorValue.black else ColorValue.fromArgb(4289113544L), 13, true)
}

// The overlay's settings card: entries open the info card, the status panel and the title dialog.
class SettingsBody(
    private val context: Context,
    private val accent: Long,
    private val iconColor: Long,
    private val onAccent: Long,
    private val settingsVisible: MutableValue,
    private val infoVisible: MutableValue,
) : AppBody() {
    override fun compose(composer: UiComposer) {
        // Two remembered slots, read in this order: status panel, then title dialog. Remembered
        // values are matched by call order, so both reads must stay unconditional and in this
        // order. Both flags start false.
        var cachedStatus = composer.rememberedValue()
        if (cachedStatus === UiComposer.Empty) {
            cachedStatus = StateFactory.mutableStateOf(false)
            composer.updateRememberedValue(cachedStatus)
        }
        val statusVisible = cachedStatus as MutableValue
        var cachedTitle = composer.rememberedValue()
        if (cachedTitle === UiComposer.Empty) {
            cachedTitle = StateFactory.mutableStateOf(false)
            composer.updateRememberedValue(cachedTitle)
        }
        val titleVisible = cachedTitle as MutableValue
        val card = ColorValue.fromArgb(0xFF1E293BL)
        val white = ColorValue.white
        openAppNode(composer, APP_COLUMN, PaddingKt.padding(SizeKt.fillMaxWidth(EmptyModifier), 16.0f), 8.0f)
        appText(composer, "SETTINGS", accent, 16, true)
        // Re-read from preferences on every compose, so a newly saved title shows on the next
        // recomposition.
        val title = "Title: " + LabelSource.shown(context)
        // Info switches pages through both flags; the other entries set this card's own flags.
        MenuButton(IconCache.apps, iconColor, "Info", "App and device details", card, white, null, PageSwitch(settingsVisible, infoVisible), composer, 0, 64)
        MenuButton(IconCache.settings, iconColor, "Kiosk status", "Device owner and ADB state", card, white, null, SetAction(statusVisible, true), composer, 0, 64)
        MenuButton(IconCache.logo, iconColor, "Game title", title, card, white, null, SetAction(titleVisible, true), composer, 0, 64)
        MenuButton(closeIcon(), iconColor, "Close", "Back to the session", card, white, null, SetAction(settingsVisible, false), composer, 0, 64)
        // The status panel and the title dialog are drawn inside this column, after the entries,
        // only while their flag is true.
        if (statusVisible.value as Boolean) {
            KioskStatusPanel(context, SetAction(statusVisible, false), composer, 0)
        }
        if (titleVisible.value as Boolean) {
            val close = SetAction(titleVisible, false)
            val field = ColorValue.fromArgb(0xFF0F172AL)
            // The same close action serves as both dismiss and cancel, and TitleSave handles the
            // save.
            CenteredCardDialog(context, card, accent, white, field, mutedGrey, close, TitleSave(context), close, composer, 0)
        }
        composer.endNode()
    }
}

class InfoBody(private val context: Context, private val infoVisible: MutableValue) : AppBody() {
    override fun compose(composer: UiComposer) {
        val white = ColorValue.white
        val muted = ColorValue.fromArgb(0xFFA9B6C8L)
        // Looked up once and then kept in the remembered slot. A missing versionName or a failed
        // lookup gives "unknown".
        var version = composer.rememberedValue()
        if (version === UiComposer.Empty) {
            version = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
            } catch (e: Exception) {
                "unknown"
            }
            composer.updateRememberedValue(version)
        }
        openAppNode(composer, APP_COLUMN, PaddingKt.padding(SizeKt.fillMaxWidth(EmptyModifier), 16.0f), 6.0f)
        appText(composer, "INFO", ColorValue.fromArgb(0xFF2EC4B6L), 16, true)
        appText(composer, "App: ${context.packageName}, version $version", white, 13)
        appText(composer, "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})", muted, 13)
        appText(composer, "Device: ${Build.MANUFACTURER} ${Build.MODEL}", muted, 13)
        appButton(composer, "CLOSE", SetAction(infoVisible, false), closeButtonGrey, white)
        composer.endNode()
    }
}

class PanelBody(
    private val onDismiss: Action0,
    private val context: Context,
    private val refresh: Action0,
    private val adbState: MutableValue,
    private val ownerState: MutableValue,
    private val dialogState: MutableValue,
) : AppBody() {
    override fun compose(composer: UiComposer) {
        val white = ColorValue.white
        // Both flags are read from states the caller owns and fills; REFRESH runs the caller's
        // refresh action.
        val owner = ownerState.value as Boolean
        val adb = adbState.value as Boolean
        openAppNode(composer, APP_COLUMN, PaddingKt.padding(SizeKt.fillMaxWidth(EmptyModifier), 16.0f), 8.0f)
        appText(composer, "KIOSK STATUS", white, 16, true)
        // Yes is shown in green, and no in red.
        appText(composer, "Device owner: " + if (owner) "yes" else "no", ColorValue.fromArgb(if (owner) 0xFF4ADE80L else 0xFFFF6B6BL), 13)
        // An enabled ADB state is shown in amber; a disabled one is shown muted.
        appText(composer, "ADB: " + if (adb) "enabled" else "disabled", if (adb) ColorValue.fromArgb(0xFFFFB020L) else mutedGrey, 13)
        appText(composer, "Package: ${context.packageName}", mutedGrey, 12)
        appButton(composer, "REFRESH", refresh, ColorValue.fromArgb(0xFF2EC4B6L), ColorValue.black)
        appButton(composer, "CLOSE", onDismiss, closeButtonGrey, white)
        composer.endNode()
    }
}

class DialogBody(
    private val fieldColor: Long,
    private val hintColor: Long,
    private val accentColor: Long,
    private val textColor: Long,
    private val focus: FocusHandle,
    private val context: Context,
    private val onClose: Action0,
    private val inputState: MutableValue,
    private val busyState: MutableValue,
    private val onConfirm: Action0,
    private val onSubmit: Action1,
) : AppBody() {
    override fun compose(composer: UiComposer) {
        val root = EmptyModifier
        openAppNode(composer, APP_COLUMN, PaddingKt.padding(SizeKt.fillMaxWidth(root), 16.0f), 8.0f)
        appText(composer, "Game title", textColor, 16, true)
        appText(composer, "Now: " + LabelSource.shown(context), hintColor, 12)
        val colors = TextFields.colors(textColor, textColor, fieldColor, fieldColor, accentColor, hintColor, 0L, 0L, composer, 2147477452)
        // The field shows inputState on every compose, and its change callback is built from that
        // same state. It also carries the given focus handle.
        TextFields.outlinedTextField(
            inputState.value as String, StateSetterLambda(inputState, 3), SizeKt.fillMaxWidth(root).then(FocusElement(focus)), false, null,
            rememberComposableLambda(-2094000811, LabelBody("New title", hintColor), composer), null, null, false, null, null,
            null, true, 0, 0, Shapes.rounded(10.0f), colors, composer, 918553008, 12582912, 1965176
        )
        // While busy, SAVE reads SAVING and is disabled, so it cannot be tapped again until
        // busyState is cleared.
        val busy = busyState.value as Boolean
        appButton(composer, if (busy) "SAVING" else "SAVE", SubmitAction(inputState, busyState, onSubmit, onConfirm), accentColor, ColorValue.black, !busy)
        appButton(composer, "CANCEL", onClose, closeButtonGrey, textColor)
        composer.endNode()
    }
}

class MenuButtonBody(
    private val contentColor: Long,
    private val icon: ImageVector,
    private val iconColor: Long,
    private val title: String,
    private val subtitle: String,
) : AppBody() {
    override fun compose(composer: UiComposer) {
        // An icon beside a column holding the title and a subtitle at 70% alpha. The inner column
        // is closed before the outer row.
        openAppNode(composer, APP_ROW, SizeKt.fillMaxWidth(EmptyModifier), 10.0f)
        IconView.icon(icon, null, SizeKt.size(EmptyModifier, 20.0f), iconColor, composer, 432, 0)
        openAppNode(composer, APP_COLUMN, EmptyModifier, 0.0f)
        appText(composer, title, contentColor, 14, true)
        appText(composer, subtitle, ColorValue.withAlpha(0.7f, contentColor), 11)
        composer.endNode()
        composer.endNode()
    }
}
