/*
 * Robolectric tests that start MainActivity with a "seconds" extra so the session overlay appears.
 * They then advance the main looper clock to watch the countdown, tap the badge to expand the
 * panel, and walk through the settings card. The badge shows the remaining time as mm:ss, so 125
 * seconds reads 02:05.
 */
package com.pisophone.kiosk

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

// The session overlay and its settings card, run from MainActivity with a "seconds" extra.
@RunWith(RobolectricTestRunner::class)
class OverlayTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The extra gives the session's starting remaining seconds.
     */
    private fun root(seconds: Int): View = Screen.start(Intent().putExtra("seconds", seconds)).get().window.decorView

    /**
     * Finds the badge by its exact text and throws if no text view shows it.
     */
    private fun badge(root: View, text: String) = Screen.views(root).filterIsInstance<TextView>().first { it.text.toString() == text }

    @Test
    fun badgeCountsDownAndTurnsToAlertUnderAMinute() {
        val root = root(61)
        assertEquals(Color.WHITE, badge(root, "01:01").currentTextColor)
        // Each one-second idle advances the countdown by one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(Color.WHITE, badge(root, "01:00").currentTextColor)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // At 59 seconds the badge color switches from white to the alert red, while 60 seconds is
        // still white.
        assertEquals(0xFFFF3333.toInt(), badge(root, "00:59").currentTextColor)
    }

    @Test
    fun expandedPanelSlidersChangeTheSystemSettings() {
        val root = root(125)
        // Tapping the compact badge expands the panel.
        Screen.click(root, "02:05")
        assertTrue(Screen.texts(root).contains("GAME SPACE"))
        val (brightness, volume) = Screen.views(root).filterIsInstance<SeekBar>()
        // Both sliders must actually be on screen, not only present in the view tree.
        for (bar in listOf(brightness, volume)) assertTrue(bar.getGlobalVisibleRect(Rect()))
        // Calls each listener the way a user drag to the maximum would.
        for (bar in listOf(brightness, volume)) shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, bar.max, true)
        Screen.idle()
        // 255 is the top of the platform's screen brightness range.
        assertEquals(255, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(Screen.texts(root).toString(), Screen.texts(root).contains("Brightness 100%"))
    }

    @Test
    fun settingsCardOpensInfoStatusAndTitleDialog() {
        val root = root(125)
        Screen.click(root, "02:05")
        // The expanded panel shows a second 02:05; last = true taps that one, which opens the
        // settings card.
        Screen.click(root, "02:05", last = true)
        Screen.click(root, "Info")
        assertTrue(Screen.texts(root).contains("INFO"))
        Screen.click(root, "CLOSE")
        Screen.click(root, "02:05", last = true)
        Screen.click(root, "Kiosk status")
        // Robolectric sets no device owner by default, so the status panel reports "no".
        assertTrue(Screen.texts(root).containsAll(listOf("KIOSK STATUS", "Device owner: no")))
        Screen.click(root, "CLOSE")
        Screen.click(root, "Game title")
        val field = Screen.views(root).filterIsInstance<android.widget.EditText>().last()
        field.setText("Arcade")
        Screen.idle()
        Screen.click(root, "SAVE")
        // Waits one second so the title poll reads the saved value.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(Screen.texts(root).contains("Title: Arcade"))
        Screen.click(root, "Close")
        // The header shows the saved title in upper case.
        assertTrue(Screen.texts(root).toString(), Screen.texts(root).contains("ARCADE"))
    }
}
