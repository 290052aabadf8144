/*
 * Small callback objects that hold the state they need as fields and, when invoked with zero to
 * four arguments, write mutable values, forward to another callback or re-run a composable. The
 * launcher objects share three values: a picker slot, a confirmation pair of (slot, app) and a
 * detail app. A tap moves the UI between the picker, the slot dialog and the options dialog by
 * setting one of these and clearing another. Pinning always goes through pinPackage, followed by a
 * reload of the pinned list through ContextStateLambda. The effect objects loop with a delay to
 * refresh the clock, the title and the Wi-Fi state, and the restart objects re-invoke a composable
 * with their saved arguments and the composer they are given.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import com.pisophone.kiosk.model.AppInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Launcher: a pinned slot's tap (empty: picker, filled: slot dialog) and long-press (opens the app).
class PinSlotLambda private constructor(
    private val app: AppInfo?,
    private val onAction: Action1?,
    private val slot: Int,
    private val confirmation: MutableValue?,
    private val picker: MutableValue,
) : Action0 {
    /**
     * Slot-dialog form: a filled slot's tap stores (slot, app) in confirmation, so onAction stays
     * null.
     */
    constructor(app: AppInfo?, slot: Int, confirmation: MutableValue, picker: MutableValue) : this(app, null, slot, confirmation, picker)
    /**
     * Direct form: a filled slot's tap passes the app to onAction, so confirmation stays null and
     * is never read.
     */
    constructor(app: AppInfo?, onAction: Action1, slot: Int, picker: MutableValue) : this(app, onAction, slot, null, picker)

    /**
     * An empty slot is checked first, so with app null the slot number goes to picker whichever
     * constructor was used; otherwise onAction is preferred over the confirmation pair.
     */
    override fun invoke(): Any? {
        if (app == null) {
            picker.value = slot
        } else if (onAction != null) {
            onAction.invoke(app)
        } else {
            // Non-null here because the only constructor that leaves onAction null is the one that
            // sets confirmation.
            confirmation!!.value = Pair(slot, app)
        }
        return Unit
    }
}

// Clears a dialog's state (kind 3: the search query).
class DismissLambda(private val state: MutableValue, private val kind: Int) : Action0 {
    override fun invoke(): Any? {
        // Kind 3 resets the query to the empty string rather than null, because SearchLambda casts
        // the query to String and compares it with the empty string. Every other kind clears the
        // value to null.
        state.value = if (kind == 3) "" else null
        return Unit
    }
}

/**
 * Writes the one argument it is called with into state unchanged.
 */
class StateSetterLambda(private val state: MutableValue, private val kind: Int) : Action1 {
    override fun invoke(p1: Any?): Any? {
        state.value = p1
        return Unit
    }
}

/**
 * Writes the same captured value on every invoke. AppGridLambda uses it as a cell's long-press,
 * storing the app in detail so the options dialog opens.
 */
class SetAction(private val state: MutableValue, private val value: Any?) : Action0 {
    override fun invoke(): Any? {
        state.value = value
        return Unit
    }
}

/**
 * Binds one argument to a one-argument callback so it can be used where a no-argument action is
 * expected; the target's result is returned as is.
 */
class ArgAction(private val target: Action1, private val arg: Any?) : Action0 {
    override fun invoke(): Any? = target.invoke(arg)
}

// Kind 2: the search field's clear control; kind 3: appListScreen's restart.
class SearchLambda private constructor(private val first: Any?, private val second: Any?, private val flags: Int, private val kind: Int) : Action2 {
    /**
     * Search-field form: first is the query state, second the colors, and flags is zero.
     */
    constructor(query: MutableValue, colors: KioskColors, kind: Int) : this(query, colors, 0, kind)
    /**
     * Restart form: first is the app list, second the app callback, and flags holds the caller's
     * changed flags.
     */
    constructor(apps: List<AppInfo>, onAction: Action1, flags: Int, kind: Int) : this(apps as Any, onAction as Any, flags, kind)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as UiComposer
        // Kind 3 re-runs appListScreen with the stored list and callback and the lowest flag bit
        // set.
        if (kind == 3) {
            appListScreen(first as List<AppInfo>, second as Action1, composer, flags or 1)
        } else if (((p2 as Number).toInt() and 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd()
        } else if ((first as MutableValue).value as String != "") {
            val content = ComposableLambda(-1181040602, false, IconBody((second as KioskColors).textSecondary))
            WidgetKit.iconButton(DismissLambda(first, 3), SizeKt.size(EmptyModifier, 36.0f), false, null, content, composer, 196656, 28)
        }
        return Unit
    }
}

