// Stand-in for the UI toolkit's runtime: the composer (slots per group), restart scopes, state holders and composition locals.
package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel

// What a slot holds that wants to know when it enters or leaves the composition.
interface Remembered {
    fun onRemembered() {}
    fun onForgotten()
}

// Whoever reads state and wants to hear of its writes: a composition or a node's read observer.
interface StateReader {
    fun stateChanged()
}

interface ScopeOwner {
    fun invalidate(scope: RestartScope, instance: Any?): Any?
}

class RestartScope(@JvmField var owner: ScopeOwner?) {
    @JvmField var block: Action2? = null
    fun updateScope(block: Action2) { this.block = block }
}

class SlotGroup {
    val slots = ArrayList<Any?>()
    var kids = HashMap<Long, SlotGroup>()
    var seen = HashMap<Long, SlotGroup>()
    val counts = HashMap<Int, Int>()
    var cursor = 0
    var hash = 0
    var skipped = false
    var scope: RestartScope? = null

    fun begin(hash: Int) {
        this.hash = hash
        cursor = 0
        counts.clear()
        seen = HashMap()
        skipped = false
    }

    fun forgetAll(out: MutableList<Remembered>) {
        slots.forEach { if (it is Remembered) out.add(it) }
        kids.values.forEach { it.forgetAll(out) }
    }
}

// The composer: every pass runs the whole tree again and builds fresh nodes; slots keep what the groups remembered.
class UiComposer(@JvmField val container: FrameLayout?, @JvmField val locals: LocalMap) : ScopeOwner, StateReader {
    private val rootGroup = SlotGroup()
    private val stack = ArrayList<SlotGroup>()
    private val nodeStack = ArrayList<LayoutNodeRef>()
    private val remembered = ArrayList<Remembered>()
    private val forgotten = ArrayList<Remembered>()
    private val afterPass = ArrayList<Action0>()
    private val handler = Handler(Looper.getMainLooper())
    private var content: Action2? = null
    private var rootScope: RestartScope? = null
    private var passScope: RestartScope? = null
    private var scheduled = false
    private var composing = false
    private var disposed = false
    @JvmField var root = LayoutNodeRef()
    @JvmField val effectScope: CoroutineScope = CoroutineScope(SupervisorJob() + mainDispatcher)

    /**
     * inserting is fixed at true, and isSkipping and defaultsInvalid at false, so generated code
     * always takes the insert path and never skips a body. The real composer reports each of these
     * per group.
     */
    val inserting: Boolean get() = true
    fun isSkipping() = false
    fun defaultsInvalid() = false
    val compoundKeyHash: Int get() = stack.last().hash
    val currentNode: LayoutNodeRef get() = nodeStack.last()

    fun setContent(body: Action2) {
        content = body
        rootScope = null
        recompose()
    }

    /**
     * A pass always restarts from the root scope, or from the content when no single root group
     * was seen, where the real recomposer re-runs only the invalidated scopes.
     */
    fun recompose() {
        scheduled = false
        if (disposed) return
        val body = rootScope?.block
        val previous = Tracking.current.get()
        Tracking.current.set(this)
        composing = true
        try {
            root = LayoutNodeRef().also { it.owner = container as? HostView }
            nodeStack.clear()
            nodeStack.add(root)
            rootGroup.begin(0)
            stack.clear()
            stack.add(rootGroup)
            passScope = null
            if (body != null) body.invoke(this, 1) else content?.invoke(this, 0)
            finish(rootGroup)
            rootScope = if (rootGroup.kids.size == 1) passScope else null
        } finally {
            composing = false
            Tracking.current.set(previous)
        }
        val gone = forgotten.distinct()
        forgotten.clear()
        gone.forEach { it.onForgotten() }
        val added = remembered.filter { r -> gone.none { it === r } }
        remembered.clear()
        added.forEach { it.onRemembered() }
        val effects = ArrayList(afterPass)
        afterPass.clear()
        effects.forEach { it.invoke() }
        if (container != null) ViewRenderer.render(root, container)
    }

    fun schedule() {
        if (scheduled || disposed) return
        scheduled = true
        // The pass is posted to the main looper at once, where the real recomposer waits for the
        // next frame.
        handler.post { recompose() }
    }

