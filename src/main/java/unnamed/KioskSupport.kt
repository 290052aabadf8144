/*
 * Top-level helpers for a kiosk launcher built on a Compose-style composer. The home screen keeps
 * its state in remembered values: pinned packages, the picker slot, a pending confirmation, the
 * app whose details are open, and the search text. From that state it emits nested layout nodes, a
 * filtered app grid and up to three dialogs. The composable entries share one protocol: open a
 * restart group, turn the caller's flags plus changed() results into dirty bits, skip when nothing
 * changed, and store a restart block at the end, so every start call must be closed by its
 * matching end call in order. launchApp finds an activity for a package and starts it, first
 * adding the package to the device-owner lock task list when it can. The rest are pure helpers
 * (host and IPv6 canonicalisation, media type parsing, a table-driven code decoder with a bit
 * reader, and focus routing) plus shared top-level fields.
 */
package unnamed

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import com.pisophone.kiosk.model.AppInfo
import com.pisophone.kiosk.receiver.KioskDeviceAdminReceiver
import java.net.IDN
import java.net.InetAddress
import java.text.DecimalFormat
import java.util.Arrays
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

@JvmField
var primaryFont: ImageVector? = null

@JvmField
var secondaryFont: ImageVector? = null

@JvmField
var bitmapBuffer: BitmapHandle? = null

@JvmField
var pictureRecorder: CanvasHolder? = null

@JvmField
var sharedState: SharedState? = null

/**
 * Each is created once during class initialization and shared by every user; the two differ only
 * in the integer passed to the constructor.
 */
@JvmField
val firstArrangement = HorizontalArrangement(0)

@JvmField
val secondArrangement = HorizontalArrangement(1)

/**
 * Each lambda constant is built once at initialization, so every composition that passes it hands
 * over the same instance instead of a new one per pass.
 */
@JvmField
val emptyContentLambda = EmptyLambdaBody(11).let { ComposableLambda(1398921221, false, it) }

@JvmField
val itemContentLambda = EmptyLambdaBody(12).let { ComposableLambda(-1032327876, false, it) }

@JvmField
val buttonContentLambda = EmptyLambdaBody(6).let { ComposableLambda(-175408978, false, it) }

/**
 * A zero-length array has no elements to write, so one instance can be handed out wherever an
 * empty byte array is needed.
 */
@JvmField
val emptyBytes = ByteArray(0)

@JvmField
val serviceClassBits = byteArrayOf(55, 56, 57, 58, 59, 60, 49, 50, 51, 52)

@JvmField
val numericPostcodeLengthBits = byteArrayOf(39, 40, 41, 42, 31, 32)

@JvmField
val numericPostcodeBits = byteArrayOf(
    33, 34, 35, 36, 25, 26,
    27, 28, 29, 30, 19, 20,
    21, 22, 23, 24, 13, 14,
    15, 16, 17, 18, 7, 8,
    9, 10, 11, 12, 1, 2
)

@JvmField
val alphanumericPostcodeBits = arrayOf(
    byteArrayOf(39, 40, 41, 42, 31, 32),
    byteArrayOf(33, 34, 35, 36, 25, 26),
    byteArrayOf(27, 28, 29, 30, 19, 20),
    byteArrayOf(21, 22, 23, 24, 13, 14),
    byteArrayOf(15, 16, 17, 18, 7, 8),
    byteArrayOf(9, 10, 11, 12, 1, 2)
)

@JvmField
val decodeTables = arrayOf(
    "\u000DABCDEFGHIJKLMNOPQRSTUVWXYZ\uFFFA\u001C\u001D\u001E\uFFFB \uFFFC\"#\$%&'()*+,-./0123456789:\uFFF1\uFFF2\uFFF3\uFFF4\uFFF8",
    "`abcdefghijklmnopqrstuvwxyz\uFFFA\u001C\u001D\u001E\uFFFB{\uFFFC}~\u007F;<=>?[\\]^_ ,./:@!|\uFFFC\uFFF5\uFFF6\uFFFC\uFFF0\uFFF2\uFFF3\uFFF4\uFFF7",
    "\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D0\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D7\u00D8\u00D9\u00DA\uFFFA\u001C\u001D\u001E\uFFFB\u00DB\u00DC\u00DD\u00DE\u00DF\u00AA\u00AC\u00B1\u00B2\u00B3\u00B5\u00B9\u00BA\u00BC\u00BD\u00BE\u0080\u0081\u0082\u0083\u0084\u0085\u0086\u0087\u0088\u0089\uFFF7 \uFFF9\uFFF3\uFFF4\uFFF8",
    "\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF\u00F0\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F7\u00F8\u00F9\u00FA\uFFFA\u001C\u001D\u001E\uFFFB\u00FB\u00FC\u00FD\u00FE\u00FF\u00A1\u00A8\u00AB\u00AF\u00B0\u00B4\u00B7\u00B8\u00BB\u00BF\u008A\u008B\u008C\u008D\u008E\u008F\u0090\u0091\u0092\u0093\u0094\uFFF7 \uFFF2\uFFF9\uFFF4\uFFF8",
    "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\u000A\u000B\u000C\u000D\u000E\u000F\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001A\uFFFA\uFFFC\uFFFC\u001B\uFFFB\u001C\u001D\u001E\u001F\u009F\u00A0\u00A2\u00A3\u00A4\u00A5\u00A6\u00A7\u00A9\u00AD\u00AE\u00B6\u0095\u0096\u0097\u0098\u0099\u009A\u009B\u009C\u009D\u009E\uFFF7 \uFFF2\uFFF3\uFFF9\uFFF8"
)

/**
 * CIE 1931 xy chromaticity coordinates of the standard illuminants C, D50, D60 and D65.
 */
@JvmField
val whitePointC = Chromaticity(0.31006f, 0.31616f)

@JvmField
val whitePointD50 = Chromaticity(0.34567f, 0.3585f)

@JvmField
val whitePointD60 = Chromaticity(0.32168f, 0.33767f)

@JvmField
val whitePointD65 = Chromaticity(0.31271f, 0.32902f)

/**
 * D50 white as XYZ with Y fixed at 1. From whitePointD50: X = x / y = 0.34567 / 0.3585 ≈ 0.96421
 * and Z = (1 - x - y) / y = 0.29583 / 0.3585 ≈ 0.82519.
 */
@JvmField
val whiteReference = floatArrayOf(0.964212f, 1.0f, 0.825188f)

/**
 * Only Metrics(1000) is stored. Because also returns its receiver, the three constructions inside
 * the block run once at initialization and do not change the stored value.
 */
@JvmField
val defaultMetrics = Metrics(1000).also {
    Metrics(1007)
    Metrics(1008)
    Metrics(1002)
}

/**
 * An Any() instance carries no data, so whatever it guards depends on all code synchronizing on
 * this exact instance.
 */
@JvmField
val lock = Any()

/**
 * Returns Nothing, so for the compiler a call ends the caller's control flow; parseMediaType
 * relies on this to finish without a return after its last line.
 */
fun throwIllegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

/**
 * Same shape as throwIllegalArgument; attachComposition and requireView use it to stop on a broken
 * precondition.
 */
fun throwIllegalState(message: String): Nothing = throw IllegalStateException(message)

/**
 * Translates the internal direction codes 1..6 into View focus constants and returns null for any
 * other code; toVariant is its exact inverse. The numbers do not coincide: code 1 maps to
 * FOCUS_FORWARD, whose platform value is 2, and code 5 maps to FOCUS_UP, which is 33.
 */
fun mapFlag(flags: Int): Int? = when (flags) {
    5 -> View.FOCUS_UP
    6 -> View.FOCUS_DOWN
    3 -> View.FOCUS_LEFT
    4 -> View.FOCUS_RIGHT
    1 -> View.FOCUS_FORWARD
    2 -> View.FOCUS_BACKWARD
    else -> null
}

/**
 * Returns a canonical lowercase host, or null when the input cannot be one. Any input containing
 * ':' is treated as an IP literal and printed in compressed IPv6 form, or in dotted IPv4 form when
 * the bytes are IPv4-mapped. Every other string goes through IDN ASCII conversion and a
 * character-range check.
 */
fun canonicalHost(host: String): String? {
    if (host.contains(":")) {
        val literal = if (host.startsWith("[") && host.endsWith("]")) {
            // Brackets are stripped only when both are present. An input like [::1 is parsed
            // whole, so the '[' fails hex parsing and the result is null.
            parseIpv6(host, 1, host.length - 1)
        } else {
            parseIpv6(host, 0, host.length)
        } ?: return null
        // InetAddress.getByAddress returns a 4-byte Inet4Address when the 16 parsed bytes are
        // IPv4-mapped, so both sizes reach this point.
        val bytes = literal.address
        if (bytes.size == 16) {
            // Find the longest run of zero groups to collapse into "::".
            var bestStart = -1
            // bestStart stays -1 when no run qualifies; since position is never -1, the output
            // loop then prints every group.
            var bestLength = 0
            var index = 0
            while (index < bytes.size) {
                var runEnd = index
                // Advances one 16-bit group (two bytes) at a time while both bytes of the group
                // are zero; runEnd stops on the first nonzero group or at 16.
                while (runEnd < 16 && bytes[runEnd].toInt() == 0 && bytes[runEnd + 1].toInt() == 0) {
                    runEnd += 2
                }
                val runLength = runEnd - index
                // A run must cover at least two groups (4 bytes), so a lone zero group is printed
                // as 0. The strict > keeps the first of equally long runs. Example:
                // a:0:0:b:0:0:0:c picks the three-group run at byte 8 and prints a:0:0:b::c.
                if (runLength > bestLength && runLength >= 4) {
                    bestStart = index
                    bestLength = runLength
                }
                // Skips the nonzero group that ended the run; when the run reached byte 16, this
                // ends the loop.
                index = runEnd + 2
            }

            val result = StringBuilder()
            var position = 0
            while (position < bytes.size) {
                // At the start of the chosen run, one ':' is written, and the separator written by
                // the next group completes the "::". Example: a:b:0:0:0:0:0:c becomes a:b::c.
                if (position == bestStart) {
                    result.append(':')
                    position += bestLength
                    // A run that reaches the last byte has no following group to supply the second
                    // ':', so it is added here. All-zero input therefore prints :: and
                    // a:0:0:0:0:0:0:0 prints a::.
                    if (position == 16) result.append(':')
                    continue
                }
                if (position > 0) result.append(':')
                // Rebuilds the 16-bit group big-endian, with both bytes masked to unsigned.
                // toString(16) prints lowercase hex without leading zeros, so 0x0db8 becomes db8.
                val value = ((bytes[position].toInt() and 0xff) shl 8) or (bytes[position + 1].toInt() and 0xff)
                result.append(value.toString(16))
                position += 2
            }
            return result.toString()
        }
        // After the 16-byte branch, only the 4-byte IPv4-mapped form is expected. Any other length
        // raises AssertionError instead of returning null.
        if (bytes.size != 4) {
            throw AssertionError("Invalid IPv6 address: '$host'")
        }
        return literal.hostAddress
    }
    return try {
        // IDN.toASCII converts internationalized labels and throws IllegalArgumentException on
        // invalid input. Lowercasing with Locale.US keeps locale rules, such as a Turkish dotless
        // i, from changing letters. An empty result, or one with any code below 32 or above 126,
        // gives null.
        IDN.toASCII(host).lowercase(Locale.US).takeIf { normalized ->
            normalized.isNotEmpty() &&
                normalized.all { char -> char.code > 31 && char.code < 127 && "".indexOf(char) == -1 }
        }
    } catch (e: IllegalArgumentException) {
        // Invalid IDN input is reported as null, like every other rejection in this function.
        null
    }
}