/**
 * The clear button's icon: the close icon, labelled "Clear search" for accessibility, in the tint
 * passed in.
 */
class IconBody(private val tint: Long) : AppBody() {
    override fun compose(composer: UiComposer) =
        IconView.icon(closeIcon(), "Clear search", SizeKt.size(EmptyModifier, 18.0f), tint, composer, 432, 0)
}

// Kind 4: the brand badge; 5: the search placeholder; 6: the search field's leading icon.
class ColorsLambda(private val colors: KioskColors, private val kind: Int) : AppBody() {
    override fun compose(composer: UiComposer) {
        when (kind) {
            4 -> Texts.text(
                "KIOSK", PaddingKt.padding(EmptyModifier, 8.0f, 2.0f), colors.accent(), TextUnits.sp(10), Weight.bold, null, 0L,
                null, 0L, 0, false, 0, 0, null, composer, 3456, 0, 131056
            )
            5 -> appText(composer, "Search apps", colors.textMuted, 14)
            else -> IconView.icon(IconCache.search, null, SizeKt.size(EmptyModifier, 20.0f), colors.textSecondary, composer, 3504, 0)
        }
    }
}

// The app grid's content (scope) and each item (itemScope, index, composer, flags).
class AppGridLambda(private val apps: List<*>, private val onAction: Action1, private val detail: MutableValue, private val colors: KioskColors) :
    Action1, Action4 {
    /**
     * Declares one grid item per app and passes itself as the item body, so the four-argument
     * invoke below runs once for each index.
     */
    override fun invoke(p1: Any?): Any? {
        (p1 as GridScope).items(apps.size, this)
        return Unit
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val composer = p3 as UiComposer
        // p2 is the item index, from 0 to apps.size - 1, as declared by items above.
        val app = apps[(p2 as Number).toInt()] as AppInfo
        val root = EmptyModifier
        // A tap runs AppActionLambda, which clears detail and then opens the app. A long-press
        // stores the app in detail, which opens the options dialog.
        val cell = PaddingKt.padding(ClickableKt.combinedClickable(SizeKt.fillMaxWidth(root), AppActionLambda(onAction, app, detail, 2), SetAction(detail, app)), 4.0f)
        // Opens a node that the endNode call at the end closes; the icon and the label become its
        // children.
        openAppNode(composer, APP_CENTERED, cell, 4.0f)
        // Apps without a bitmap get a 48-unit icon tinted with the accent color, so every cell
        // keeps the same icon size.
        if (app.bitmap != null) {
            ImageFromBitmap(app.bitmap, app.name, Clips.clip(SizeKt.size(root, 48.0f), Shapes.rounded(12.0f)), composer)
        } else {
            IconView.icon(IconCache.fallback, null, SizeKt.size(root, 48.0f), colors.accent(), composer, 3504, 0)
        }
        Texts.text(
            app.name, null, colors.textPrimary, TextUnits.sp(11), Weight.medium, null, 0L, TextAlignment(3), 0L, 2,
            false, 1, 0, null, composer, 200064, 3120, 120274
        )
        // Closes the node opened by openAppNode above; the two calls must stay paired.
        composer.endNode()
        return Unit
    }
}

/**
 * Replace flow: clears confirmation to close the slot dialog, then opens the picker for the same
 * slot, so the next pick goes into that slot.
 */
class IndexStateLambda(private val slot: Int, private val confirmation: MutableValue, private val picker: MutableValue) : Action0 {
    override fun invoke(): Any? {
        confirmation.value = null
        picker.value = slot
        return Unit
    }
}

