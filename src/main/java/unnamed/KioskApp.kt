/*
 * Shared helpers for the launcher. They cover its colour palette; storage for four pinned-app
 * slots, a bypass deadline and a game title, all in one private SharedPreferences file; a wrapper
 * over volume, brightness and Wi-Fi; a bridge that starts a suspend body for an effect; and lazily
 * built placeholder icons. Every preference key goes through kioskPrefs, so all of them live under
 * KIOSK_PREFS.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.provider.Settings
import android.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.math.roundToInt

// The launcher's palette.
class KioskColors {
    val background = ColorValue.fromArgb(0xFF0B1220L)
    val surface = ColorValue.fromArgb(0xFF162033L)
    val card = ColorValue.fromArgb(0xFF1D2A40L)
    val outline = ColorValue.fromArgb(0xFF33435CL)
    val accentBorder = ColorValue.fromArgb(0xFF2EC4B6L)
    val textPrimary = ColorValue.fromArgb(0xFFF1F5F9L)
    val textSecondary = ColorValue.fromArgb(0xFFA9B6C8L)
    val textMuted = ColorValue.fromArgb(0xFF72829AL)

    /**
     * Returns the same value as accentBorder.
     */
    fun accent() = accentBorder
}

const val KIOSK_PREFS = "kiosk_launcher"

fun kioskPrefs(context: Context) = context.getSharedPreferences(KIOSK_PREFS, Context.MODE_PRIVATE)

/**
 * Always returns exactly four entries, using "" for an empty slot. Example: with only slot 2
 * saved, the result is "", "", that package, "".
 */
fun loadPinnedPackages(context: Context): List<String> = (0 until 4).map { kioskPrefs(context).getString("pinned_$it", "") ?: "" }

/**
 * apply updates the in-memory preferences at once and writes to disk later, so a
 * loadPinnedPackages call right after sees the new value. The slot number is not range-checked
 * here.
 */
fun savePinnedPackage(context: Context, slot: Int, packageName: String) {
    kioskPrefs(context).edit().putString("pinned_$slot", packageName).apply()
}

// Saves a slot's package ("" empties it), then reloads the launcher's pinned state (a ContextStateLambda).
fun pinPackage(context: Context, slot: Int, packageName: String, reload: Action0) {
    // The save comes before the reload so the reload reads the new value.
    savePinnedPackage(context, slot, packageName)
    reload.invoke()
}

object KioskBypass {
    fun start(context: Context, seconds: Int) {
        // Stores an absolute wall-clock deadline in milliseconds. Multiplying by 1000L does the
        // arithmetic in Long, so large second counts do not overflow Int. Example: 90 gives now
        // plus 90000.
        kioskPrefs(context).edit().putLong("bypass_until", System.currentTimeMillis() + seconds * 1000L).apply()
    }
}

// The title shown in the overlay panel; the settings card's title dialog saves it.
object LabelSource {
    /**
     * Gives "" when no title has been saved.
     */
    fun read(context: Context): String = kioskPrefs(context).getString("game_title", "") ?: ""

    // The title as the settings card shows it: "GAME SPACE" while none is saved.
    fun shown(context: Context): String = read(context).ifBlank { "GAME SPACE" }

    /**
     * The title is trimmed before storing, so "  Race  " is saved as "Race". A blank title is
     * saved as "", and shown then falls back to GAME SPACE.
     */
    fun save(context: Context, title: String) {
        kioskPrefs(context).edit().putString("game_title", title.trim()).apply()
    }
}

// Volume (media stream), screen brightness 0..1 and Wi-Fi (on, name) of the device.
class DeviceSettings(private val context: Context) {
    /**
     * Each access fetches the system service again. When a service is unavailable, the getters
     * below fall back to 0 or false.
     */
    private val audio get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    private val wifi get() = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?

    fun volume(): Int = audio?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0

    /**
     * 0 when there is no audio service, the same as volume.
     */
    fun maxVolume(): Int = audio?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0

