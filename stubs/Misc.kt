// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object Misc {
    // toolkit
    fun applyKeyHash(hash: Int, composer: UiComposer, value: Int, setter: Action2) = Updaters.applyKeyHash(hash, composer, value, setter)

    // library internals
    fun formatIndex(prefix: String, first: Int, second: Int, middle: String) = "$prefix$first$middle$second"

    fun logFailure(prefix: String, message: String?, tag: String) {
        android.util.Log.e(tag, prefix + message)
    }
}
