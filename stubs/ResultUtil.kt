// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object ResultUtil {
    // toolkit
    fun spOf(value: Int) = TextUnits.sp(value)

    // library internals
    fun throwOnFailure(result: Any?) {
        if (result is FailureBox) throw result.cause
    }

    fun failureOf(cause: Throwable): Result<Any?> = Result.failure(cause)
}
