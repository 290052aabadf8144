// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object TextHelpers {
    // toolkit

    // library internals
    fun prefixNumber(number: Int, prefix: String) = prefix + number

    fun linesMessage(prefix: String, first: Int, second: Int, middle: String) = Misc.formatIndex(prefix, first, second, middle)

    fun logError(prefix: String, message: String?, tag: String) = Misc.logFailure(prefix, message, tag)
}
