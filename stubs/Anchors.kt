// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object Anchors {
    // toolkit
    val center get() = Alignments.center
    val topCenter get() = Alignments.topCenter
    val startH get() = Alignments.start
    val centerH get() = Alignments.centerHorizontally
    val centerV get() = Alignments.centerVertically
    val bottomV get() = Alignments.bottom

    // library internals
    @JvmField val interceptorKey: kotlin.coroutines.CoroutineContext.Key<*> = kotlin.coroutines.ContinuationInterceptor
    @JvmField val frameClockKey: kotlin.coroutines.CoroutineContext.Key<*> = FrameClock.Key
}