/**
 * Inverse of mapFlag: each View focus constant goes back to the internal code mapFlag accepts,
 * wrapped in Variant; other values give null.
 */
fun toVariant(flags: Int): Variant? = when (flags) {
    View.FOCUS_BACKWARD -> Variant(2)
    View.FOCUS_FORWARD -> Variant(1)
    View.FOCUS_LEFT -> Variant(3)
    View.FOCUS_UP -> Variant(5)
    View.FOCUS_RIGHT -> Variant(4)
    View.FOCUS_DOWN -> Variant(6)
    else -> null
}

/**
 * Builds a fresh map from LocalMap.empty instead of copying parent, so the result holds entries
 * only for the provided values. previous.get(key) lets each key build its new holder from the one
 * it had last time.
 */
fun updateLocalMap(values: Array<ProvidedValue>, parent: LocalMap, previous: LocalMap): LocalMap {
    val builder = LocalMapBuilder(LocalMap.empty)
    for (value in values) {
        val key = value.local
        // A value is written when it may override, or when parent has no entry for its key; a
        // non-overriding value whose key parent already holds is dropped.
        if (value.canOverride || !parent.containsKey(key)) {
            builder.put(key, key.updatedHolder(value, previous.get(key)))
        }
    }
    return builder.build()
}

/**
 * Returns the nearest UndispatchedCoroutine among the caller frames of continuation and records
 * context and oldValue on it, or returns null when there is none.
 */
fun updateUndispatchedCompletion(
    continuation: Continuation<Any?>,
    context: CoroutineContext,
    oldValue: Any?
): UndispatchedCoroutine? {
    var completion: UndispatchedCoroutine? = null
    // The walk happens only when continuation exposes caller frames and context carries
    // UndispatchedMarker; otherwise nothing is saved and the result is null.
    if (continuation is CoroutineStackFrame && context.get(UndispatchedMarker.key) != null) {
        var frame: CoroutineStackFrame = continuation
        // The continuation itself is never tested as UndispatchedCoroutine; only frames reached
        // through callerFrame are. The walk stops at a DispatchedCoroutine, at a frame with no
        // caller, or at the first match.
        while (frame !is DispatchedCoroutine) {
            frame = frame.callerFrame ?: break
            if (frame is UndispatchedCoroutine) {
                completion = frame
                break
            }
        }
        // saveThreadContext runs only on a found frame, so a walk that ends without a match leaves
        // every frame untouched.
        completion?.saveThreadContext(context, oldValue)
        return completion
    }
    return completion
}

/**
 * Lays out body through subcomposeLayout with a box measure policy, following the restart-group
 * and dirty-bit protocol shared by the composables here.
 */
fun launcherRoot(
    modifier: UiModifier,
    contentAlignment: LayoutAlignment,
    body: ComposableLambda,
    composer: UiComposer,
    flags: Int
) {
    var alignment = contentAlignment
    composer.startRestartGroup(1781813501)
    // The caller's flags are OR-ed with the fixed mask 0x1b0. Only modifier is actually compared,
    // adding 4 when it changed and 2 when it did not.
    val localFlags = (if (composer.changed(modifier)) 4 else 2) or flags or 0x1b0
    // Skipping needs the masked value to equal 0x492. The bits 0x80 and 0x10 always come from
    // 0x1b0, 0x2 comes from an unchanged modifier, and 0x400 comes only from the caller's flags.
    if ((localFlags and 0x493) == 1170 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        val topStart = Alignments.topStart
        alignment = topStart
        // boxPolicy is called on every pass, and its result goes through changed(), so the
        // remembered measure block is rebuilt only when the policy differs from last time.
        val policy = BoxPolicies.boxPolicy(topStart, false)
        val policyChanged = composer.changed(policy)
        var block = composer.rememberedValue()
        // UiComposer.Empty marks a slot that was never written, so the block is also created on
        // first composition.
        if (policyChanged || block === UiComposer.Empty) {
            block = BoxContentLambda(3, policy, body)
            composer.updateRememberedValue(block)
        }
        // Only modifier's three bits (0xe) are forwarded to subcomposeLayout.
        Layouts.subcomposeLayout(modifier, block as Action2, composer, localFlags and 0xe)
    }
    // endRestartGroup returns a scope only when this group can be restarted on its own; the stored
    // block captures the arguments and the caller's original flags for that restart.
    val complete = composer.endRestartGroup()
    if (complete != null) {
        complete.block = BoxRestartLambda(modifier, alignment, body, flags, 1)
    }
}

/**
 * Each call makes a new holder whose Canvas draws into the image ImageBridge.create builds from
 * bitmap.
 */
fun createCanvasHolder(bitmap: BitmapHandle): CanvasHolder = CanvasHolder().apply {
    canvas = Canvas(ImageBridge.create(bitmap))
}

/**
 * Hosts body in a separate popup view owned by PopupHost. A host and its composition are created
 * once per host view and density and registered with a disposable effect keyed on the host. A side
 * effect receives the current onDismiss, options and layout direction after each pass.
 */
fun attachComposition(
    onDismiss: Action0,
    options: PopupOptions,
    body: ComposableLambda,
    composer: UiComposer,
    flags: Int
) {
    composer.startRestartGroup(-2032877254)
    // Each parameter gets three dirty bits. When the caller left them at zero, changed() or
    // changedInstance() supplies 4, 32 or 256 for changed and 2, 16 or 128 for unchanged;
    // otherwise the caller's bits are used as they are.
    var localFlags = if ((flags and 6) == 0) {
        (if (composer.changedInstance(onDismiss)) 4 else 2) or flags
    } else {
        flags
    }
    if ((flags and 0x30) == 0) {
        localFlags = localFlags or if (composer.changed(options)) 32 else 16
    }
    val dirty = if ((flags and 0x180) == 0) {
        localFlags or if (composer.changedInstance(body)) 256 else 128
    } else {
        localFlags
    }
    // 0x92 means all three parameters are unchanged with bit 0 clear; only then may the composer
    // skip the whole body.
    if ((dirty and 0x93) == 146 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        // The three ambient values are read on every pass: view and density decide whether the
        // host is rebuilt, while layoutDirection feeds the host at creation and the updater.
        val view = composer.consume(AndroidLocals.view) as View
        val density = composer.consume(UiLocals.density) as ScreenDensity
        val layoutDirection = composer.consume(UiLocals.layoutDirection) as LayoutDir
        val parentRef = Effects.rememberParentContext(composer)
        // rememberUpdated keeps the newest body in a state object that the wrapped content reads
        // through, so a new body reaches the popup without recreating the host or its composition.
        val currentContent = StateFactory.rememberUpdated(body, composer)
        // The id comes from Initializers.randomUuid through rememberSaveable with no keys, and it
        // is passed to every PopupHost created at this call site.
        val id = Saveables.rememberSaveable(arrayOf<Any>(), null, Initializers.randomUuid, composer, 3072, 6) as UUID
        // Only a change of host view or density creates a new PopupHost. Any other change reuses
        // the existing one.
        val hostChanged = composer.changed(view) or composer.changed(density)
        var composition = composer.rememberedValue()
        val empty = UiComposer.Empty
        if (hostChanged || composition === empty) {
            val created = PopupHost(onDismiss, options, view, layoutDirection, density, id)
            val wrapped = ComposableLambda(488261145, true, HostContentLambda(currentContent, 1))
            val popupView = created.view
            // The parent context must be set before createComposition. Without it, the view must
            // already be attached to a window, or throwIllegalState stops here.
            popupView.setParentCompositionContext(parentRef)
            popupView.content.value = wrapped
            popupView.shouldCreateComposition = true
            if (popupView.parentContext == null && !popupView.isAttachedToWindow) {
                throwIllegalState("createComposition requires either a parent reference or the View to be attachedto a window. Attach the View or call setParentCompositionReference.")
            }
            // createComposition runs once per new host and after content is set, so the first
            // composition already sees the wrapped body.
            popupView.createComposition()
            composer.updateRememberedValue(created)
            composition = created
        }
        val host = composition as PopupHost
        val hostInstanceChanged = composer.changedInstance(host)
        var disposer = composer.rememberedValue()
        // The dispose action is rebuilt only for a new host instance and is registered through
        // disposableEffect with host as its key.
        if (hostInstanceChanged || disposer === empty) {
            disposer = HostDisposeLambda(host, 0)
            composer.updateRememberedValue(disposer)
        }
        Effects.disposableEffect(host, disposer as Action1, composer)
        // The updater is rebuilt when host is new, when onDismiss changed (bits 0xe equal 4), when
        // options changed (bits 0x70 equal 32), or when layoutDirection differs. It is then handed
        // to sideEffect.
        val updateNeeded = composer.changedInstance(host) or ((dirty and 0xe) == 4) or
            ((dirty and 0x70) == 32) or composer.changed(layoutDirection)
        var updater = composer.rememberedValue()
        if (updateNeeded || updater === empty) {
            val created = HostUpdateLambda(host, onDismiss, options, layoutDirection, 0)
            composer.updateRememberedValue(created)
            updater = created
        }
        Effects.sideEffect(updater as Action0, composer)
    }

    // The restart block keeps the caller's original flags, so a restart recomputes the dirty bits
    // from scratch.
    val complete = composer.endRestartGroup()
    if (complete != null) {
        complete.block = HostRestartLambda(onDismiss, options, body, flags, 0)
    }
}

/**
 * The home screen composes, top to bottom, a header with brand and clock, four pinned slots, a
 * search field, and either an empty message or a four-column grid. Up to three dialogs follow,
 * chosen by whether the picker slot, the confirmation pair or the detail app is set.
 */