    fun dispose() {
        disposed = true
        rootGroup.forgetAll(forgotten)
        forgotten.distinct().forEach { it.onForgotten() }
        forgotten.clear()
        effectScope.cancel()
    }

    override fun stateChanged() {
        if (!composing) schedule()
    }

    /**
     * The scope and the instance are ignored and null comes back, where the real owner returns an
     * invalidation result.
     */
    override fun invalidate(scope: RestartScope, instance: Any?): Any? {
        if (!composing) schedule()
        return null
    }

    fun runAfterPass(effect: Action0) { afterPass.add(effect) }

    // Groups: a child is found by its key and how many siblings with that key came before it in this pass.
    private fun startGroup(key: Int) {
        val parent = stack.last()
        val occurrence = parent.counts[key] ?: 0
        parent.counts[key] = occurrence + 1
        val id = (key.toLong() shl 32) or (occurrence.toLong() and 0xffffffffL)
        val group = parent.kids[id] ?: SlotGroup()
        parent.seen[id] = group
        group.begin(((parent.hash shl 3) or (parent.hash ushr 29)) xor key xor occurrence)
        stack.add(group)
    }

    private fun finish(group: SlotGroup) {
        if (group.skipped) {
            group.kids.putAll(group.seen)
            return
        }
        group.kids.forEach { (id, old) -> if (!group.seen.containsKey(id)) old.forgetAll(forgotten) }
        group.kids = group.seen
        while (group.slots.size > group.cursor) {
            val old = group.slots.removeAt(group.slots.size - 1)
            if (old is Remembered) forgotten.add(old)
        }
    }

    private fun closeGroup() = finish(stack.removeAt(stack.size - 1))

    fun startRestartGroup(key: Int): UiComposer {
        startGroup(key)
        return this
    }

    fun endRestartGroup(): RestartScope? {
        val group = stack.last()
        val scope = group.scope ?: RestartScope(this).also { group.scope = it }
        closeGroup()
        if (stack.size == 1 && passScope == null) passScope = scope
        return scope
    }

    fun currentRestartScope(): RestartScope? {
        val group = stack.last()
        return group.scope ?: RestartScope(this).also { group.scope = it }
    }

    fun startReplaceGroup(key: Int) = startGroup(key)
    fun endReplaceGroup() = closeGroup()
    fun startDefaults() = startGroup(-127)
    fun endDefaults() = closeGroup()

    fun skipToGroupEnd() {
        val group = stack.last()
        group.skipped = true
        group.cursor = group.slots.size
    }

    // Slots: each read takes the group's next slot; a write replaces the slot just read.
    fun rememberedValue(): Any? {
        val group = stack.last()
        val index = group.cursor++
        return if (index < group.slots.size) group.slots[index] else UiComposer.Empty
    }

    fun updateRememberedValue(value: Any?) {
        val old = put(value)
        if (old !== value) {
            if (old is Remembered) forgotten.add(old)
            if (value is Remembered) remembered.add(value)
        }
    }

    private fun put(value: Any?): Any? {
        val group = stack.last()
        val index = maxOf(group.cursor - 1, 0)
        while (group.slots.size < index) group.slots.add(UiComposer.Empty)
        if (index < group.slots.size) return group.slots.set(index, value)
        group.slots.add(value)
        return UiComposer.Empty
    }

    fun changed(value: Any?): Boolean {
        if (rememberedValue() == value) return false
        put(value)
        return true
    }

    fun changedInstance(value: Any?): Boolean {
        if (rememberedValue() === value) return false
        put(value)
        return true
    }

    fun changedInt(value: Int) = changed(value)
    fun changedLong(value: Long) = changed(value)
    fun changedFloat(value: Float) = changed(value)
    fun changedBoolean(value: Boolean) = changed(value)

    // Locals: one map for the whole composition, given by the host.
    val currentCompositionLocalMap: LocalMap get() = locals
    fun consume(local: LocalKey): Any? = readLocal(locals, local)

    // Nodes: a node opens a group of its own and becomes the parent of the nodes emitted until endNode.
    fun startReusableNode() = startGroup(125)

    fun createNode(factory: Any?) {
        val node = (factory as Action0).invoke() as LayoutNodeRef
        val parent = nodeStack.last()
        node.parentNode = parent
        node.owner = parent.owner
        parent.children.add(node)
        nodeStack.add(node)
    }

