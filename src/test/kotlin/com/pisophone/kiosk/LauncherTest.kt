/*
 * Robolectric UI tests that start MainActivity with three installed apps and drive it through its
 * views. They type in the search field, click views found by text or content description,
 * long-press, and read the visible texts back. Pins are stored outside the activity, so a second
 * root() call within one test sees the first one's pin. The launcher shows four pinned slots, each
 * labelled "Add Pinned App" when empty and "Pinned" when filled.
 */
package com.pisophone.kiosk

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// What a user does with the launcher, run from MainActivity: search, pinning, the pinned-slot dialog, opening apps.
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Two packages share one prefix and the third does not, so a search by package name can be
     * told apart from a search by name.
     */
    @Before
    fun installApps() {
        Screen.install("Camera", "com.example.camera")
        Screen.install("Maps", "com.example.maps")
        Screen.install("Notes", "org.sample.notes")
    }

    /**
     * Starts a new activity on every call, which is how the restart test checks that pins persist.
     */
    private fun root(): View = Screen.start().get().window.decorView

    /**
     * Sets the query, idles the main looper so the list updates, and returns every visible text.
     */
    private fun search(root: View, query: String): List<String> {
        Screen.field(root).setText(query)
        Screen.idle()
        return Screen.texts(root)
    }

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun searchFiltersByNameOrPackageIgnoringCase() {
        val root = root()
        // "cAM" matches Camera by name regardless of case; Maps and Notes do not contain it.
        var texts = search(root, "cAM")
        assertTrue(texts.contains("Camera"))
        assertFalse(texts.contains("Maps") || texts.contains("Notes"))
        texts = search(root, "org.SAMPLE")
        assertTrue(texts.contains("Notes"))
        assertFalse(texts.contains("Camera"))
        texts = search(root, "zzz")
        // Passing the texts as the message shows what was on screen if the assertion fails.
        assertTrue(texts.toString(), texts.contains("No apps match \"zzz\""))
        Screen.click(root, "Clear search")
        assertEquals("", Screen.field(root).text.toString())
        assertTrue(Screen.texts(root).containsAll(listOf("Camera", "Maps", "Notes")))
    }

    @Test
    fun emptySlotPickerPinsAnAppThatSurvivesARestart() {
        val root = root()
        Screen.click(root, "Add Pinned App")
        assertTrue(Screen.texts(root).contains("Pin an app to slot 1"))
        // last = true takes the last matching view, because Maps appears both in the grid and in
        // the picker.
        Screen.click(root, "Maps", last = true)
        // Four slots with one now pinned leave three empty; the same count after a new start
        // proves the pin was stored.
        assertEquals(3, Screen.views(root).count { it.contentDescription == "Add Pinned App" })
        val again = root()
        assertEquals(3, Screen.views(again).count { it.contentDescription == "Add Pinned App" })
        assertTrue(Screen.views(again).any { it.contentDescription == "Pinned" })
    }

    @Test
    fun appOptionsFromTheGridPinToAChosenSlot() {
        val root = root()
        Screen.clickable(root, "Notes").performLongClick()
        Screen.idle()
        Screen.click(root, "PIN TO SLOT 3")
        val slots = Screen.views(root).filter { it.contentDescription == "Add Pinned App" || it.contentDescription == "Pinned" }
        // Checks the order of the slots: only the third position is filled.
        assertEquals(listOf("Add Pinned App", "Add Pinned App", "Pinned", "Add Pinned App"), slots.map { it.contentDescription })
    }

    @Test
    fun filledSlotDialogOpensReplacesAndRemoves() {
        val root = root()
        Screen.click(root, "Add Pinned App")
        Screen.click(root, "Camera", last = true)
        val slot = Screen.clickable(root, "Pinned")
        slot.performClick()
        Screen.idle()
        // Slot numbers shown to the user start at 1, followed by the pinned package name.
        assertTrue(Screen.texts(root).contains("Pinned in slot 1 · com.example.camera"))
        Screen.click(root, "OPEN")
        assertEquals("com.example.camera", nextStarted()?.component?.packageName)

        Screen.clickable(root, "Pinned").performClick()
        Screen.idle()
        Screen.click(root, "REPLACE")
        assertTrue(Screen.texts(root).contains("Pin an app to slot 1"))
        Screen.click(root, "Maps", last = true)
        // A long-press on a filled slot opens the app directly, without the slot dialog.
        Screen.clickable(root, "Pinned").performLongClick()
        Screen.idle()
        assertEquals("com.example.maps", nextStarted()?.component?.packageName)

        Screen.clickable(root, "Pinned").performClick()
        Screen.idle()
        Screen.click(root, "REMOVE")
        // After removal, all four slots are empty again.
        assertEquals(4, Screen.views(root).count { it.contentDescription == "Add Pinned App" })
    }

    @Test
    fun tappingAnAppOpensIt() {
        val root = root()
        Screen.click(root, "Maps")
        val started = nextStarted()!!
        assertEquals("com.example.maps", started.component?.packageName)
        // Only the three launch flags are checked, by masking.
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        assertEquals(flags, started.flags and flags)
    }
}
