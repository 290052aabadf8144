/*
 * Checks the launcher's first screen with three apps installed. It must show the fixed labels, the
 * app count, each app's label and four pinned-app slots, and its clock must follow a change of the
 * default time zone.
 */
package com.pisophone.kiosk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.TimeZone
import java.util.concurrent.TimeUnit

// The start: boots MainActivity with a few installed apps and prints the screen's view tree.
@RunWith(RobolectricTestRunner::class)
class StartScreenTest {
    @Test
    fun launcherShowsInstalledApps() {
        Screen.install("Camera", "com.example.camera")
        Screen.install("Maps", "com.example.maps")
        Screen.install("Notes", "org.sample.notes")
        val root = Screen.start().get().window.decorView
        println(Screen.dump(root))
        val texts = Screen.texts(root)
        assertTrue(texts.toString(), texts.containsAll(listOf("BRIGHT", "TAB", "ALL APPS", "3 apps available", "Camera", "Maps", "Notes")))
        assertEquals(4, Screen.views(root).count { it.contentDescription == "Add Pinned App" })
        // The clock is live: a zone change half an hour away shows within the next tick.
        val clock = texts.first { it.matches(Regex("\\d\\d:\\d\\d")) && it != "00:00" }
        val zone = TimeZone.getDefault()
        try {
            // 19,800,000 ms is five and a half hours, Kolkata's raw offset. When the default zone
            // already has that offset, UTC is chosen instead, so the zone always really changes.
            TimeZone.setDefault(TimeZone.getTimeZone(if (zone.rawOffset == 19_800_000) "UTC" else "Asia/Kolkata"))
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertFalse(Screen.texts(root).contains(clock))
        } finally {
            // The default zone is process-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(zone)
        }
    }
}