    fun useNode() = createNode(NodeOps.nodeFactory)

    fun endNode() {
        nodeStack.removeAt(nodeStack.size - 1)
        closeGroup()
    }

    companion object {
        // What a slot holds before anything was remembered in it.
        @JvmField val Empty: Any = Any()

        val mainDispatcher = Handler(Looper.getMainLooper()).asCoroutineDispatcher("ui")
    }
}

fun UiComposer.openNode(measurePolicy: Any?, modifier: UiModifier, values: Map<String, Any?>) {
    startReusableNode()
    createNode(NodeOps.nodeFactory)
    val node = currentNode
    node.measurePolicy = measurePolicy
    node.modifier = modifier
    node.localMap = locals
    node.keyHash = compoundKeyHash
    node.values.putAll(values)
}

fun UiComposer.emitNode(measurePolicy: Any?, modifier: UiModifier, values: Map<String, Any?>, content: Action2?) {
    openNode(measurePolicy, modifier, values)
    content?.invoke(this, 0)
    endNode()
}

object Tracking {
    val current = ThreadLocal<StateReader?>()
}

// State policies: structural compares with equals, referential with identity.
class StatePolicy(private val structural: Boolean) {
    fun equivalent(a: Any?, b: Any?) = if (structural) a == b else a === b

    companion object {
        @JvmField val structural = StatePolicy(true)
    }
}

interface ValueState {
    fun getValue(): Any?
}

// A state holder: reads are recorded for the reader running now; a write tells every reader.
open class MutableValue(private var current: Any?, private val policy: StatePolicy) : ValueState {
    private val readers = LinkedHashSet<StateReader>()

    var value: Any?
        @JvmName("readState") get() = getValue()
        @JvmName("writeState") set(v) = setValue(v)

    override fun getValue(): Any? {
        val reader = Tracking.current.get()
        if (reader != null) synchronized(readers) { readers.add(reader) }
        return current
    }

    fun setValue(value: Any?) {
        if (policy.equivalent(current, value)) return
        current = value
        val now = Tracking.current.get()
        // Readers hear of a write at once, inside setValue, and are never removed from the set.
        // The real snapshot system sends write notifications when a snapshot is applied and drops
        // a reader's old reads each time it observes again.
        synchronized(readers) { readers.toList() }.forEach { if (it !== now) it.stateChanged() }
    }
}

class IntValue(value: Int) : MutableValue(value, StatePolicy.structural) {
    fun intValue() = getValue() as Int
    fun setIntValue(value: Int) = setValue(value)
}

class FloatValue(value: Float) : MutableValue(value, StatePolicy.structural) {
    fun floatValue() = getValue() as Float
    fun setFloatValue(value: Float) = setValue(value)
}

object StateFactory {
    fun mutableStateOf(value: Any?) = MutableValue(value, StatePolicy.structural)
    fun mutableStateOf(value: Any?, policy: StatePolicy) = MutableValue(value, policy)
    fun mutableIntStateOf(value: Int) = IntValue(value)
    fun mutableFloatStateOf(value: Float) = FloatValue(value)

    // The colour shows at once: the stand-in does not animate.
    fun animateColor(target: ColorValue, composer: UiComposer): ValueState = mutableStateOf(target)

    fun rememberUpdated(value: Any?, composer: UiComposer): MutableValue {
        var state = composer.rememberedValue()
        if (state === UiComposer.Empty) {
            state = mutableStateOf(value)
            composer.updateRememberedValue(state)
        }
        return (state as MutableValue).also { it.setValue(value) }
    }
}

// Composition locals.
class ValueHolder(private val value: Any?) {
    /**
     * The map is ignored here, where the real holders for computed locals read other locals from
     * it.
     */
    fun readValue(map: LocalMap): Any? = value
}

class LocalKey(@JvmField val name: String, private val default: Any? = null) {
    fun defaultHolder() = ValueHolder(default)
    fun updatedHolder(value: ProvidedValue, previous: ValueHolder?) = ValueHolder(value.value)
}

class ProvidedValue(@JvmField val local: LocalKey, @JvmField val value: Any?, @JvmField val canOverride: Boolean = true)

