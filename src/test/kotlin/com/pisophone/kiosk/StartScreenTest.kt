package com.pisophone.kiosk

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
    }
}
