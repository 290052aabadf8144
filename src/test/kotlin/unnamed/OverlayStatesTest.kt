/*
 * Renders SessionOverlay in a fresh ComponentActivity under Robolectric and checks its texts,
 * content descriptions and text colours. Overlay fixes every argument except the seven a test
 * varies. show sets Overlay as the activity's content and returns the decor view, and each test
 * then reads or clicks that view tree through Screen.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.pisophone.kiosk.Screen
import com.pisophone.kiosk.model.BatteryAlertState
import com.pisophone.kiosk.model.BatteryStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// SessionOverlay's states as its caller passes them: lock panel, pause mode, highlight, battery alert, theme index.
@RunWith(RobolectricTestRunner::class)
class OverlayStatesTest {
    /**
     * The fixed 3 and 5 passed below are what the expected texts show as "Badge 3 of 5".
     */
    private class Overlay(
        val seconds: Int, val pauseCredits: Int, val pauseMode: Boolean, val theme: Int, val battery: BatteryStatus,
        val highlight: Boolean, val locked: Boolean,
    ) : AppBody() {
        override fun compose(composer: UiComposer) {
            val ticks = TickHandler(StateFactory.mutableIntStateOf(seconds), 0)
            val none = NoOpAction(0)
            SessionOverlay(
                seconds, ticks, pauseCredits, 90, ticks, false, false, pauseMode, theme, battery, highlight, 3, 5, locked,
                none, none, none, none, none, composer, 0
            )
        }
    }

    private fun show(overlay: Overlay): View {
        // Each call builds its own activity, so the teal overlay in the second test is read from a
        // separate view tree.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent(ComposableLambda(1, true, overlay))
        Screen.idle()
        return activity.window.decorView
    }

    /**
     * first throws NoSuchElementException when no shown text starts with "Volume".
     */
    private fun volumeColor(root: View): Int =
        Screen.views(root).filterIsInstance<TextView>().first { it.text.startsWith("Volume") }.currentTextColor

    @Test
    fun lockPanelCoversTheOverlayWhenLocked() {
        val root = show(Overlay(125, 0, false, 0, BatteryStatus(80, BatteryAlertState.NONE), false, true))
        // dropLast(1) leaves the last text out, so only the first three must match, and in this
        // order.
        assertEquals(listOf("SCREEN LOCKED", "Badge 3 of 5", "Tap to unlock"), Screen.texts(root).dropLast(1))
    }

    @Test
    fun expandedPanelShowsHighlightBatteryAlertAndWrappedTheme() {
        val root = show(Overlay(125, 0, false, 10, BatteryStatus(10, BatteryAlertState.LOW_BATTERY_UNPLUGGED), true, false))
        // 125 seconds shows as 02:05, and clicking that text expands the panel before its contents
        // are read.
        Screen.click(root, "02:05")
        val texts = Screen.texts(root)
        assertTrue(texts.toString(), texts.containsAll(listOf("HIGHLIGHT", "Badge 3 of 5", "Battery low: 10%, not charging")))
        assertTrue(Screen.views(root).any { it.contentDescription == "Battery Alert" })
        assertEquals(0xFF00FF88.toInt(), volumeColor(root))
        val teal = show(Overlay(125, 0, false, 8, BatteryStatus(80, BatteryAlertState.NONE), false, false))
        Screen.click(teal, "02:05")
        assertEquals(0xFF10B981.toInt(), volumeColor(teal))
        assertFalse(Screen.views(teal).any { it.contentDescription == "Battery Alert" })
    }

    @Test
    fun pauseModeOpensThePanelWithItsPauseLabel() {
        // Pause mode shows the panel with no click. The fixed 90 reads as 01:30, and pauseCredits
        // 0 reads as "no credits".
        val root = show(Overlay(125, 0, true, 0, BatteryStatus(80, BatteryAlertState.NONE), false, false))
        assertTrue(Screen.texts(root).containsAll(listOf("GAME SPACE", "PAUSED (01:30 left, no credits)")))
    }
}
