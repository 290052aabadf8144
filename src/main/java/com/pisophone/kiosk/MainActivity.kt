/*
 * Runs the kiosk home screen. It lists every launchable app except itself, draws the session
 * overlay over that list, counts a seconds value down once per second and keeps a battery reading
 * current. onCreate fills two observable states: seconds from the starting intent, and battery
 * from the sticky battery broadcast. It then hands both, with the app list and an open-app action,
 * to MainContent, whose compose reads them. After creation, the Runnable tick and the battery
 * receiver are the only writers of those states, and onDestroy stops both.
 */
package com.pisophone.kiosk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.SizeKt
import com.pisophone.kiosk.model.AppInfo
import com.pisophone.kiosk.model.BatteryAlertState
import com.pisophone.kiosk.model.BatteryStatus
import unnamed.Action1
import unnamed.Alignments
import unnamed.AndroidBitmapHandle
import unnamed.AppBody
import unnamed.StateFactory
import unnamed.BoxPolicies
import unnamed.ComposableLambda
import unnamed.IntValue
import unnamed.MutableValue
import unnamed.NoOpAction
import unnamed.SessionOverlay
import unnamed.TickHandler
import unnamed.UiComposer
import unnamed.appListScreen
import unnamed.launchApp
import unnamed.openNode
import unnamed.readInt
import unnamed.setContent

// The kiosk home: the launcher with the session overlay stacked over it.
class MainActivity : ComponentActivity() {
    /**
     * Bound to the main looper, so tick runs on the same thread as composition, and onDestroy can
     * cancel it through the same handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Assigned in onCreate before the tick is first posted, so tick and compose only ever read it
     * after that.
     */
    private lateinit var seconds: IntValue
    /**
     * Holds a BatteryStatus. onReceive runs on the main thread after onCreate returns, so this is
     * assigned before the receiver first writes it.
     */
    private lateinit var battery: MutableValue

    /**
     * Counts down by one and reposts itself only while more than one second remains. Example: from
     * 3 it writes 2 and reposts, then writes 1 and reposts, then writes 0 and stops. A value
     * already at 0 is left alone and nothing is posted.
     */
    private val tick = object : Runnable {
        override fun run() {
            val left = readInt(seconds)
            if (left > 0) {
                seconds.setIntValue(left - 1)
            }
            if (left > 1) {
                handler.postDelayed(this, 1000)
            }
        }
    }

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each broadcast replaces the whole BatteryStatus rather than changing fields of the
            // old one.
            battery.value = batteryStatus(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, which means no countdown is started.
        seconds = StateFactory.mutableIntStateOf(intent.getIntExtra("seconds", 0))
        // registerReceiver returns the current sticky battery intent, or null, so the first
        // reading is available at once. A null intent yields 100% with no alert.
        battery = StateFactory.mutableStateOf(batteryStatus(registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))))
        // The app list is read once here, so apps installed later appear only when the activity is
        // created again.
        setContent(ComposableLambda(-1960185343, true, MainContent(installedApps(), OpenApp(this), seconds, battery)))
        // Posting only for a positive value matters because tick does nothing at 0.
        if (readInt(seconds) > 0) {
            handler.postDelayed(tick, 1000)
        }
    }

    override fun onDestroy() {
        // Stops the countdown and the battery updates before the activity goes away, so neither
        // one writes state for a destroyed screen.
        handler.removeCallbacks(tick)
        unregisterReceiver(batteryReceiver)
        super.onDestroy()
    }

    /**
     * Keeps one entry per package, using the first activity the query returned. It orders the list
     * by lowercase label, so upper and lower case names sort together.
     */
    private fun installedApps(): List<AppInfo> {
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return packageManager.queryIntentActivities(query, 0)
            .filter { it.activityInfo.packageName != packageName }
            .distinctBy { it.activityInfo.packageName }
            .map { AppInfo(it.loadLabel(packageManager).toString(), it.activityInfo.packageName, iconOf(it.loadIcon(packageManager))) }
            .sortedBy { it.name.lowercase() }
    }

    /**
     * Reuses a bitmap drawable's own bitmap. Any other drawable is drawn once onto a new ARGB
     * bitmap at its intrinsic size. A drawable that reports no positive intrinsic size gives null,
     * and so does a missing icon.
     */
    private fun iconOf(drawable: Drawable?): AndroidBitmapHandle? {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return AndroidBitmapHandle(drawable.bitmap)
        if (drawable == null || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return null
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return AndroidBitmapHandle(bitmap)
    }

    /**
     * Percent is level * 100 / scale with integer division, and 100 when level is missing or scale
     * is not positive. Example: level 31 and scale 200 give 15, which is low. Unplugged, that is
     * LOW_BATTERY_UNPLUGGED; plugged in, or at 16%, it is NONE.
     */
    private fun batteryStatus(intent: Intent?): BatteryStatus {
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val percent = if (level < 0 || scale <= 0) 100 else level * 100 / scale
        val plugged = (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
        return BatteryStatus(percent, if (percent <= 15 && !plugged) BatteryAlertState.LOW_BATTERY_UNPLUGGED else BatteryAlertState.NONE)
    }
}

/**
 * The argument must be an AppInfo; the cast throws for anything else.
 */
class OpenApp(private val context: Context) : Action1 {
    override fun invoke(p1: Any?): Any? = launchApp(context, (p1 as AppInfo).packageName, false)
}

// The launcher and, stacked over it, the session overlay fed by the activity's state.
class MainContent(
    private val apps: List<AppInfo>,
    private val onOpen: Action1,
    private val seconds: IntValue,
    private val battery: MutableValue,
) : AppBody() {
    /**
     * Built once per MainContent, so every compose passes the overlay the same handler instances,
     * both tied to the activity's seconds state.
     */
    private val onAddTime = TickHandler(seconds, 1)
    private val onEndSession = TickHandler(seconds, 0)
    /**
     * One shared no-op instance fills every remaining callback slot of the overlay.
     */
    private val noOp = NoOpAction(0)

    override fun compose(composer: UiComposer) {
        appListScreen(apps, onOpen, composer, 0)
        // The overlay sits at the top centre, clear of the header's logo.
        composer.openNode(BoxPolicies.boxPolicy(Alignments.topCenter, false), SizeKt.fillMaxSize(), emptyMap())
        // The overlay gets the current seconds and battery each time compose runs. Battery always
        // holds a BatteryStatus, because batteryStatus is its only source.
        SessionOverlay(
            readInt(seconds), onAddTime, 0, 0, onEndSession, false, false, false, 0, battery.value as BatteryStatus, false, 0, 0,
            false, noOp, noOp, noOp, noOp, noOp, composer, 0
        )
        // Closes the box opened above; every openNode needs exactly one endNode.
        composer.endNode()
    }
}