// Reloads the pinned packages after one was saved.
class ContextStateLambda(private val context: Context, private val pinned: MutableValue, private val kind: Int) : Action0 {
    /**
     * Reads the pinned packages from storage again, so the slots show the change pinPackage just
     * made.
     */
    override fun invoke(): Any? {
        pinned.value = loadPinnedPackages(context)
        return Unit
    }
}

// Removes the pinned app of the slot dialog's slot.
class ContextStatesLambda(
    private val context: Context, private val pinned: MutableValue, private val confirmation: MutableValue, private val kind: Int
) : Action0 {
    override fun invoke(): Any? {
        // The pair is (slot, app) as set by PinSlotLambda; only the slot is used here.
        val pending = confirmation.value as Pair<*, *>?
        if (pending != null) {
            // Removal stores an empty package name for the slot through the same pinPackage path
            // and passes a reload of the pinned list as its callback.
            pinPackage(context, (pending.first as Number).toInt(), "", ContextStateLambda(context, pinned, 1))
        }
        // Cleared even when nothing was pending, so the slot dialog always closes.
        confirmation.value = null
        return Unit
    }
}

// Opens the app and clears the dialog state.
class AppActionLambda(private val onAction: Action1, private val app: AppInfo, private val state: MutableValue, private val kind: Int) : Action0 {
    override fun invoke(): Any? {
        // The dialog state is cleared before the app is opened.
        state.value = null
        onAction.invoke(app)
        return Unit
    }
}

// Pins the options dialog's app to the slot it is invoked with.
class AppInfoLambda(private val context: Context, private val pinned: MutableValue, private val detail: MutableValue, private val kind: Int) : Action1 {
    /**
     * p1 is the slot chosen in the options dialog; nothing is pinned if no app is held in detail.
     */
    override fun invoke(p1: Any?): Any? {
        val app = detail.value as AppInfo?
        if (app != null) {
            pinPackage(context, (p1 as Number).toInt(), app.packageName, ContextStateLambda(context, pinned, 1))
        }
        // Always closes the options dialog, including when detail was already null.
        detail.value = null
        return Unit
    }
}

/**
 * Picker choice: passes the slot, package and onSaved to pinPackage, then runs onDismiss to close
 * the picker.
 */
class SlotPick(
    private val context: Context, private val slot: Int, private val packageName: String, private val onSaved: Action0, private val onDismiss: Action0
) : Action0 {
    override fun invoke(): Any? {
        pinPackage(context, slot, packageName, onSaved)
        onDismiss.invoke()
        return Unit
    }
}

// The header clock: time and date, updated every second.
class ClockLambda(private val time: MutableValue, private val date: MutableValue, private val completion: Any?) : Action2 {
    /**
     * Runs as a suspending effect that never ends by itself. It stops only when its coroutine is
     * cancelled, which delay honours.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = runEffect(p2) {
        while (true) {
            val now = Date()
            // Formatters are created on each tick with Locale.getDefault(), so a locale change
            // shows at the next update. HH:mm gives 24-hour hours and minutes.
            time.value = SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)
            date.value = SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now)
            // Updates once a second, so the displayed minute can lag the real change by up to one
            // second.
            delay(1000)
        }
    }
}

// Overlay: the session's add-time (kind 1: no coin link, nothing to add) and end (kind 0) callbacks.
class TickHandler(private val seconds: IntValue, private val kind: Int) : Action0 {
    /**
     * Kind 0 sets the remaining seconds to 0; any other kind returns without changing anything.
     */
    override fun invoke(): Any? {
        if (kind == 0) {
            seconds.setIntValue(0)
        }
        return Unit
    }
}

/**
 * Effect that opens the expanded panel when pause mode is on. When pause mode is off, expanded is
 * left as it is.
 */
class ExpandEffect(private val pauseMode: Boolean, private val expanded: MutableValue, private val completion: Any?, private val kind: Int) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        if (pauseMode) {
            expanded.value = true
        }
        return Unit
    }
}

// Nothing to run while locked: the lock panel's tap calls onUnlock.
class LockEffect(private val locked: Boolean, private val onUnlock: Action0, private val completion: Any?, private val kind: Int) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = Unit
}