fun appListScreen(
    apps: List<AppInfo>,
    onAction: Action1,
    composer: UiComposer,
    flags: Int
) {
    val center = Alignments.center
    val centerVertically = Alignments.centerVertically
    val spaceBetween = Arrangement.spaceBetween
    val start = Alignments.start
    val topArrangement = Arrangement.top
    val centerHorizontally = Alignments.centerHorizontally
    composer.startRestartGroup(784356530)
    // Unlike the helpers above, both change checks always run and are OR-ed onto flags.
    // (localFlags and 0x13) == 0x12 then means apps and onAction are both unchanged.
    val localFlags = flags or (if (composer.changedInstance(apps)) 4 else 2) or
        (if (composer.changedInstance(onAction)) 32 else 16)
    if ((localFlags and 0x13) == 18 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        val context = composer.consume(AndroidLocals.context) as Context
        val empty = UiComposer.Empty
        var colorsValue = composer.rememberedValue()
        // Remembered values occupy slots in call order, so these blocks must keep their order and
        // never become conditional. The Empty check makes each of these states be created only
        // once.
        if (colorsValue === empty) {
            colorsValue = KioskColors()
            composer.updateRememberedValue(colorsValue)
        }
        val colors = colorsValue as KioskColors

        var pinnedValue = composer.rememberedValue()
        if (pinnedValue === empty) {
            // Pinned packages are loaded through loadPinnedPackages only the first time;
            // afterwards pinnedApps changes only through the lambdas that capture it.
            pinnedValue = StateFactory.mutableStateOf(loadPinnedPackages(context))
            composer.updateRememberedValue(pinnedValue)
        }
        val pinnedApps = pinnedValue as MutableValue

        var pickerValue = composer.rememberedValue()
        if (pickerValue === empty) {
            // null means no picker is open; otherwise it holds the slot index being chosen, read
            // as Int below.
            pickerValue = StateFactory.mutableStateOf(null)
            composer.updateRememberedValue(pickerValue)
        }
        val pickerSlot = pickerValue as MutableValue

        var confirmationValue = composer.rememberedValue()
        if (confirmationValue === empty) {
            // Holds null, or a Pair of slot index and AppInfo awaiting a decision, as unpacked
            // where the dialog is built.
            confirmationValue = StateFactory.mutableStateOf(null)
            composer.updateRememberedValue(confirmationValue)
        }
        val confirmation = confirmationValue as MutableValue

        var detailValue = composer.rememberedValue()
        if (detailValue === empty) {
            // Holds null, or the AppInfo whose options dialog is open.
            detailValue = StateFactory.mutableStateOf(null)
            composer.updateRememberedValue(detailValue)
        }
        val detail = detailValue as MutableValue

        var queryValue = composer.rememberedValue()
        if (queryValue === empty) {
            queryValue = StateFactory.mutableStateOf("")
            composer.updateRememberedValue(queryValue)
        }
        val query = queryValue as MutableValue

        val currentQuery = query.value as String
        // The current query text and apps are both passed through changed(), so the filtered list
        // is recomputed only when either differs from the last pass.
        val filterChanged = composer.changed(apps) or composer.changed(currentQuery)
        var filteredValue = composer.rememberedValue()
        if (filterChanged || filteredValue === empty) {
            // A blank query, including one of spaces only, shows every app. Otherwise the trimmed
            // needle, lowercased with Locale.ROOT, is matched as a substring of name or
            // packageName, so "  Cam " matches an app named Camera.
            if ((query.value as String).isBlank()) {
                filteredValue = apps
            } else {
                val needle = (query.value as String).trim().lowercase(Locale.ROOT)
                val matches = ArrayList<AppInfo>()
                for (app in apps) {
                    if (app.name.lowercase(Locale.ROOT).contains(needle) ||
                        app.packageName.lowercase(Locale.ROOT).contains(needle)
                    ) {
                        matches.add(app)
                    }
                }
                filteredValue = matches
            }
            // The result, either apps itself or a new list, stays in its slot and is reused until
            // apps or the query change.
            composer.updateRememberedValue(filteredValue)
        }
        val filtered = filteredValue as List<*>

        val fullSize = SizeKt.fillMaxSize()
        val background = colors.background
        val surface = colors.surface
        val outline = colors.outline
        // The root column fills the screen with the background color and then applies insets.
        // Every node up to the endNode after the grid is its child.
        val rootModifier = ModifierUtils.withInsets(
            BackgroundKt.background(fullSize, background),
            InsetSides(3, 6)
        )
        val rootPolicy = ColumnPolicies.columnPolicy(topArrangement, centerHorizontally, composer, 48)
        val rootHash = composer.compoundKeyHash
        val rootLocals = composer.currentCompositionLocalMap
        val rootMaterialized = ModifierUtils.materialize(composer, rootModifier)
        val rootFactory = NodeOps.nodeFactory
        // The node pattern repeats for each layout below: read the key hash, locals and
        // materialized modifier, create the node when inserting or reuse it otherwise, then set
        // the policy, locals, hash and modifier. Each startReusableNode needs a matching endNode.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(rootFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, rootPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, rootLocals)
        val rootHashSetter = NodeOps.setKeyHash
        // The key-hash setter runs only for a new node or when the remembered hash differs,
        // avoiding a write on every pass.
        if (composer.inserting || composer.rememberedValue() != rootHash) {
            Updaters.applyKeyHash(rootHash, composer, rootHash, rootHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, rootMaterialized)

        val modifierRoot = EmptyModifier
        val headerModifier = PaddingKt.padding(
            SizeKt.fillMaxWidth(modifierRoot), 20.0f, 12.0f
        )
        val headerPolicy = ColumnPolicies.columnPolicy(topArrangement, start, composer, 0)
        val headerHash = composer.compoundKeyHash
        val headerLocals = composer.currentCompositionLocalMap
        val headerMaterialized = ModifierUtils.materialize(composer, headerModifier)
        val headerFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(headerFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, headerPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, headerLocals)
        val headerHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != headerHash) {
            Updaters.applyKeyHash(headerHash, composer, headerHash, headerHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, headerMaterialized)

        val headerRowModifier = SizeKt.fillMaxWidth(modifierRoot)
        val headerRowPolicy = RowPolicies.rowPolicy(spaceBetween, centerVertically, composer, 54)
        val headerRowHash = composer.compoundKeyHash
        val headerRowLocals = composer.currentCompositionLocalMap
        val headerRowMaterialized = ModifierUtils.materialize(composer, headerRowModifier)
        val headerRowFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(headerRowFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, headerRowPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, headerRowLocals)
        val headerRowHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != headerRowHash) {
            Updaters.applyKeyHash(headerRowHash, composer, headerRowHash, headerRowHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, headerRowMaterialized)

        val brandPolicy = RowPolicies.rowPolicy(SpacedArrangement(8.0f), centerVertically, composer, 54)
        val brandHash = composer.compoundKeyHash
        val brandLocals = composer.currentCompositionLocalMap
        val brandMaterialized = ModifierUtils.materialize(composer, modifierRoot)
        val brandFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(brandFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, brandPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, brandLocals)
        val brandHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != brandHash) {
            Updaters.applyKeyHash(brandHash, composer, brandHash, brandHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, brandMaterialized)

        val logo = IconCache.logo
        val logoTint = colors.accent()
        IconView.icon(
            logo, "BrightTab", SizeKt.size(modifierRoot, 24.0f), logoTint, composer, 3504, 0
        )
        val rowStart = Arrangement.start
        val top = Alignments.top
        val brandTextPolicy = RowPolicies.rowPolicy(rowStart, top, composer, 0)
        val brandTextHash = composer.compoundKeyHash
        val brandTextLocals = composer.currentCompositionLocalMap
        val brandTextMaterialized = ModifierUtils.materialize(composer, modifierRoot)
        val brandTextFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(brandTextFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, brandTextPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, brandTextLocals)
        val brandTextHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != brandTextHash) {
            Updaters.applyKeyHash(brandTextHash, composer, brandTextHash, brandTextHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, brandTextMaterialized)

        val firstWordSize = TextUnits.sp(18)
        val brandWeight = Weight.extraBold
        val firstWordSpacing = TextUnits.sp(1)
        Texts.text(
            "BRIGHT", null, colors.textPrimary, firstWordSize, brandWeight, null, firstWordSpacing, null, 0L, 0,
            false, 0, 0, null, composer, 12782982, 0, 130898
        )
        val secondWordSize = TextUnits.sp(18)
        val secondWordSpacing = TextUnits.sp(1)
        Texts.text(
            "TAB", null, colors.accent(), secondWordSize, brandWeight, null, secondWordSpacing, null, 0L, 0,
            false, 0, 0, null, composer, 12782982, 0, 130898
        )
        // Closes the row holding the two brand words.
        composer.endNode()
        val badgeColor = ColorValue.withAlpha(0.12f, colors.accent())
        val badgeShape = Shapes.rounded(100.0f)
        val badgeBorder = StrokeStyle(1.0f, ColorValue.withAlpha(0.3f, colors.accent()))
        Surfaces.surface(
            PaddingKt.padding(modifierRoot, 4.0f, 0.0f, 0.0f, 0.0f, 14),
            badgeShape,
            badgeColor,
            0L,
            0.0f,
            badgeBorder,
            rememberComposableLambda(-1634863741, ColorsLambda(colors, 4), composer),
            composer,
            14156166,
            56
        )
        // Closes the brand row (logo, words and badge); the next endNode closes the header row.
        composer.endNode()
        composer.endNode()
        SpacerUtil.spacer(composer, SizeKt.height(modifierRoot, 8.0f))
        // clockHeader emits exactly one row node, inside the header column.
        clockHeader(colors, composer)
        // Closes the header column; the divider below is a direct child of the root column.
        composer.endNode()

        WidgetKit.divider(null, 1.0f, ColorValue.withAlpha(0.6f, outline), composer, 432, 1)

        val pinnedSectionModifier = PaddingKt.padding(
            SizeKt.fillMaxWidth(modifierRoot), 16.0f, 10.0f
        )
        val pinnedSectionPolicy = ColumnPolicies.columnPolicy(topArrangement, start, composer, 0)
        val pinnedSectionHash = composer.compoundKeyHash
        val pinnedSectionLocals = composer.currentCompositionLocalMap
        val pinnedSectionMaterialized = ModifierUtils.materialize(composer, pinnedSectionModifier)
        val pinnedSectionFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(pinnedSectionFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, pinnedSectionPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, pinnedSectionLocals)
        val pinnedSectionHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != pinnedSectionHash) {
            Updaters.applyKeyHash(pinnedSectionHash, composer, pinnedSectionHash, pinnedSectionHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, pinnedSectionMaterialized)

        val pinnedTitleSpacing = SpacedArrangement(6.0f)
        val pinnedTitleModifier = PaddingKt.padding(modifierRoot, 0.0f, 0.0f, 0.0f, 8.0f, 7)
        val pinnedTitlePolicy = RowPolicies.rowPolicy(pinnedTitleSpacing, centerVertically, composer, 54)
        val pinnedTitleHash = composer.compoundKeyHash
        val pinnedTitleLocals = composer.currentCompositionLocalMap
        val pinnedTitleMaterialized = ModifierUtils.materialize(composer, pinnedTitleModifier)
        val pinnedTitleFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(pinnedTitleFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, pinnedTitlePolicy)
        Updaters.set(composer, NodeOps.setLocalMap, pinnedTitleLocals)
        val pinnedTitleHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != pinnedTitleHash) {
            Updaters.applyKeyHash(pinnedTitleHash, composer, pinnedTitleHash, pinnedTitleHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, pinnedTitleMaterialized)

        // The star icon is built once and cached.
        var starIcon = IconCache.star
        if (starIcon == null) {
            val builder = VectorBuilder("Filled.Star", false)
            val fill = SolidFill(ColorValue.black)
            val path = PathBuilder(1)
            path.moveTo(12.0f, 17.27f)
            path.lineTo(18.18f, 21.0f)
            path.lineToRelative(-1.64f, -7.03f)
            path.lineTo(22.0f, 9.24f)
            path.lineToRelative(-7.19f, -0.61f)
            path.lineTo(12.0f, 2.0f)
            path.lineTo(9.19f, 8.63f)
            path.lineTo(2.0f, 9.24f)
            path.lineToRelative(5.46f, 4.73f)
            path.lineTo(5.82f, 21.0f)
            path.close()
            VectorBuilder.addPath(builder, path.nodes, 0, fill)
            starIcon = builder.build()
            IconCache.star = starIcon
        }
        val starTint = ColorValue.fromArgb(4294688548L)
        IconView.icon(
            starIcon, "Pinned Apps", SizeKt.size(modifierRoot, 14.0f), starTint,
            composer, 3504, 0
        )
        val pinnedLabelSize = TextUnits.sp(11)
        val pinnedLabelWeight = Weight.semiBold
        val pinnedLabelSpacing = TextUnits.em(0.8)
        Texts.text(
            "PINNED", null, colors.textSecondary, pinnedLabelSize, pinnedLabelWeight, null, pinnedLabelSpacing,
            null, 0L, 0, false, 0, 0, null, composer, 12782982, 0, 130898
        )
        // Closes the PINNED title row; the row of slots follows in the same section.
        composer.endNode()

        val pinnedRowModifier = SizeKt.fillMaxWidth(modifierRoot)
        val pinnedRowPolicy = RowPolicies.rowPolicy(SpacedArrangement(8.0f), top, composer, 6)
        val pinnedRowHash = composer.compoundKeyHash
        val pinnedRowLocals = composer.currentCompositionLocalMap
        val pinnedRowMaterialized = ModifierUtils.materialize(composer, pinnedRowModifier)
        val pinnedRowFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(pinnedRowFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, pinnedRowPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, pinnedRowLocals)
        val pinnedRowHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != pinnedRowHash) {
            Updaters.applyKeyHash(pinnedRowHash, composer, pinnedRowHash, pinnedRowHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, pinnedRowMaterialized)

        // Exactly four slots are emitted on every pass inside one replace group, so each slot's
        // remembered lambdas keep the same slot positions.
        composer.startReplaceGroup(-1986948886)
        for (slot in 0 until 4) {
            val pinned = pinnedApps.value as List<*>
            // The pinned list is reread on each iteration; a slot past the end of the list gets a
            // fallback string instead of an index error.
            val slotPackage = (if (slot >= 0 && slot < pinned.size) pinned[slot] else "") as String
            // Pinned entries are package names matched against apps; when no app has that package,
            // app is null and the slot gets the empty look.
            val app = apps.firstOrNull { it.packageName == slotPackage }
            val slotBase = Clips.clip(
                SizeKt.height(RowWeights.weightOne(), 88.0f),
                Shapes.rounded(14.0f)
            )
            // Filled slots use the card color and an accent border of width 1.2; empty ones use
            // translucent surface and outline colors at width 1.0.
            val slotBackground = if (app != null) {
                colors.card
            } else {
                ColorValue.withAlpha(0.45f, surface)
            }
            val slotModifier = Borders.border(
                BackgroundKt.background(slotBase, slotBackground),
                if (app != null) 1.2f else 1.0f,
                if (app != null) colors.accentBorder else ColorValue.withAlpha(0.6f, outline),
                Shapes.rounded(14.0f)
            )
            // The tap lambda is rebuilt for a new app instance or slot index. The long-press
            // lambda also rebuilds when onAction changed (bits 0x70 equal 32).
            val clickChanged = composer.changedInstance(app) or composer.changedInt(slot)
            var clickValue = composer.rememberedValue()
            if (clickChanged || clickValue === empty) {
                clickValue = PinSlotLambda(app, slot, confirmation, pickerSlot)
                composer.updateRememberedValue(clickValue)
            }
            val onClick = clickValue as Action0
            val longClickChanged = composer.changedInstance(app) or ((localFlags and 0x70) == 32) or
                composer.changedInt(slot)
            var longClickValue = composer.rememberedValue()
            if (longClickChanged || longClickValue === empty) {
                longClickValue = PinSlotLambda(app, onAction, slot, pickerSlot)
                composer.updateRememberedValue(longClickValue)
            }
            // The handlers are attached before the 4-unit padding, so the padding area also reacts
            // to taps.
            val slotBoxModifier = PaddingKt.padding(
                ClickableKt.combinedClickable(slotModifier, onClick, longClickValue as Action0),
                4.0f
            )
            val slotBoxPolicy = BoxPolicies.boxPolicy(center, false)
            val slotBoxHash = composer.compoundKeyHash
            val slotBoxLocals = composer.currentCompositionLocalMap
            val slotBoxMaterialized = ModifierUtils.materialize(composer, slotBoxModifier)
            val slotBoxFactory = NodeOps.nodeFactory
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(slotBoxFactory)
            } else {
                composer.useNode()
            }
            Updaters.set(composer, NodeOps.setMeasurePolicy, slotBoxPolicy)
            Updaters.set(composer, NodeOps.setLocalMap, slotBoxLocals)
            val slotBoxHashSetter = NodeOps.setKeyHash
            if (composer.inserting || composer.rememberedValue() != slotBoxHash) {
                Updaters.applyKeyHash(slotBoxHash, composer, slotBoxHash, slotBoxHashSetter)
            }
            Updaters.set(composer, NodeOps.setModifier, slotBoxMaterialized)

            // Filled and empty slots use different replace-group keys, so a slot that changes
            // state has its content replaced rather than reusing the other branch's slots.
            if (app != null) {
                composer.startReplaceGroup(1789017455)
                val verticalCenter = Arrangement.center
                val slotColumnModifier = SizeKt.fillMaxSize()
                val slotColumnPolicy = ColumnPolicies.columnPolicy(verticalCenter, centerHorizontally, composer, 54)
                val slotColumnHash = composer.compoundKeyHash
                val slotColumnLocals = composer.currentCompositionLocalMap
                val slotColumnMaterialized = ModifierUtils.materialize(composer, slotColumnModifier)
                val slotColumnFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(slotColumnFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, slotColumnPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, slotColumnLocals)
                val slotColumnHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != slotColumnHash) {
                    Updaters.applyKeyHash(slotColumnHash, composer, slotColumnHash, slotColumnHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, slotColumnMaterialized)

                // Without a bitmap, a surface-colored box of the same 42-unit size holds the
                // fallback icon.
                if (app.bitmap != null) {
                    composer.startReplaceGroup(-1348965439)
                    ImageFromBitmap(
                        app.bitmap,
                        app.name,
                        Clips.clip(SizeKt.size(modifierRoot, 42.0f), Shapes.rounded(10.0f)),
                        composer
                    )
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-1348497370)
                    val iconBoxModifier = BackgroundKt.background(
                        SizeKt.size(modifierRoot, 42.0f),
                        surface,
                        Shapes.rounded(10.0f)
                    )
                    val iconBoxPolicy = BoxPolicies.boxPolicy(center, false)
                    val iconBoxHash = composer.compoundKeyHash
                    val iconBoxLocals = composer.currentCompositionLocalMap
                    val iconBoxMaterialized = ModifierUtils.materialize(composer, iconBoxModifier)
                    val iconBoxFactory = NodeOps.nodeFactory
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(iconBoxFactory)
                    } else {
                        composer.useNode()
                    }
                    Updaters.set(composer, NodeOps.setMeasurePolicy, iconBoxPolicy)
                    Updaters.set(composer, NodeOps.setLocalMap, iconBoxLocals)
                    val iconBoxHashSetter = NodeOps.setKeyHash
                    if (composer.inserting || composer.rememberedValue() != iconBoxHash) {
                        Updaters.applyKeyHash(iconBoxHash, composer, iconBoxHash, iconBoxHashSetter)
                    }
                    Updaters.set(composer, NodeOps.setModifier, iconBoxMaterialized)
                    val fallbackIcon = IconCache.fallback
                    val fallbackTint = colors.accent()
                    val fallbackModifier = SizeKt.size(modifierRoot, 22.0f)
                    IconView.icon(fallbackIcon, null, fallbackModifier, fallbackTint, composer, 3504, 0)
                    composer.endNode()
                    composer.endReplaceGroup()
                }
                SpacerUtil.spacer(composer, SizeKt.height(modifierRoot, 4.0f))
                val name = app.name
                val nameColor = colors.textPrimary
                val nameSize = TextUnits.sp(11)
                Texts.text(
                    name, null, nameColor, nameSize, Weight.medium, null, 0L, TextAlignment(3), 0L, 2,
                    false, 1, 0, null, composer, 200064, 3120, 120274
                )
                // Closes the icon-and-name column; the pin badge below is its sibling inside the
                // slot box, aligned to the top end.
                composer.endNode()

                val topEnd = Alignments.topEnd
                val badgeModifier = BackgroundKt.background(
                    SizeKt.size(
                        BoxScopeInstance.align(topEnd),
                        13.0f
                    ),
                    ColorValue.fromArgb(4278556265L),
                    Shapes.circle()
                )
                val badgePolicy = BoxPolicies.boxPolicy(center, false)
                val badgeHash = composer.compoundKeyHash
                val badgeLocals = composer.currentCompositionLocalMap
                val badgeMaterialized = ModifierUtils.materialize(composer, badgeModifier)
                val badgeFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(badgeFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, badgePolicy)
                Updaters.set(composer, NodeOps.setLocalMap, badgeLocals)
                val badgeHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != badgeHash) {
                    Updaters.applyKeyHash(badgeHash, composer, badgeHash, badgeHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, badgeMaterialized)
                val pinIcon = IconCache.pin
                val pinTint = ColorValue.white
                IconView.icon(
                    pinIcon, "Pinned", SizeKt.size(modifierRoot, 8.0f), pinTint,
                    composer, 3504, 0
                )
                composer.endNode()
                composer.endReplaceGroup()
            } else {
                // An empty slot shows a bordered circle with an add icon and no name.
                composer.startReplaceGroup(1791946273)
                val emptySlotModifier = Borders.border(
                    BackgroundKt.background(
                        SizeKt.size(modifierRoot, 34.0f),
                        ColorValue.fromArgb(353417601),
                        Shapes.circle()
                    ),
                    1.0f,
                    ColorValue.fromArgb(856734081),
                    Shapes.circle()
                )
                val emptySlotPolicy = BoxPolicies.boxPolicy(center, false)
                val emptySlotHash = composer.compoundKeyHash
                val emptySlotLocals = composer.currentCompositionLocalMap
                val emptySlotMaterialized = ModifierUtils.materialize(composer, emptySlotModifier)
                val emptySlotFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(emptySlotFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, emptySlotPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, emptySlotLocals)
                val emptySlotHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != emptySlotHash) {
                    Updaters.applyKeyHash(emptySlotHash, composer, emptySlotHash, emptySlotHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, emptySlotMaterialized)
                val addIcon = IconCache.add
                val addTint = ColorValue.withAlpha(0.7f, colors.accent())
                IconView.icon(
                    addIcon, "Add Pinned App", SizeKt.size(modifierRoot, 18.0f), addTint,
                    composer, 3504, 0
                )
                composer.endNode()
                composer.endReplaceGroup()
            }
            // Closes the slot box opened in this iteration.
            composer.endNode()
        }
        // Ends the group for the four slots; the two endNode calls then close the slots row and
        // the pinned section.
        composer.endReplaceGroup()
        composer.endNode()
        composer.endNode()

        WidgetKit.divider(null, 1.0f, ColorValue.withAlpha(0.4f, outline), composer, 432, 1)

        val searchSectionModifier = PaddingKt.padding(
            SizeKt.fillMaxWidth(modifierRoot), 16.0f, 10.0f
        )
        val searchSectionPolicy = ColumnPolicies.columnPolicy(topArrangement, start, composer, 0)
        val searchSectionHash = composer.compoundKeyHash
        val searchSectionLocals = composer.currentCompositionLocalMap
        val searchSectionMaterialized = ModifierUtils.materialize(composer, searchSectionModifier)
        val searchSectionFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(searchSectionFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, searchSectionPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, searchSectionLocals)
        val searchSectionHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != searchSectionHash) {
            Updaters.applyKeyHash(searchSectionHash, composer, searchSectionHash, searchSectionHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, searchSectionMaterialized)

        val fieldText = query.value as String
        val fieldShape = Shapes.rounded(14.0f)
        val fieldSurface = colors.surface
        val fieldUnfocused = ColorValue.withAlpha(0.7f, fieldSurface)
        val fieldAccent = colors.accent()
        val fieldOutline = colors.outline
        val fieldTextColor = colors.textPrimary
        val fieldColors = TextFields.colors(
            fieldTextColor, fieldTextColor, fieldSurface, fieldUnfocused, fieldAccent, fieldOutline, 0L, 0L, composer, 2147477452
        )
        val fieldModifier = SizeKt.height(
            SizeKt.fillMaxWidth(modifierRoot), 50.0f
        )
        // The change handler is remembered once around query, so the text field always receives
        // the same instance.
        var queryChangeValue = composer.rememberedValue()
        if (queryChangeValue === empty) {
            queryChangeValue = StateSetterLambda(query, 3)
            composer.updateRememberedValue(queryChangeValue)
        }
        val onQueryChange = queryChangeValue as Action1
        val placeholderContent = rememberComposableLambda(923111477, ColorsLambda(colors, 5), composer)
        val leadingContent = rememberComposableLambda(2141391094, ColorsLambda(colors, 6), composer)
        val trailingContent = rememberComposableLambda(-935296585, SearchLambda(query, colors, 2), composer)
        TextFields.outlinedTextField(
            fieldText, onQueryChange, fieldModifier, false, null, placeholderContent, leadingContent,
            trailingContent, false, null, null, null, true, 0, 0, fieldShape, fieldColors, composer,
            918553008, 12582912, 1965176
        )
        SpacerUtil.spacer(composer, SizeKt.height(modifierRoot, 10.0f))

        val allAppsRowModifier = SizeKt.fillMaxWidth(modifierRoot)
        val allAppsRowPolicy = RowPolicies.rowPolicy(spaceBetween, centerVertically, composer, 54)
        val allAppsRowHash = composer.compoundKeyHash
        val allAppsRowLocals = composer.currentCompositionLocalMap
        val allAppsRowMaterialized = ModifierUtils.materialize(composer, allAppsRowModifier)
        val allAppsRowFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(allAppsRowFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, allAppsRowPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, allAppsRowLocals)
        val allAppsRowHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != allAppsRowHash) {
            Updaters.applyKeyHash(allAppsRowHash, composer, allAppsRowHash, allAppsRowHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, allAppsRowMaterialized)

        val allAppsTitlePolicy = RowPolicies.rowPolicy(SpacedArrangement(6.0f), centerVertically, composer, 54)
        val allAppsTitleHash = composer.compoundKeyHash
        val allAppsTitleLocals = composer.currentCompositionLocalMap
        val allAppsTitleMaterialized = ModifierUtils.materialize(composer, modifierRoot)
        val allAppsTitleFactory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(allAppsTitleFactory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, allAppsTitlePolicy)
        Updaters.set(composer, NodeOps.setLocalMap, allAppsTitleLocals)
        val allAppsTitleHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != allAppsTitleHash) {
            Updaters.applyKeyHash(allAppsTitleHash, composer, allAppsTitleHash, allAppsTitleHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, allAppsTitleMaterialized)
        val appsIcon = IconCache.apps
        val appsTint = colors.accent()
        IconView.icon(appsIcon, null, SizeKt.size(modifierRoot, 16.0f), appsTint, composer, 3504, 0)
        val allAppsSize = TextUnits.sp(12)
        val allAppsWeight = Weight.semiBold
        val allAppsSpacing = TextUnits.em(0.8)
        Texts.text(
            "ALL APPS", null, colors.textPrimary, allAppsSize, allAppsWeight, null, allAppsSpacing, null, 0L, 0,
            false, 0, 0, null, composer, 12782982, 0, 130898
        )
        composer.endNode()
        // The count is taken from the filtered list, so it follows the search.
        val countText = filtered.size.toString() + " apps available"
        val countSize = TextUnits.sp(11)
        Texts.text(
            countText, null, colors.textMuted, countSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
            3456, 0, 131058
        )
        // Closes the ALL APPS row, and the next endNode closes the search section. The message or
        // grid that follows is a child of the root and takes the remaining height through
        // weightOne.
        composer.endNode()
        composer.endNode()

        // The empty message and the grid have separate replace-group keys, so switching between
        // them replaces one with the other.
        if (filtered.isEmpty()) {
            composer.startReplaceGroup(-1036011547)
            val emptyBoxModifier = ColumnWeights.weightOne(SizeKt.fillMaxWidth(modifierRoot))
            val emptyBoxPolicy = BoxPolicies.boxPolicy(center, false)
            val emptyBoxHash = composer.compoundKeyHash
            val emptyBoxLocals = composer.currentCompositionLocalMap
            val emptyBoxMaterialized = ModifierUtils.materialize(composer, emptyBoxModifier)
            val emptyBoxFactory = NodeOps.nodeFactory
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(emptyBoxFactory)
            } else {
                composer.useNode()
            }
            Updaters.set(composer, NodeOps.setMeasurePolicy, emptyBoxPolicy)
            Updaters.set(composer, NodeOps.setLocalMap, emptyBoxLocals)
            val emptyBoxHashSetter = NodeOps.setKeyHash
            if (composer.inserting || composer.rememberedValue() != emptyBoxHash) {
                Updaters.applyKeyHash(emptyBoxHash, composer, emptyBoxHash, emptyBoxHashSetter)
            }
            Updaters.set(composer, NodeOps.setModifier, emptyBoxMaterialized)

            val emptyColumnPolicy = ColumnPolicies.columnPolicy(topArrangement, centerHorizontally, composer, 48)
            val emptyColumnHash = composer.compoundKeyHash
            val emptyColumnLocals = composer.currentCompositionLocalMap
            val emptyColumnMaterialized = ModifierUtils.materialize(composer, modifierRoot)
            val emptyColumnFactory = NodeOps.nodeFactory
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(emptyColumnFactory)
            } else {
                composer.useNode()
            }
            Updaters.set(composer, NodeOps.setMeasurePolicy, emptyColumnPolicy)
            Updaters.set(composer, NodeOps.setLocalMap, emptyColumnLocals)
            val emptyColumnHashSetter = NodeOps.setKeyHash
            if (composer.inserting || composer.rememberedValue() != emptyColumnHash) {
                Updaters.applyKeyHash(emptyColumnHash, composer, emptyColumnHash, emptyColumnHashSetter)
            }
            Updaters.set(composer, NodeOps.setModifier, emptyColumnMaterialized)
            val searchOffIcon = IconCache.searchOff
            val mutedTint = colors.textMuted
            IconView.icon(
                searchOffIcon, null, SizeKt.size(modifierRoot, 40.0f), mutedTint,
                composer, 3504, 0
            )
            SpacerUtil.spacer(composer, SizeKt.height(modifierRoot, 8.0f))
            // The query is shown raw, untrimmed, inside quotes.
            Texts.text(
                "No apps match \"" + (query.value as String) + "\"", null, colors.textSecondary, TextUnits.sp(13),
                null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 3456, 0, 131058
            )
            composer.endNode()
            // Closes the message column and then the weighted box.
            composer.endNode()
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-1035113074)
            val cells = FixedGridCells(4)
            val gridModifier = PaddingKt.padding(
                ColumnWeights.weightOne(SizeKt.fillMaxWidth(modifierRoot)), 10.0f, 0.0f, 2
            )
            val gridPadding = PaddingKt.paddingValues(24.0f, 5)
            val verticalSpacing = SpacedArrangement(14.0f)
            val horizontalSpacing = SpacedArrangement(8.0f)
            // The grid content lambda is rebuilt when the filtered list instance changes or
            // onAction changed (bits 0x70 equal 32).
            val gridChanged = composer.changedInstance(filtered) or ((localFlags and 0x70) == 32)
            var gridContent = composer.rememberedValue()
            if (gridChanged || gridContent === empty) {
                gridContent = AppGridLambda(filtered, onAction, detail, colors)
                composer.updateRememberedValue(gridContent)
            }
            Effects.lazyGrid(
                cells, gridModifier, null, gridPadding, verticalSpacing, horizontalSpacing, null, false,
                gridContent as Action1, composer, 1772544, 404
            )
            composer.endReplaceGroup()
        }
        // Closes the root column; the dialogs below come after it.
        composer.endNode()

        // Each dialog sits in its own replace group. When the dialog is closed, an empty group
        // with key 2141724656 stands in its place, so every start still meets its endReplaceGroup
        // and the later groups keep their positions.
        if (pickerSlot.value as Int? != null) {
            composer.startReplaceGroup(-2131950445)
            val slotIndex = pickerSlot.value as Int
            var dismissValue = composer.rememberedValue()
            if (dismissValue === empty) {
                dismissValue = DismissLambda(pickerSlot, 8)
                composer.updateRememberedValue(dismissValue)
            }
            val onDismiss = dismissValue as Action0
            val contextChanged = composer.changedInstance(context)
            var savedValue = composer.rememberedValue()
            if (contextChanged || savedValue === empty) {
                // This lambda captures context and pinnedApps and is rebuilt only for a new
                // context.
                savedValue = ContextStateLambda(context, pinnedApps, 1)
                composer.updateRememberedValue(savedValue)
            }
            // The flags move apps' three bits from position 0xe to 0x380, the place of apps as the
            // dialog's third parameter, and add the fixed bits 0x6c00.
            pinPickerDialog(
                context, slotIndex, apps, colors, onDismiss, savedValue as Action0, composer,
                (localFlags shl 6 and 0x380) or 0x6c00
            )
        } else {
            composer.startReplaceGroup(2141724656)
        }
        composer.endReplaceGroup()

        if (confirmation.value as Pair<*, *>? != null) {
            composer.startReplaceGroup(-2131575965)
            val pending = confirmation.value as Pair<*, *>
            // The pending pair holds a slot index (any Number) first and an AppInfo second; a pair
            // of any other shape fails these casts.
            val slotIndex = (pending.first as Number).toInt()
            val pendingApp = pending.second as AppInfo
            var dismissValue = composer.rememberedValue()
            if (dismissValue === empty) {
                dismissValue = DismissLambda(confirmation, 10)
                composer.updateRememberedValue(dismissValue)
            }
            val onDismiss = dismissValue as Action0
            // The replace action captures the slot index and both states, so a new index rebuilds
            // it.
            val indexChanged = composer.changedInt(slotIndex)
            var replaceValue = composer.rememberedValue()
            if (indexChanged || replaceValue === empty) {
                replaceValue = IndexStateLambda(slotIndex, confirmation, pickerSlot)
                composer.updateRememberedValue(replaceValue)
            }
            val onReplace = replaceValue as Action0
            val contextChanged = composer.changedInstance(context)
            var removeValue = composer.rememberedValue()
            if (contextChanged || removeValue === empty) {
                removeValue = ContextStatesLambda(context, pinnedApps, confirmation, 1)
                composer.updateRememberedValue(removeValue)
            }
            val onRemove = removeValue as Action0
            // The open action rebuilds when onAction changed (bits 0x70 equal 32) or when the
            // pending app instance differs.
            val openChanged = ((localFlags and 0x70) == 32) or composer.changedInstance(pendingApp)
            var openValue = composer.rememberedValue()
            if (openChanged || openValue === empty) {
                openValue = AppActionLambda(onAction, pendingApp, confirmation, 1)
                composer.updateRememberedValue(openValue)
            }
            pinnedAppDialog(
                context, slotIndex, pendingApp, colors, onDismiss, onReplace, onRemove, openValue as Action0,
                composer, 27648
            )
        } else {
            composer.startReplaceGroup(2141724656)
        }
        composer.endReplaceGroup()

        if (detail.value as AppInfo? != null) {
            composer.startReplaceGroup(-2130837235)
            val selected = detail.value as AppInfo
            var dismissValue = composer.rememberedValue()
            if (dismissValue === empty) {
                dismissValue = DismissLambda(detail, 11)
                composer.updateRememberedValue(dismissValue)
            }
            val onDismiss = dismissValue as Action0
            val contextChanged = composer.changedInstance(context)
            var pinValue = composer.rememberedValue()
            // The pin callback takes one argument and is rebuilt only for a new context.
            if (contextChanged || pinValue === empty) {
                pinValue = AppInfoLambda(context, pinnedApps, detail, 1)
                composer.updateRememberedValue(pinValue)
            }
            appOptionsDialog(context, selected, colors, onDismiss, pinValue as Action1, composer, 3456)
        } else {
            composer.startReplaceGroup(2141724656)
        }
        composer.endReplaceGroup()
    }

    // The restart scope gets a lambda carrying apps, onAction and the caller's original flags.
    val complete = composer.endRestartGroup()
    if (complete != null) {
        complete.updateScope(SearchLambda(apps, onAction, flags, 3))
    }
}

