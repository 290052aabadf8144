// Stand-in for the Kotlin runtime's Result helper the files call: throwOnFailure on a resumed coroutine's result.
package unnamed

object ResultUtil {
    /**
     * Only a FailureBox throws here, where the Kotlin runtime checks its own internal failure
     * wrapper.
     */
    fun throwOnFailure(result: Any?) {
        if (result is FailureBox) throw result.cause
    }
}
