// Stand-in for the Kotlin runtime's function types (kotlin.jvm.functions.FunctionN, FunctionBase) as the files call them.
package unnamed

interface Action0 : Function0<Any?>

interface Action1 : Function1<Any?, Any?>

interface Action2 : Function2<Any?, Any?, Any?>

interface Action3 : Function3<Any?, Any?, Any?, Any?>

interface Action4 : Function4<Any?, Any?, Any?, Any?, Any?>

interface Action6 : Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any?>

interface ArityFunction : Function<Any?> {
    fun arity(): Int
}