/**
 * Shows a row with large time text and smaller date text. It opens no restart group of its own.
 * Both strings start empty, and both states are handed to the ClockLambda effect.
 */
fun clockHeader(colors: KioskColors, composer: UiComposer) {
    // Both states use the structural policy, so assigning an equal string is not treated as a
    // change.
    val policy = StatePolicy.structural
    val empty = UiComposer.Empty
    var timeValue = composer.rememberedValue()
    if (timeValue === empty) {
        timeValue = StateFactory.mutableStateOf("", policy)
        composer.updateRememberedValue(timeValue)
    }
    val timeState = timeValue as MutableValue

    var dateValue = composer.rememberedValue()
    if (dateValue === empty) {
        dateValue = StateFactory.mutableStateOf("", policy)
        composer.updateRememberedValue(dateValue)
    }
    val dateState = dateValue as MutableValue

    var tickerValue = composer.rememberedValue()
    if (tickerValue === empty) {
        tickerValue = ClockLambda(timeState, dateState, null)
        composer.updateRememberedValue(tickerValue)
    }
    // The key Unit never changes, so the effect starts once when the header enters the composition
    // and recomposition does not restart it.
    Effects.launchedEffect(composer, tickerValue as Action2, Unit)

    val modifierRoot = EmptyModifier
    val rowModifier = SizeKt.fillMaxWidth(modifierRoot, 1.0f)
    val rowPolicy = RowPolicies.rowPolicy(Arrangement.spaceBetween, Alignments.bottom, composer, 54)
    val keyHash = composer.compoundKeyHash
    val locals = composer.currentCompositionLocalMap
    val materialized = ModifierUtils.materialize(composer, rowModifier)
    val factory = NodeOps.nodeFactory
    composer.startReusableNode()
    if (composer.inserting) {
        composer.createNode(factory)
    } else {
        composer.useNode()
    }
    Updaters.set(composer, NodeOps.setMeasurePolicy, rowPolicy)
    Updaters.set(composer, NodeOps.setLocalMap, locals)
    val hashSetter = NodeOps.setKeyHash
    if (composer.inserting || composer.rememberedValue() != keyHash) {
        Updaters.applyKeyHash(keyHash, composer, keyHash, hashSetter)
    }
    Updaters.set(composer, NodeOps.setModifier, materialized)

    val timeText = timeState.value as String
    val timeSize = TextUnits.sp(32)
    val timeWeight = Weight.bold
    Texts.text(
        timeText, null, colors.textPrimary, timeSize, timeWeight, null, TextUnits.sp(-0.5), null, 0L, 0, false, 0,
        0, null, composer, 200064, 0, 130898
    )
    val dateText = dateState.value as String
    val dateSize = TextUnits.sp(13)
    val dateWeight = Weight.normal
    val dateColor = colors.textSecondary
    Texts.text(
        dateText, PaddingKt.padding(modifierRoot, 0.0f, 0.0f, 0.0f, 4.0f, 7), dateColor,
        dateSize, dateWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 200112, 0, 131024
    )
    // Closes the row, so this function emits exactly one node.
    composer.endNode()
}

