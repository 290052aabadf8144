// Stand-in for the UI toolkit's effects (launched, disposable, side effects, remembered scopes), saveable state and lazy grid.
package unnamed

import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

// A launched effect: starts its block on the composition's main-looper scope once remembered, cancels it when forgotten.
class LaunchedTask(private val scope: CoroutineScope, private val block: Action2) : Remembered {
    private var job: StandaloneJob? = null

    override fun onRemembered() {
        job = launchCoroutine(scope, EmptyCoroutineContext, CoroutineStart.DEFAULT, block)
    }

    override fun onForgotten() {
        job?.cancel(null)
        job = null
    }
}

// A disposable effect: its Action1 runs once remembered and gives back the Action0 run when it is forgotten.
class DisposableTask(private val effect: Action1) : Remembered {
    private var onDispose: Any? = null

    override fun onRemembered() {
        onDispose = effect.invoke(this)
    }

    override fun onForgotten() {
        (onDispose as? Action0)?.invoke()
        onDispose = null
    }
}

class ScopeHolder(@JvmField val scope: CoroutineScope) : Remembered {
    override fun onForgotten() = scope.cancel()
}

object Effects {
    fun launchedEffect(composer: UiComposer, block: Action2, key: Any?) = launchedEffect(composer, block, arrayOf(key))

    fun launchedEffect(key1: Any?, key2: Any?, block: Action2, composer: UiComposer) = launchedEffect(composer, block, arrayOf(key1, key2))

    fun launchedEffect(composer: UiComposer, block: Action2, keys: Array<Any?>) {
        var changed = false
        for (key in keys) changed = composer.changed(key) or changed
        val task = composer.rememberedValue()
        if (changed || task === UiComposer.Empty) {
            composer.updateRememberedValue(LaunchedTask(composer.effectScope, block))
        }
    }

    fun disposableEffect(key: Any?, effect: Action1, composer: UiComposer) {
        val changed = composer.changed(key)
        val task = composer.rememberedValue()
        if (changed || task === UiComposer.Empty) composer.updateRememberedValue(DisposableTask(effect))
    }

    fun sideEffect(effect: Action0, composer: UiComposer) = composer.runAfterPass(effect)


    // The parent context a child composition starts from: the locals in force here.
    fun rememberParentContext(composer: UiComposer): Any = composer.currentCompositionLocalMap

    fun createScope(composer: UiComposer): CoroutineScope =
        CoroutineScope(composer.effectScope.coroutineContext + Job(composer.effectScope.coroutineContext[Job]))

    // A vertical grid: its content adds items to a scope; each item composes through slotWrapper in a cell node of the grid node.
    fun lazyGrid(
        cells: Any?, modifier: UiModifier, state: Any?, padding: Any?, verticalSpacing: Any?, horizontalSpacing: Any?,
        fling: Any?, reverse: Boolean, content: Action1, composer: UiComposer, changed: Int, defaults: Int
    ) {
        val scope = GridScope()
        content.invoke(scope)
        val provider = ItemProvider(scope.blocks)
        var holder = composer.rememberedValue()
        if (holder === UiComposer.Empty) {
            holder = StateHolder()
            composer.updateRememberedValue(holder)
        }
        composer.openNode(cells, modifier, mapOf("padding" to padding, "vSpacing" to verticalSpacing, "hSpacing" to horizontalSpacing))
        // Composes every item on each pass and never reads state, fling or reverse, unlike
        // Compose's LazyVerticalGrid, which composes only the items in view.
        for (index in 0 until provider.count) {
            composer.openNode(EmptyBoxPolicy.instance, EmptyModifier, emptyMap())
            slotWrapper(provider, holder!!, index, provider.key(index), composer, 0)
            composer.endNode()
        }
        composer.endNode()
    }
}

class GridScope {
    val blocks = ArrayList<Pair<Int, Action4>>()

    // itemContent is invoked (itemScope, index, composer, flags).
    fun items(count: Int, itemContent: Action4) {
        blocks.add(count to itemContent)
    }
}

class ItemProvider(private val blocks: List<Pair<Int, Action4>>) {
    val count: Int get() = blocks.sumOf { it.first }

    fun key(index: Int): Any = index

    fun item(index: Int, key: Any?, composer: UiComposer, flags: Int) {
        var local = index
        for ((size, content) in blocks) {
            if (local < size) {
                content.invoke(this, local, composer, 0)
                return
            }
            local -= size
        }
    }
}

// Keeps each item's slots under its key.
class StateHolder {
    /**
     * Only opens a replace group keyed by the key's hash, so nothing is saved or restored when an
     * item leaves composition, unlike Compose's SaveableStateHolder.
     */
    fun provide(key: Any, content: ComposableLambda, composer: UiComposer, flags: Int) {
        composer.startReplaceGroup(key.hashCode())
        content.invoke(composer, 0)
        composer.endReplaceGroup()
    }
}

class UuidFactory : Action0 {
    override fun invoke(): Any? = UUID.randomUUID()
}

object Initializers {
    @JvmField val randomUuid = UuidFactory()
}

object Saveables {
    /**
     * The saver is ignored and this acts as a plain remember, unlike Compose's rememberSaveable,
     * which also keeps the value across activity recreation.
     */
    fun rememberSaveable(inputs: Array<Any>, saver: Any?, init: Action0, composer: UiComposer, changed: Int, defaults: Int): Any? {
        var inputsChanged = false
        for (input in inputs) inputsChanged = composer.changed(input) or inputsChanged
        var value = composer.rememberedValue()
        if (inputsChanged || value === UiComposer.Empty) {
            value = init.invoke()
            composer.updateRememberedValue(value)
        }
        return value
    }
}