class LocalMap(private val entries: Map<LocalKey, ValueHolder>) {
    fun containsKey(key: LocalKey) = entries.containsKey(key)
    fun get(key: LocalKey): ValueHolder? = entries[key]
    fun putAll(other: LocalMap) = LocalMap(entries + other.entries)

    companion object {
        @JvmField val empty = LocalMap(emptyMap())
    }
}

class LocalMapBuilder(base: LocalMap) {
    private var map = base
    fun put(key: LocalKey, holder: ValueHolder) {
        map = map.putAll(LocalMap(mapOf(key to holder)))
    }
    fun build() = map
}

object AndroidLocals {
    @JvmField val context = LocalKey("LocalContext")
    @JvmField val view = LocalKey("LocalView")
    @JvmField val configuration = LocalKey("LocalConfiguration")
}

object UiLocals {
    @JvmField val density = LocalKey("LocalDensity")
    @JvmField val layoutDirection = LocalKey("LocalLayoutDirection")
    @JvmField val keyboard = LocalKey("LocalSoftwareKeyboardController")
}

class ScreenDensity(@JvmField val density: Float, @JvmField val fontScale: Float)

enum class LayoutDir { Ltr, Rtl }

// Composable lambdas: a restart group around the body; the restart re-runs it with the same arguments.
class ComposableLambda(@JvmField val key: Int, @JvmField val tracked: Boolean, @JvmField var function: Any?) :
    Action2, Action3, Action4 {
    @JvmField var scope: RestartScope? = null
    @JvmField var scopes: MutableList<Any?>? = null

    override fun invoke(p1: Any?, p2: Any?): Any? = call(arrayOf(p1, p2))
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = call(arrayOf(p1, p2, p3))
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = call(arrayOf(p1, p2, p3, p4))

    @Suppress("UNCHECKED_CAST")
    fun call(args: Array<Any?>): Any? {
        val composer = args[args.size - 2] as UiComposer
        composer.startRestartGroup(key)
        if (tracked) scope = composer.currentRestartScope()
        // Bodies may take several arities, so they are cast to the action interfaces, not checked by their arity.
        val body = function
        val result = when (args.size) {
            2 -> if (body is Action2) body.invoke(args[0], args[1]) else (body as Function2<Any?, Any?, Any?>).invoke(args[0], args[1])
            3 -> if (body is Action3) body.invoke(args[0], args[1], args[2])
                else (body as Function3<Any?, Any?, Any?, Any?>).invoke(args[0], args[1], args[2])
            else -> if (body is Action4) body.invoke(args[0], args[1], args[2], args[3])
                else (body as Function4<Any?, Any?, Any?, Any?, Any?>).invoke(args[0], args[1], args[2], args[3])
        }
        composer.endRestartGroup()?.block = LambdaRestart(this, args)
        return result
    }
}

class LambdaRestart(private val lambda: ComposableLambda, private val args: Array<Any?>) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val again = args.copyOf()
        again[again.size - 2] = p1
        again[again.size - 1] = (args[args.size - 1] as Int) or 1
        return lambda.call(again)
    }
}

// Node setters: one class, its field chosen by the int.
class NodeSetter(private val field: Int) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val node = p1 as LayoutNodeRef
        when (field) {
            0 -> node.measurePolicy = p2
            1 -> node.localMap = p2 as LocalMap?
            2 -> node.keyHash = p2 as Int
            else -> node.modifier = p2 as UiModifier
        }
        return Unit
    }
}

class NodeFactory : Action0 {
    override fun invoke(): Any? = LayoutNodeRef()
}

object NodeOps {
    @JvmField val nodeFactory = NodeFactory()
    @JvmField val setMeasurePolicy = NodeSetter(0)
    @JvmField val setLocalMap = NodeSetter(1)
    @JvmField val setKeyHash = NodeSetter(2)
    @JvmField val setModifier = NodeSetter(3)
}

object Updaters {
    /**
     * The setter runs on every call, where the real updater runs it only while inserting or when
     * the value differs from the one remembered in the slot.
     */
    fun set(composer: UiComposer, setter: Action2, value: Any?) {
        setter.invoke(composer.currentNode, value)
    }

    fun applyKeyHash(hash: Int, composer: UiComposer, value: Int, setter: Action2) = set(composer, setter, value)
}