/**
 * Wraps content in a box with EmptyBoxPolicy and applies modifier, following the usual
 * restart-group protocol for two parameters.
 */
fun iconSlot(
    modifier: UiModifier,
    content: ComposableLambda,
    composer: UiComposer,
    flags: Int
) {
    composer.startRestartGroup(-1177876616)
    var localFlags = if ((flags and 6) == 0) {
        (if (composer.changed(modifier)) 4 else 2) or flags
    } else {
        flags
    }
    if ((flags and 0x30) == 0) {
        localFlags = localFlags or if (composer.changedInstance(content)) 32 else 16
    }
    // Skips only when modifier (2) and content (16) are both unchanged, with bit 0 clear.
    if ((localFlags and 0x13) == 18 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        val policy = EmptyBoxPolicy.instance
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = ModifierUtils.materialize(composer, modifier)
        val factory = NodeOps.nodeFactory
        // After all the masking, this reduces to the content parameter's bits moved into the first
        // position. Example: localFlags 0x12 gives 2 (unchanged) and 0x22 gives 4 (changed), the
        // value passed to content below.
        val contentFlags = (((((localFlags shl 3) and 0x70) or (((localFlags shr 3) and 0xe) or 0x180)) shl 6) and 0x380) or 6
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, policy)
        Updaters.set(composer, NodeOps.setLocalMap, locals)
        val hashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            Updaters.applyKeyHash(keyHash, composer, keyHash, hashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, materialized)
        // content runs inside the open node, so anything it emits becomes a child of this box.
        content.invoke(composer, (contentFlags shr 6) and 0xe)
        composer.endNode()
    }

    val complete = composer.endRestartGroup()
    if (complete != null) {
        complete.block = LayoutRestartLambda(flags, 0, modifier, content)
    }
}

