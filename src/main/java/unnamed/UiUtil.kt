package unnamed

import kotlin.coroutines.CoroutineContext

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object UiUtil {
    // app
    fun batteryIndicator(level: Int, connection: ValuePair, accent: Long, composer: UiComposer, flags: Int) =
        restartPart(composer, 580931251, 5, arrayOf(level, connection, accent), flags) { drawBatteryIndicator(level, connection, accent, composer) }

    fun brightnessSlider(brightness: Float, onChange: Action1, composer: UiComposer, flags: Int) =
        restartPart(composer, -1853290213, 6, arrayOf(brightness, onChange), flags) { drawBrightnessSlider(brightness, onChange, composer) }

    fun volumeSlider(volume: Int, maxVolume: Int, accent: Long, onChange: Action1, composer: UiComposer, flags: Int) =
        restartPart(composer, 1296133874, 7, arrayOf(volume, maxVolume, accent, onChange), flags) {
            drawVolumeSlider(volume, maxVolume, accent, onChange, composer)
        }

    fun connectionToggle(connection: ValuePair, onToggle: Action0, composer: UiComposer, flags: Int) =
        restartPart(composer, 731450930, 8, arrayOf(connection, onToggle), flags) { drawConnectionToggle(connection, onToggle, composer) }

    // toolkit
    fun clipModifier(modifier: UiModifier) = ModifierKit.clipToBounds(modifier)
    fun packSize(width: Int, height: Int) = ModifierKit.packSize(width, height)

    // library internals
    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? = ThreadState.update(context, countOrElement)
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) = ThreadState.restore(context, oldState)
}