    /**
     * The flags argument of 0 asks for no volume UI. The value is passed on without clamping.
     */
    fun setVolume(value: Int) {
        audio?.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0)
    }

    /**
     * Reads the system setting on a 0..255 scale, defaulting to 128 when unset. Example: 128 gives
     * about 0.502.
     */
    fun brightness(): Float =
        Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255.0f

    /**
     * Clamps to 0..1 before scaling, so 0.5 becomes 127.5, which rounds to 128. Any exception,
     * such as a refused settings write, is logged and not thrown.
     */
    fun setBrightness(value: Float) {
        try {
            Settings.System.putInt(
                context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, (value.coerceIn(0.0f, 1.0f) * 255).roundToInt()
            )
        } catch (e: Exception) {
            Log.w("DeviceSettings", "Cannot write brightness: ${e.message}")
        }
    }

    @Suppress("DEPRECATION")
    fun connection(): Pair<Boolean, String> {
        val manager = wifi
        val on = manager?.isWifiEnabled ?: false
        val ssid = if (on) manager?.connectionInfo?.ssid?.trim('"') else null
        return Pair(on, if (ssid == null || ssid == "<unknown ssid>") "" else ssid)
    }

    @Suppress("DEPRECATION")
    fun setConnection(on: Boolean) {
        try {
            wifi?.isWifiEnabled = on
        } catch (e: Exception) {
            Log.w("DeviceSettings", "Cannot switch Wi-Fi: ${e.message}")
        }
    }
}

// Runs a suspend body as the effect's (scope, continuation) call.
@Suppress("UNCHECKED_CAST")
fun runEffect(continuation: Any?, body: suspend () -> Unit): Any? =
    body.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)

// Placeholder icons: one solid shape each on a 24x24 grid.
fun solidIcon(name: String, vararg points: Float): ImageVector {
    val builder = VectorBuilder(name, false)
    val path = PathBuilder(1)
    path.moveTo(points[0], points[1])
    var index = 2
    while (index < points.size) {
        path.lineTo(points[index], points[index + 1])
        index += 2
    }
    path.close()
    VectorBuilder.addPath(builder, path.nodes, 0, SolidFill(ColorValue.black))
    return builder.build()
}

/**
 * Each icon is built on first access and then reused. star is a plain field set from outside, not
 * a lazy icon.
 */
object IconCache {
    @JvmField
    var star: ImageVector? = null
    val logo: ImageVector by lazy { solidIcon("Kiosk.Logo", 12f, 2f, 22f, 12f, 12f, 22f, 2f, 12f) }
    val pin: ImageVector by lazy { solidIcon("Kiosk.Pin", 5f, 3f, 19f, 3f, 12f, 21f) }
    val add: ImageVector by lazy {
        solidIcon("Kiosk.Add", 10f, 4f, 14f, 4f, 14f, 10f, 20f, 10f, 20f, 14f, 14f, 14f, 14f, 20f, 10f, 20f, 10f, 14f, 4f, 14f, 4f, 10f, 10f, 10f)
    }
    val apps: ImageVector by lazy { solidIcon("Kiosk.Apps", 4f, 4f, 20f, 4f, 20f, 20f, 4f, 20f) }
    val searchOff: ImageVector by lazy { solidIcon("Kiosk.SearchOff", 3f, 5f, 5f, 3f, 21f, 19f, 19f, 21f) }
    val fallback: ImageVector by lazy { solidIcon("Kiosk.Android", 12f, 2f, 22f, 10f, 18f, 22f, 6f, 22f, 2f, 10f) }
    val warning: ImageVector by lazy { solidIcon("Kiosk.Warning", 12f, 2f, 22f, 21f, 2f, 21f) }
    val alert: ImageVector by lazy { solidIcon("Kiosk.Alert", 8f, 3f, 16f, 3f, 21f, 8f, 21f, 16f, 16f, 21f, 8f, 21f, 3f, 16f, 3f, 8f) }
    val settings: ImageVector by lazy { solidIcon("Kiosk.Settings", 12f, 2f, 21f, 7f, 21f, 17f, 12f, 22f, 3f, 17f, 3f, 7f) }
    val search: ImageVector by lazy { solidIcon("Kiosk.Search", 3f, 3f, 14f, 3f, 14f, 12f, 21f, 19f, 19f, 21f, 12f, 14f, 3f, 14f) }
}