/**
 * Composes one lazy item: holder.provide wraps the item content under key, using a remembered
 * lambda that carries index, provider and key.
 */
fun slotWrapper(
    provider: ItemProvider,
    holder: Any,
    index: Int,
    key: Any,
    composer: UiComposer,
    flags: Int
) {
    composer.startRestartGroup(1439843069)
    var localFlags = if ((flags and 6) == 0) {
        (if (composer.changed(provider)) 4 else 2) or flags
    } else {
        flags
    }
    if ((flags and 0x30) == 0) {
        localFlags = localFlags or if (composer.changed(holder)) 32 else 16
    }
    if ((flags and 0x180) == 0) {
        localFlags = localFlags or if (composer.changedInt(index)) 256 else 128
    }
    val dirty = if ((flags and 0xc00) == 0) {
        localFlags or if (composer.changed(key)) 2048 else 1024
    } else {
        localFlags
    }
    // Skipping needs 0x492: provider (2), holder (16), index (128) and key (1024) all unchanged,
    // with bit 0 clear.
    if ((dirty and 0x493) == 1170 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        (holder as StateHolder).provide(
            key,
            rememberComposableLambda(980966366, ItemContentLambda(index, provider, key), composer),
            composer,
            48
        )
    }

    val complete = composer.endRestartGroup()
    if (complete != null) {
        complete.block = ItemRestartLambda(provider, holder, index, key, flags)
    }
}

/**
 * getLocationInWindow fills the shared NodeSupport buffer, and the values are copied out at once.
 * The result is in window coordinates: left x, top y, right x + width, bottom y + height.
 */
fun measureRect(view: View): BoundsRect {
    val location = NodeSupport.locationBuffer
    view.getLocationInWindow(location)
    val x = location[0].toFloat()
    return BoundsRect(x, location[1].toFloat(), view.width + x, location[1].toFloat() + view.height)
}

/**
 * Valid indexes are 0 until size, so for size 0 every index throws.
 */
