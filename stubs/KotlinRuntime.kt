// Stand-in for Kotlin runtime internals the files call: type markers, class references, intrinsics and small values.
package unnamed

interface KClassHolder

class ClassRef(private val jClass: Class<*>) : KClassHolder {
    fun jClass(): Class<*> = jClass

    fun isInstance(value: Any?): Boolean = jClass.isInstance(value)
}

object ClassRefs {
    fun of(jClass: Class<*>) = ClassRef(jClass)
}

object KotlinIntrinsics {
    fun <T : Throwable> sanitizeStackTrace(throwable: T, classNameToDrop: String): T {
        val trace = throwable.stackTrace
        val last = trace.indexOfLast { it.className == classNameToDrop }
        throwable.stackTrace = trace.copyOfRange(last + 1, trace.size)
        return throwable
    }
}

data class ValuePair(private val first: Any?, private val second: Any?) {
    fun first() = first

    fun second() = second
}
