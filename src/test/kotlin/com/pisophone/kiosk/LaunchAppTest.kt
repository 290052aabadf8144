/*
 * Robolectric tests for launchApp and the device admin receiver. Each test installs packages in
 * the shadow package manager and calls launchApp(context, package, bypass). It then checks one of
 * four things: the next started intent, the lock-task package list, the latest toast or the kiosk
 * shared preferences. One test builds a PackageInfo by hand to reach the fallback that picks an
 * activity declared in the package.
 */
package com.pisophone.kiosk

import android.Manifest
import android.app.admin.DeviceAdminInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.pisophone.kiosk.receiver.KioskDeviceAdminReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.launchApp

// launchApp's rules: lock-task allowlisting, its fallbacks, the failure toasts and the bypass; the device admin receiver.
@RunWith(RobolectricTestRunner::class)
class LaunchAppTest {
    /**
     * Getters rather than stored values, so each test reads the application Robolectric set up for
     * that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val admin get() = ComponentName(app, KioskDeviceAdminReceiver::class.java)

    /**
     * Removes and returns the oldest started intent not yet read, so each call sees the next
     * launch, or null if there was none.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun deviceOwnerAllowlistsTheAppForLockTask() {
        Screen.install("Maps", "com.example.maps")
        val dpm = app.getSystemService(DevicePolicyManager::class.java)!!
        // Making the admin receiver the device owner is what lets launchApp set the lock-task
        // packages.
        shadowOf(dpm).setDeviceOwner(admin)
        assertTrue(launchApp(app, "com.example.maps", false))
        val allowed = dpm.getLockTaskPackages(admin).toSet()
        // The list holds the launched app, the kiosk itself, settings and system UI, so all of
        // them stay usable in lock-task mode.
        assertEquals(setOf("com.example.maps", app.packageName, "com.android.settings", "com.android.systemui"), allowed)
        assertEquals("com.example.maps", nextStarted()?.component?.packageName)
    }

    @Test
    fun fallsBackToInfoActivityThenToADeclaredActivity() {
        // The package is installed with only an INFO-category entry, and launchApp must still find
        // its Main activity.
        Screen.install("Tool", "com.example.tool", Intent.CATEGORY_INFO)
        assertTrue(launchApp(app, "com.example.tool", false))
        assertEquals(ComponentName("com.example.tool", "com.example.tool.Main"), nextStarted()?.component)

        // The non-exported activity is listed first, so the test shows it is passed over in favour
        // of the exported one.
        val hidden = ActivityInfo().apply { packageName = "com.example.hidden"; name = "com.example.hidden.Settings"; exported = false }
        val shown = ActivityInfo().apply { packageName = "com.example.hidden"; name = "com.example.hidden.Front"; exported = true }
        val info = PackageInfo().apply {
            packageName = "com.example.hidden"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.hidden" }
            activities = arrayOf(hidden, shown)
        }
        shadowOf(app.packageManager).installPackage(info)
        assertTrue(launchApp(app, "com.example.hidden", false))
        val started = nextStarted()!!
        assertEquals(ComponentName("com.example.hidden", "com.example.hidden.Front"), started.component)
        assertEquals(Intent.ACTION_MAIN, started.action)
        // Only these three flags are checked, by masking, so other flags on the intent do not fail
        // the test.
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        assertEquals(flags, started.flags and flags)
    }

    @Test
    fun failuresShowToastsAndReturnFalse() {
        assertFalse(launchApp(app, "com.example.missing", false))
        assertEquals("Cannot open com.example.missing: no launchable activity found", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())

        Screen.install("Maps", "com.example.maps")
        // A context whose startActivity always throws, to check that the exception message reaches
        // the toast and that false is returned.
        val refusing = object : ContextWrapper(app) {
            override fun startActivity(intent: Intent) = throw SecurityException("not allowed")
        }
        assertFalse(launchApp(refusing, "com.example.maps", false))
        assertEquals("Failed to open app: not allowed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bypassIsRecordedBeforeLaunching() {
        Screen.install("Maps", "com.example.maps")
        val before = System.currentTimeMillis()
        assertTrue(launchApp(app, "com.example.maps", true))
        val prefs = app.getSharedPreferences(unnamed.KIOSK_PREFS, Context.MODE_PRIVATE)
        val until = prefs.getLong("bypass_until", 0)
        // 900_000 ms is 15 minutes; the stored time must lie between the start of the call plus 15
        // minutes and the end of the call plus 15 minutes.
        assertTrue(until >= before + 900_000 && until <= System.currentTimeMillis() + 900_000)
    }

    @Test
    fun deviceAdminReceiverIsRegisteredWithItsPolicies() {
        // Reads the receiver as registered in the manifest; DeviceAdminInfo then parses its policy
        // metadata so the force-lock policy can be checked.
        val receiver = app.packageManager.getReceiverInfo(admin, PackageManager.GET_META_DATA)
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission)
        val info = DeviceAdminInfo(app, ResolveInfo().apply { activityInfo = receiver })
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK))
    }
}
