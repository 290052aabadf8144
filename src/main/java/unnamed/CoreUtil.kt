package unnamed

// The app's own members and, each in one line, the library members handed on to their stand-ins in stubs/.
object CoreUtil {
    // app
    fun alertIcon(): VectorIcon = IconCache.alert

    // toolkit
    fun color(argb: Long) = ColorValue.fromArgb(argb)
    val topArrangement get() = Alignments.topArrangement
    val spaceBetween get() = Alignments.spaceBetween
    val startArrangement get() = Alignments.topArrangement

    // library internals
    fun unboxState(state: Any?): Any? = state
    fun sanitizeStackTrace(throwable: Throwable, className: String) = KotlinIntrinsics.sanitizeStackTrace(throwable, className)
    fun areEqual(first: Any?, second: Any?) = first == second
    fun maxForWidth(width: Int) = ConstraintUtil.maxForWidth(width)
    fun createConstraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int) = ConstraintUtil.createConstraints(minWidth, maxWidth, minHeight, maxHeight)
}
