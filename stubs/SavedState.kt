// Stand-in for the lifecycle library's view model store, creation extras and saved-state holders.
package unnamed

import kotlin.reflect.KClass

interface StoreOwner {
    fun store(): StoreRef
}

interface FactoryOwner

class StoreRef {
    val map = LinkedHashMap<String, Any?>()
}

abstract class ExtrasBase {
    abstract val map: Map<Any?, Any?>
}

class MutableExtras : ExtrasBase() {
    override val map = LinkedHashMap<Any?, Any?>()
}

object DefaultExtras : ExtrasBase() {
    override val map: Map<Any?, Any?> = emptyMap()
}

class ExtrasKey(val id: Int)

object ExtraKeys {
    @JvmField
    val APPLICATION = ExtrasKey(20)

    @JvmField
    val VIEW_MODEL_KEY = ExtrasKey(21)
}

// The view model factory built from initializers: it creates only the classes it has an initializer for.
object InitializerViewModelFactory {
    /**
     * Only SavedStateHandlesHolder passes here, where the real factory accepts any class it was
     * given an initializer for and throws this message for the rest.
     */
    fun checkFactory(modelClass: KClass<*>) {
        if (modelClass != SavedStateHandlesHolder::class) {
            throwIllegalArgument("No initializer set for given class ${modelClass.java.name}")
        }
    }
}

class CloseableBag {
    val lock = Any()
    val map = LinkedHashMap<String, AutoCloseable>()
}

class SavedStateHandlesHolder {
    var closeables: CloseableBag? = CloseableBag()

    fun clear() {
        val bag = closeables ?: return
        synchronized(bag.lock) {
            bag.map.values.forEach { it.close() }
            bag.map.clear()
        }
    }
}

class SavedStateController : AutoCloseable {
    override fun close() {}
}

class StateRegistry

class LifecycleRef