/**
 * Each time the effect runs, it reports the current visibility of the settings card and of the
 * info page to their callbacks.
 */
class DialogEffect(
    private val onSettingsShown: Action1, private val onInfoShown: Action1, private val settingsVisible: MutableValue,
    private val infoVisible: MutableValue, private val completion: Any?
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        onSettingsShown.invoke(settingsVisible.value)
        onInfoShown.invoke(infoVisible.value)
        return Unit
    }
}

// Kind 13: re-reads the panel title; kind 14: re-reads the Wi-Fi state.
class RefreshTask(private val source: Any, private val state: ValueState, private val completion: Any?, private val kind: Int) : Action2 {
    /**
     * Kind 13 polls every second and kind 14 every 5 seconds. Both loops end only through
     * cancellation at delay.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = runEffect(p2) {
        while (true) {
            (state as MutableValue).value = if (kind == 13) LabelSource.read(source as Context) else (source as DeviceSettings).connection()
            delay(if (kind == 13) 1000 else 5000)
        }
    }
}

/**
 * Forwards both arguments to onTouch unchanged.
 */
class TouchHandler(private val onTouch: Action2, private val completion: Any?, private val kind: Int) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        onTouch.invoke(p1, p2)
        return Unit
    }
}

// A tap on the panel's timer opens the settings card.
class HeaderTouch(
    private val scope: CoroutineScope, private val settings: DeviceSettings, private val settingsVisible: MutableValue,
    private val completion: Any?, private val kind: Int
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        settingsVisible.value = true
        return Unit
    }
}

// A tap on the compact badge expands the panel.
class BadgeTouch(
    private val scope: CoroutineScope, private val settings: DeviceSettings, private val expanded: MutableValue,
    private val settingsVisible: MutableValue, private val completion: Any?, private val kind: Int
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        expanded.value = true
        return Unit
    }
}

/**
 * Closing collapses the panel first. In pause mode, closing also ends the session through
 * onEndSession.
 */
class CloseAction(private val pauseMode: Boolean, private val onEndSession: TickHandler, private val expanded: MutableValue) : Action0 {
    override fun invoke(): Any? {
        expanded.value = false
        if (pauseMode) {
            onEndSession.invoke()
        }
        return Unit
    }
}

/**
 * Ends the session before collapsing the panel, in any mode.
 */
class EndAction(private val onEndSession: TickHandler, private val expanded: MutableValue, private val kind: Int) : Action0 {
    override fun invoke(): Any? {
        onEndSession.invoke()
        expanded.value = false
        return Unit
    }
}

/**
 * Coin button: forwards to onAddTime, whose kind decides whether anything is added.
 */
class CoinAction(private val kind: Int, private val onAddTime: TickHandler) : Action0 {
    override fun invoke(): Any? = onAddTime.invoke()
}

// The panel's settings button opens the system settings and collapses the panel.
class SettingsAction(private val context: Context, private val expanded: MutableValue, private val kind: Int) : Action0 {
    override fun invoke(): Any? {
        // The panel is collapsed before the start attempt, so it closes even when opening the
        // settings screen fails.
        expanded.value = false
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that is not an
            // activity.
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            // A failure is only logged; apart from the collapse, the tap then has no visible
            // effect.
            Log.e("SessionOverlay", "Cannot open settings: ${e.message}")
        }
        return Unit
    }
}

class ConnectionSwitch(private val settings: DeviceSettings, private val context: Context, private val state: ValueState, private val kind: Int) : Action0 {
    override fun invoke(): Any? {
        // Toggles Wi-Fi by writing the opposite of the stored pair's first element, then re-reads
        // connection(), so state shows what the device reports rather than what was requested.
        settings.setConnection(!(((state as MutableValue).value as Pair<*, *>).first as Boolean))
        state.value = settings.connection()
        return Unit
    }
}

class BrightnessChange(private val onChange: Action1, private val settings: DeviceSettings, private val state: FloatValue, private val kind: Int) : Action1 {
    override fun invoke(p1: Any?): Any? {
        // The overlay test moves the slider to its maximum and expects system brightness 255 and
        // the label "Brightness 100%".
        val value = (p1 as Number).toFloat()
        // Order: system setting first, then local state, then the caller's callback with the same
        // value.
        settings.setBrightness(value)
        state.setFloatValue(value)
        onChange.invoke(value)
        return Unit
    }
}