fun checkIndex(index: Int, size: Int) {
    if (index !in 0 until size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * size itself is accepted, as for an insertion point: for size 3, index 3 passes and index 4
 * throws.
 */
fun checkIndexInclusive(index: Int, size: Int) {
    if (index !in 0..size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * Bounds are checked before order, so (3, 7, 5) throws IndexOutOfBoundsException while (4, 2, 5)
 * throws IllegalArgumentException. fromIndex equal to toIndex is an empty range and passes.
 */
fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throwIllegalArgument("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

// Parses an IPv6 literal (optionally with an embedded IPv4 tail) into 16 bytes.
fun parseIpv6(input: String, start: Int, end: Int): InetAddress? {
    // cursor walks the input from start to end, and index counts the bytes written into the
    // 16-byte array.
    var cursor = start
    val bytes = ByteArray(16)
    var index = 0
    // collapseStart is the byte index just after the group reserved for "::", or -1 when none was
    // seen.
    var collapseStart = -1
    // groupStart marks where the current hex group begins; the IPv4 tail parser restarts from it.
    var groupStart = -1

    while (cursor < end) {
        // Eight groups already written with input still left means there are too many groups.
        if (index == 16) return null

        val afterColons = cursor + 2
        // "::" may appear only once, but anywhere, including at the very start or end.
        if (afterColons <= end && input.startsWith("::", cursor)) {
            if (collapseStart != -1) return null
            // index moves by 2 before collapseStart is recorded, so "::" always stands for at
            // least one zero group; the fill at the end adds 16 - index more zero bytes.
            index += 2
            collapseStart = index
            // Input that ends in "::" has no group left to read.
            if (afterColons == end) break
            groupStart = afterColons
        } else {
            // Every group after the first must follow a ':'; the first group, at index 0, takes
            // none.
            if (index != 0) {
                if (!input.startsWith(":", cursor)) {
                    // A '.' after a group means that group was really the first IPv4 octet, so
                    // parsing restarts at groupStart as dotted decimal.
                    if (input.startsWith(".", cursor)) {
                        // groupCount starts at index - 2 to overwrite the two bytes written for
                        // the misread hex group.
                        var groupCount = index - 2
                        val firstGroup = groupCount
                        var groupCursor = groupStart
                        while (groupCursor < end) {
                            if (groupCount == 16) return null
                            // Every octet after the first must be preceded by a '.'.
                            if (groupCount != firstGroup) {
                                if (input[groupCursor] != '.') return null
                                groupCursor++
                            }
                            var octet = 0
                            var componentEnd = groupCursor
                            while (componentEnd < end) {
                                val digit = input[componentEnd]
                                if (digit < '0' || digit > '9') break
                                // Leading zeros are rejected: if the value is still 0 when a
                                // second digit arrives, the result is null, so 01 fails while 0
                                // and 10 pass.
                                if (octet == 0 && groupCursor != componentEnd) return null
                                octet = octet * 10 + digit.code - 48
                                // The octet is checked after every digit, so a value above 255
                                // fails as soon as it appears.
                                if (octet > 255) return null
                                componentEnd++
                            }
                            // An empty component, as with two dots in a row or a trailing dot,
                            // fails.
                            if (componentEnd - groupCursor == 0) return null
                            bytes[groupCount] = octet.toByte()
                            groupCount++
                            groupCursor = componentEnd
                        }
                        // Exactly four octets, from index - 2 to index + 2, must have been
                        // written; the tail must end the input, so the main loop ends here.
                        if (groupCount == index + 2) {
                            index += 2
                            break
                        }
                    }
                    // Reached when a group is followed by neither ':' nor '.', or when the IPv4
                    // tail is not exactly four octets.
                    return null
                }
                // Skips the single ':' separator before the next group.
                cursor++
            }
            groupStart = cursor
        }

        var groupValue = 0
        cursor = groupStart
        while (cursor < end) {
            // HexDigits.valueOf gives -1 for a non-hex character, which ends the group.
            val hexDigit = HexDigits.valueOf(input[cursor])
            if (hexDigit == -1) break
            groupValue = (groupValue shl 4) + hexDigit
            cursor++
        }
        val groupLength = cursor - groupStart
        // A group needs one to four hex digits: five digits, or an empty group such as one after a
        // stray ':', gives null.
        if (groupLength == 0 || groupLength > 4) return null
        // Stored big-endian: group 0x0db8 writes 0x0d and then 0xb8.
        bytes[index++] = (groupValue ushr 8 and 0xff).toByte()
        bytes[index++] = (groupValue and 0xff).toByte()
    }

    // Fewer than 16 bytes is valid only with "::". The bytes written after it move to the end and
    // the gap is zeroed.
    if (index != 16) {
        if (collapseStart == -1) return null
        val tailLength = index - collapseStart
        // Example a::b: index ends at 6 and collapseStart at 4. The two bytes of b move from 4 to
        // 14, and bytes 4 to 13 are zeroed, giving a, six zero groups, then b.
        System.arraycopy(bytes, collapseStart, bytes, 16 - tailLength, tailLength)
        Arrays.fill(bytes, collapseStart, 16 - index + collapseStart, 0.toByte())
    }
    // getByAddress with a raw byte array does no name lookup; an IPv4-mapped result comes back as
    // a 4-byte address, which canonicalHost handles.
    return InetAddress.getByAddress(bytes)
}

/**
 * Combines two coroutine contexts. When neither context's fold with FoldOp(12) yields true, the
 * result is simply first + second.
 */
fun mergeFlags(
    first: CoroutineContext,
    second: CoroutineContext,
    prefer: Boolean
): CoroutineContext {
    // second is placed in a one-element array that is handed to the FoldOp(13) folder; keep[0] is
    // read only after that fold has run, so whatever the slot then holds is what gets added.
    val keep = arrayOf(second)
    val left = first.fold(false, FoldOp(12)) as Boolean
    val right = second.fold(false, FoldOp(12)) as Boolean
    if (!left && !right) return first.plus(second)

    val folder = FoldOp(13, keep, prefer)
    val emptyContext = EmptyCoroutineContext
    // For equal keys, plus keeps the elements of its right-hand side, so entries from keep[0]
    // replace matching ones from the folded first.
    return (first.fold(emptyContext, folder) as CoroutineContext).plus(
        (if (right) keep[0].fold(emptyContext, FoldOp(14)) else keep[0]) as CoroutineContext
    )
}

/**
 * Returns a MediaTypeValue holding the input and a flat array alternating parameter names and
 * values. Input whose start does not match type/subtype throws IllegalArgumentException; null is
 * never returned.
 */
fun parseMediaType(string: String): MediaTypeValue? {
    val typeMatcher = MediaTypeValue.typeSubtypePattern.matcher(string)
    // lookingAt anchors the match at index 0 but allows trailing text, which the parameter loop
    // must then consume completely.
    if (typeMatcher.lookingAt()) {
        val parameters = ArrayList<String?>()
        val parameterMatcher = MediaTypeValue.parameterPattern.matcher(string)
        var position = typeMatcher.end()
        while (position < string.length) {
            // region plus lookingAt anchors each parameter match at position, so no characters
            // between parameters are skipped; anything unmatched throws with the remaining text.
            parameterMatcher.region(position, string.length)
            if (!parameterMatcher.lookingAt()) {
                throw IllegalArgumentException(
                    "Parameter is not formatted correctly: \"${string.substring(position)}\" for: \"$string\""
                )
            }

            val name = parameterMatcher.group(1)
            // A match without a name group still advances position and adds nothing to parameters.
            if (name == null) {
                position = parameterMatcher.end()
                continue
            }

            // group(2) is used when present, with surrounding single quotes stripped only when
            // something lies between them; otherwise group(3) is used, which may be null. So 'a'
            // gives a, while '' stays as written.
            val value = parameterMatcher.group(2)?.let { quoted ->
                if (quoted.startsWith("'") && quoted.endsWith("'") && quoted.length > 2) {
                    quoted.substring(1, quoted.length - 1)
                } else {
                    quoted
                }
            } ?: parameterMatcher.group(3)

            // Names are kept as written, with no case folding, and a repeated name is added again
            // instead of replacing the earlier entry.
            parameters.add(name)
            parameters.add(value)
            position = parameterMatcher.end()
        }

        return MediaTypeValue(string, parameters.toTypedArray())
    }
    // Reached only when no type/subtype matches at the start of the string.
    throwIllegalArgument("No subtype found for: \"$string\"")
}

/**
 * Returns the Offsets for source. The first call computes them and stores them in source.cached,
 * and later calls return that stored object without resolving colors again.
 */
fun defaultOffsets(source: SpacingSource): Offsets {
    val cached = source.cached
    if (cached != null) return cached

    val transparent = ColorValue.transparent
    val primary = ColorResolver.resolve(source, SpacingKeys.primary)
    val container = ColorResolver.resolve(source, SpacingKeys.container)
    val disabledContainer = ColorResolver.resolve(source, SpacingKeys.disabled)
    // Arguments are positional. The disabled entries use the resolved disabled color, or outline
    // for one of them, at 38% alpha, and several entries are transparent.
    val computed = Offsets(
        primary,
        transparent,
        container,
        transparent,
        ColorValue.withAlpha(0.38f, disabledContainer),
        transparent,
        ColorValue.withAlpha(0.38f, disabledContainer),
        container,
        ColorResolver.resolve(source, SpacingKeys.content),
        ColorValue.withAlpha(0.38f, disabledContainer),
        ColorValue.withAlpha(0.38f, ColorResolver.resolve(source, SpacingKeys.outline)),
        ColorValue.withAlpha(0.38f, disabledContainer)
    )
    source.cached = computed
    return computed
}

/**
 * Builds an integer from bytes that each hold six bits. values lists 1-based bit positions, most
 * significant first; position p sits in bytes[(p - 1) / 6] at bit 5 - (p - 1) % 6. Position 1 is
 * the 0x20 bit of bytes[0], and position 7 is the 0x20 bit of bytes[1].
 */
fun parseDigits(bytes: ByteArray, values: ByteArray): Int {
    var result = 0
    for (index in values.indices) {
        val source = values[index] - 1
        val packed = bytes[source / 6]
        val bit = 1 shl (5 - source % 6)
        if ((bit and packed.toInt()) != 0) {
            // The entry at index i adds 2^(values.size - i - 1). Example: values [1, 7] with
            // bytes[0] = 0x20 and bytes[1] = 0 gives 2.
            result += 1 shl (values.size - index - 1)
        }
    }
    return result
}

/**
 * Unwraps the Java class behind a KClass; for a primitive KClass such as Int::class this is the
 * primitive class int.
 */
fun classOf(classValue: KClass<*>): Class<*> = (classValue as ClassBasedDeclarationContainer).jClass

/**
 * Like classOf, but a primitive class is swapped for its wrapper, so Int::class gives
 * java.lang.Integer and void gives java.lang.Void; non-primitive classes pass through unchanged.
 */
fun boxedClassOf(classValue: KClass<*>): Class<*> =
    (classValue as ClassBasedDeclarationContainer).jClass.let { primitive ->
        when (if (primitive.isPrimitive) primitive.name else null) {
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.javaObjectType
            else -> primitive
        }
    }

// Maps code bytes through the character sets in decodeTables; shift codes switch sets
// for one to three characters or permanently, and a numeric code expands to nine digits.
fun decodeText(bytes: ByteArray, start: Int, length: Int): String {
    val builder = StringBuilder()
    var position = start
    // shiftCountdown counts the characters left in a temporary shift. -1 means latched, with no
    // return; 0 means savedTable is restored after the current character.
    var shiftCountdown = -1
    var table = 0
    var savedTable = 0
    while (position < start + length) {
        // Each byte picks a character from the current table's string, and that character decides
        // whether text is appended or the state changes.
        val code = decodeTables[table][bytes[position].toInt()]
        when (code) {
            '\ufff0', '\ufff1', '\ufff2', '\ufff3', '\ufff4' -> {
                savedTable = table
                table = code.code - 65520
                shiftCountdown = 1
            }
            '\ufff5' -> {
                // A countdown of 2 or 3 keeps table 0 for the next two or three characters before
                // savedTable returns.
                shiftCountdown = 2
                savedTable = table
                table = 0
            }
            '\ufff6' -> {
                shiftCountdown = 3
                savedTable = table
                table = 0
            }
            '\ufff7' -> {
                shiftCountdown = -1
                table = 0
            }
            '\ufff8' -> {
                shiftCountdown = -1
                table = 1
            }
            '\ufff9' -> shiftCountdown = -1
            '\ufffb' -> {
                // The next five bytes form a number: four are weighted by 2^24, 2^18, 2^12 and
                // 2^6, and the fifth is added unweighted. The number is printed zero-padded to at
                // least nine digits, so bytes 0, 0, 0, 0, 5 print 000000005.
                val high = (bytes[position + 1].toInt() shl 24) + (bytes[position + 2].toInt() shl 18) +
                    (bytes[position + 3].toInt() shl 12) + (bytes[position + 4].toInt() shl 6)
                position += 5
                val number = high + bytes[position]
                builder.append(DecimalFormat("000000000").format(number.toLong()))
            }
            else -> builder.append(code)
        }
        // The countdown test runs after every byte, shift bytes included. Trace for a
        // one-character shift: the shift byte leaves the countdown at 0, the next byte is decoded
        // in the new table, and savedTable is restored after it.
        val nextCountdown = shiftCountdown - 1
        if (shiftCountdown == 0) {
            table = savedTable
        }
        position++
        shiftCountdown = nextCountdown
    }
    while (builder.isNotEmpty() && builder[builder.length - 1] == '\ufffc') {
        builder.setLength(builder.length - 1)
    }
    return builder.toString()
}

/**
 * Only an attached node has a coordinator to invalidate, so a detached node is ignored.
 */
fun invalidateDrawIfAttached(node: DrawNode) {
    if ((node as ModifierNode).nodeRef.attached) {
        NodeSupport.requireCoordinator(node, 1).invalidateLayer()
    }
}

/**
 * Tries to start packageName and returns true only when startActivity did not throw. Every failure
 * is logged, and both false endings also show a short Toast.
 */
fun launchApp(context: Context, packageName: String, bypassKiosk: Boolean): Boolean {
    Log.i("AppLauncher", "Attempting to launch app: $packageName (bypassKiosk=$bypassKiosk)")
    // The bypass request does not gate the launch: any exception it throws is logged and launching
    // continues.
    if (bypassKiosk) {
        try {
            KioskBypass.start(context, 900)
        } catch (e: Exception) {
            Log.e("AppLauncher", "Failed to trigger admin bypass: ${e.message}")
        }
    }
    try {
        // The lock task list is changed only when this app is device owner. Any exception from
        // this block is logged and does not stop the launch.
        val manager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager
        if (manager != null) {
            val admin = ComponentName(context, KioskDeviceAdminReceiver::class.java)
            if (manager.isDeviceOwnerApp(context.packageName)) {
                // getLockTaskPackages exists from API 26 (O), so newer devices merge into the
                // current list while older ones overwrite it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val allowed = manager.getLockTaskPackages(admin)?.toMutableSet() ?: LinkedHashSet<String>()
                    // The list is written only when the target is missing, so an already listed
                    // target leaves the list untouched; otherwise the launcher itself, Settings
                    // and System UI are added along with it.
                    if (!allowed.contains(packageName)) {
                        allowed.add(packageName)
                        allowed.add(context.packageName)
                        allowed.add("com.android.settings")
                        allowed.add("com.android.systemui")
                        manager.setLockTaskPackages(admin, allowed.toTypedArray())
                        Log.i("AppLauncher", "Dynamically allowlisted $packageName in LockTask packages.")
                    }
                } else {
                    // Before O the current list is not read, so it is replaced by exactly these
                    // four packages, dropping anything allowed earlier.
                    manager.setLockTaskPackages(
                        admin,
                        arrayOf(packageName, context.packageName, "com.android.settings", "com.android.systemui")
                    )
                    Log.i("AppLauncher", "Dynamically allowlisted $packageName in LockTask packages (legacy).")
                }
            }
        }
    } catch (e: Exception) {
        Log.w("AppLauncher", "Could not ensure LockTask packages for $packageName: ${e.message}")
    }

    val packageManager = context.packageManager
    // Four lookups are tried in order, each only when the previous found nothing: the package's
    // launch intent, the first MAIN/LAUNCHER activity, the first MAIN/INFO activity, then an
    // activity from the package info.
    var launchIntent: Intent? = try {
        packageManager.getLaunchIntentForPackage(packageName)
    } catch (e: Exception) {
        Log.e("AppLauncher", "getLaunchIntentForPackage failed: ${e.message}")
        null
    }

    if (launchIntent == null) {
        try {
            val query = Intent(Intent.ACTION_MAIN)
            query.addCategory(Intent.CATEGORY_LAUNCHER)
            query.setPackage(packageName)
            val matches = packageManager.queryIntentActivities(query, 0)
            if (!matches.isEmpty()) {
                val activityInfo = matches[0].activityInfo
                val intent = Intent()
                intent.component = ComponentName(activityInfo.packageName, activityInfo.name)
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                launchIntent = intent
            }
        } catch (e: Exception) {
            Log.e("AppLauncher", "Fallback launcher query failed: ${e.message}")
        }
    }

    if (launchIntent == null) {
        try {
            val query = Intent(Intent.ACTION_MAIN)
            query.addCategory(Intent.CATEGORY_INFO)
            query.setPackage(packageName)
            val matches = packageManager.queryIntentActivities(query, 0)
            if (!matches.isEmpty()) {
                val activityInfo = matches[0].activityInfo
                val intent = Intent()
                intent.component = ComponentName(activityInfo.packageName, activityInfo.name)
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_INFO)
                launchIntent = intent
            }
        } catch (e: Exception) {
            Log.e("AppLauncher", "Fallback info query failed: ${e.message}")
        }
    }

    if (launchIntent == null) {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            // Prefer an exported activity, otherwise take the first declared one.
            val activity = packageInfo.activities?.firstOrNull { it.exported }
                ?: packageInfo.activities?.takeIf { it.isNotEmpty() }?.get(0)
            if (activity != null) {
                val intent = Intent()
                intent.component = ComponentName(activity.packageName, activity.name)
                intent.action = Intent.ACTION_MAIN
                launchIntent = intent
            }
        } catch (e: Exception) {
            Log.e("AppLauncher", "Fallback package info activity extraction failed: ${e.message}")
        }
    }

    if (launchIntent != null) {
        try {
            // NEW_TASK is required when context is not an Activity; CLEAR_TOP and
            // RESET_TASK_IF_NEEDED ask the system to reuse and reset an existing task for the app
            // instead of stacking another copy.
            launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            )
            context.startActivity(launchIntent)
            Log.i("AppLauncher", "Successfully started activity for package: $packageName")
            return true
        } catch (e: Exception) {
            Log.e("AppLauncher", "startActivity failed for package $packageName: ${e.message}", e)
            // The toast prefers the localized message and falls back to the plain one.
            val localizedMessage = e.localizedMessage
            Toast.makeText(
                context,
                "Failed to open app: " + (localizedMessage ?: e.message),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
    }
    // Reached only when all four lookups found no activity.
    Log.e("AppLauncher", "No launchable activity found for package: $packageName")
    Toast.makeText(context, "Cannot open $packageName: no launchable activity found", Toast.LENGTH_SHORT).show()
    return false
}

/**
 * Runs block while the owner's snapshot observer records reads under this node's scope;
 * ObserverCallbacks.onChanged is the callback passed for those reads.
 */
fun observeNodeReads(node: ModifierNode, block: Action0) {
    // The scope is created on first use and stored on the node, so later calls for the same node
    // reuse one scope.
    var scope = node.observerScope
    if (scope == null) {
        scope = ObserverScope(node as ObserverNode)
        node.observerScope = scope
    }
    NodeSupport.requireOwner(node).snapshotObserver.observeReads(scope, ObserverCallbacks.onChanged, block)
}

/**
 * Uses the holder stored in map, or the key's default holder when map has none, and reads the
 * value through it with map as context.
 */
fun readLocal(map: LocalMap, key: LocalKey): Any? {
    val stored = map.get(key)
    return (stored ?: key.defaultHolder()).readValue(map)
}

/**
 * Moves focus into view from a direction and an optional previous rect, and returns whether focus
 * was taken. The cases are tried in order, and the first that applies decides.
 */
fun requestFocusFrom(view: View, direction: Int, rect: Rect?): Boolean {
    if (view !is ViewGroup) {
        return view.requestFocus(direction, rect)
    }
    // A ViewGroup that is itself focused already satisfies the request.
    if (view.isFocused) {
        return true
    }
    // A focusable group with no focused descendant takes the focus itself.
    if (view.isFocusable && !view.hasFocus()) {
        return view.requestFocus(direction, rect)
    }
    // HostView runs its own focus search, so the request is passed to it unchanged.
    if (view is HostView) {
        return view.requestFocus(direction, rect)
    }
    // With a rect, FocusFinder picks the child nearest that rect in the given direction; when
    // there is none, the group's own requestFocus decides.
    if (rect != null) {
        val next = FocusFinder.getInstance().findNextFocusFromRect(view, rect, direction)
        if (next != null) {
            return next.requestFocus(direction, rect)
        }
        return view.requestFocus(direction, rect)
    }
    // Without a rect, the search starts from the focused descendant, or from nothing when focus
    // lies outside the group.
    val focused = if (view.hasFocus()) view.findFocus() else null
    val next = FocusFinder.getInstance().findNextFocus(view, focused, direction)
    if (next != null) {
        return next.requestFocus(direction)
    }
    return view.requestFocus(direction)
}

/**
 * Throws IllegalStateException for a detached node; otherwise returns the View that ViewLookup
 * finds for the node's layout node, cast without a check.
 */
fun requireView(node: ViewModifierNode): View {
    if (!(node as ModifierNode).nodeRef.attached) {
        throwIllegalState("Cannot get View because the Modifier node is not currently attached.")
    }
    return ViewLookup.viewOf(NodeSupport.requireLayoutNode(node)) as View
}
