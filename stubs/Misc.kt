// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object Misc {
    // toolkit

    // library internals
    fun formatIndex(prefix: String, first: Int, second: Int, middle: String) = "$prefix$first$middle$second"

    fun logFailure(prefix: String, message: String?, tag: String) {
        android.util.Log.e(tag, prefix + message)
    }
}
