package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object Shared {
    // app
    fun appsIcon(): VectorIcon = IconCache.apps

    // toolkit
    val spaceBetween get() = Alignments.spaceBetween
    val topArrangement get() = Alignments.topArrangement
    val rowStart get() = Alignments.topArrangement
    val verticalCenter get() = Alignments.centerArrangement
    fun colorOf(argb: Long) = ColorValue.fromArgb(argb)
    fun colorOfInt(argb: Int) = ColorValue.fromArgb(argb.toLong())
}