class VolumeChange(private val kind: Int, private val settings: DeviceSettings, private val state: IntValue) : Action1 {
    override fun invoke(p1: Any?): Any? {
        // Rounds the slider's float to the nearest integer (7.5 becomes 8). The value stored is
        // the one read back from settings, so a volume adjusted by the device shows as adjusted.
        val value = (p1 as Number).toFloat().roundToInt()
        settings.setVolume(value)
        state.setIntValue(settings.volume())
        return Unit
    }
}

class ClickAction(private val kind: Int, private val action: Action0) : Action0 {
    /**
     * Returns the wrapped action's result unchanged.
     */
    override fun invoke(): Any? = action.invoke()
}

// Takes a tap (or a callback) and does nothing.
class NoOpAction(private val kind: Int) : Action0, Action1, Action2 {
    override fun invoke(): Any? = Unit

    override fun invoke(p1: Any?): Any? = Unit

    override fun invoke(p1: Any?, p2: Any?): Any? = Unit
}

/**
 * Switches from the settings card to the info page by hiding one and showing the other, in that
 * order.
 */
class PageSwitch(private val settingsVisible: MutableValue, private val infoVisible: MutableValue) : Action0 {
    override fun invoke(): Any? {
        settingsVisible.value = false
        infoVisible.value = true
        return Unit
    }
}

class TitleSave(private val context: Context) : Action1 {
    override fun invoke(p1: Any?): Any? {
        // Saves the submitted title through LabelSource; RefreshTask kind 13 reads it back within
        // a second.
        LabelSource.save(context, p1 as String)
        return Unit
    }
}

/**
 * Submit order: busy is set, onSubmit receives the field text, busy is cleared, and then onConfirm
 * runs. input must hold a String, or the cast throws.
 */
class SubmitAction(private val input: MutableValue, private val busy: MutableValue, private val onSubmit: Action1, private val onConfirm: Action0) : Action0 {
    override fun invoke(): Any? {
        busy.value = true
        onSubmit.invoke(input.value as String)
        busy.value = false
        onConfirm.invoke()
        return Unit
    }
}

/**
 * Restart holder for SessionOverlay: re-runs it with every stored argument, the new composer and
 * the lowest changed bit set.
 */
class OverlayRestart(
    private val remainingSeconds: Int, private val onAddTime: TickHandler, private val pauseCredits: Int, private val pauseSeconds: Int,
    private val onEndSession: TickHandler, private val coinSlotReady: Boolean, private val coinSlotBusy: Boolean, private val pauseMode: Boolean,
    private val themeIndex: Int, private val status: com.pisophone.kiosk.model.BatteryStatus, private val highlight: Boolean,
    private val badgeValue: Int, private val badgeTotal: Int, private val locked: Boolean, private val onUnlock: Action0,
    private val onSettingsShown: Action1, private val onInfoShown: Action1, private val onBrightnessChange: Action1, private val onTouch: Action2,
    private val changed: Int,
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        SessionOverlay(
            remainingSeconds, onAddTime, pauseCredits, pauseSeconds, onEndSession, coinSlotReady, coinSlotBusy, pauseMode, themeIndex,
            status, highlight, badgeValue, badgeTotal, locked, onUnlock, onSettingsShown, onInfoShown, onBrightnessChange, onTouch,
            p1 as UiComposer, changed or 1
        )
        return Unit
    }
}

// Status panel: re-reads device owner and ADB state.
class StatusRefresh(private val context: Context, private val ownerState: MutableValue, private val adbState: MutableValue, private val kind: Int) : Action0 {
    override fun invoke(): Any? {
        // as? yields null when the service is unavailable; the elvis operator below then reports
        // the app as not the owner.
        val manager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? android.app.admin.DevicePolicyManager
        ownerState.value = try {
            manager?.isDeviceOwnerApp(context.packageName) ?: false
        } catch (e: Exception) {
            false
        }
        adbState.value = try {
            // A missing setting defaults to 0, so ADB counts as enabled only when the value is
            // exactly 1; any exception also yields false.
            Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
        } catch (e: Exception) {
            false
        }
        return Unit
    }
}

