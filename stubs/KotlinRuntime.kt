// Stand-in for the Kotlin runtime intrinsic the files call: sanitizeStackTrace.
package unnamed

object KotlinIntrinsics {
    fun <T : Throwable> sanitizeStackTrace(throwable: T, classNameToDrop: String): T {
        val trace = throwable.stackTrace
        val last = trace.indexOfLast { it.className == classNameToDrop }
        throwable.stackTrace = trace.copyOfRange(last + 1, trace.size)
        return throwable
    }
}