class StatusEffect(private val refresh: Action0, private val completion: Any?, private val kind: Int) : Action2 {
    /**
     * Runs the refresh once per effect run and returns its result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = refresh.invoke()
}

/**
 * Restart holder for KioskStatusPanel, keeping the same context and dismiss callback.
 */
class PanelRestart(private val changed: Int, private val kind: Int, private val context: Context, private val onDismiss: Action0) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        KioskStatusPanel(context, onDismiss, p1 as UiComposer, changed or 1)
        return Unit
    }
}

// Title dialog: focuses the field and shows the keyboard.
class FocusTask(private val focus: FocusHandle, private val keyboard: SoftKeyboard, private val completion: Any?, private val kind: Int) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Focus is requested before the keyboard is shown, so typing goes into the title field.
        focus.requestFocus()
        keyboard.show()
        return Unit
    }
}

/**
 * Restart holder for CenteredCardDialog, re-running it with the stored colors and callbacks.
 */
class DialogRestart(
    private val context: Context, private val cardColor: Long, private val accentColor: Long, private val textColor: Long,
    private val fieldColor: Long, private val hintColor: Long, private val onConfirm: Action0, private val onSubmit: Action1,
    private val onClose: Action0, private val changed: Int,
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        CenteredCardDialog(context, cardColor, accentColor, textColor, fieldColor, hintColor, onConfirm, onSubmit, onClose, p1 as UiComposer, changed or 1)
        return Unit
    }
}

/**
 * Restart holder for MenuButton; defaults is passed on unchanged, while changed gets its lowest
 * bit set.
 */
class MenuButtonRestart(
    private val icon: ImageVector, private val iconColor: Long, private val title: String, private val subtitle: String,
    private val containerColor: Long, private val contentColor: Long, private val border: ColorValue?, private val onClick: Action0,
    private val changed: Int, private val defaults: Int,
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        MenuButton(icon, iconColor, title, subtitle, containerColor, contentColor, border, onClick, p1 as UiComposer, changed or 1, defaults)
        return Unit
    }
}

// Restart of the app parts (kind: which part), re-run with the caller's args.
@Suppress("UNCHECKED_CAST")
class PartRestart(private val kind: Int, private val args: Array<Any?>, private val flags: Int) : Action2 {
    /**
     * args must follow the parameter order of the composable that kind selects. A wrong count or
     * type fails with an index or cast error when the restart runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val c = p1 as UiComposer
        // Sets the lowest bit for every kind; for example, stored flags of 4 become 5.
        val f = flags or 1
        when (kind) {
            0 -> pinPickerDialog(args[0] as Context, args[1] as Int, args[2] as List<AppInfo>, args[3] as KioskColors, args[4] as Action0, args[5] as Action0, c, f)
            1 -> pinnedAppDialog(
                args[0] as Context, args[1] as Int, args[2] as AppInfo, args[3] as KioskColors, args[4] as Action0, args[5] as Action0, args[6] as Action0,
                args[7] as Action0, c, f
            )
            2 -> appOptionsDialog(args[0] as Context, args[1] as AppInfo, args[2] as KioskColors, args[3] as Action0, args[4] as Action1, c, f)
            3 -> batteryBanner(args[0] as com.pisophone.kiosk.model.BatteryStatus, args[1] as UiModifier?, c, f)
            4 -> lockPanel(args[0] as Int, args[1] as Int, args[2] as UiModifier, c, f)
            5 -> batteryIndicator(args[0] as Int, args[1] as Pair<*, *>, args[2] as Long, c, f)
            6 -> brightnessSlider(args[0] as Float, args[1] as Action1, c, f)
            7 -> volumeSlider(args[0] as Int, args[1] as Int, args[2] as Long, args[3] as Action1, c, f)
            else -> connectionToggle(args[0] as Pair<*, *>, args[1] as Action0, c, f)
        }
        return Unit
    }
}
