// Stand-in for the UI toolkit's layout nodes, modifier nodes, coordinators, the host view and the slot writer.
package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class LayoutNodeRef {
    @JvmField var measurePolicy: Any? = null
    @JvmField var modifier: UiModifier = EmptyModifier
    @JvmField var localMap: LocalMap? = null
    @JvmField var keyHash: Int = 0
    @JvmField val children: MutableList<LayoutNodeRef> = ArrayList()
    @JvmField val values: MutableMap<String, Any?> = HashMap()
    @JvmField var parentNode: LayoutNodeRef? = null
    @JvmField var owner: HostView? = null
    @JvmField var lookaheadRoot: LayoutNodeRef? = null
    @JvmField val nodes = NodeChain(this)

    fun parent(): LayoutNodeRef? = parentNode
}

class NodeChain(node: LayoutNodeRef) {
    @JvmField val outer = OuterCoordinator(node)
}

class OuterCoordinator(@JvmField val layoutNode: LayoutNodeRef) {
    private val coords = LayoutCoords(this)
    fun coordinates(): LayoutCoords? = coords
    /**
     * This redraws the whole host view, where the real coordinator invalidates only its own layer.
     */
    fun invalidateLayer() {
        layoutNode.owner?.invalidate()
    }
}

class LayoutCoords(@JvmField val coordinator: OuterCoordinator)

interface DrawNode
interface ViewModifierNode

interface ObserverNode {
    fun onObservedReadsChanged()
}

// A modifier node: attached to a layout node, it reaches the node's coordinator, owner and view.
open class ModifierNode {
    val nodeRef: ModifierNode get() = this
    @JvmField var attached = false
    @JvmField var layoutNode: LayoutNodeRef? = null
    @JvmField var observerScope: ObserverScope? = null

    fun attach(node: LayoutNodeRef) {
        layoutNode = node
        attached = true
    }
}

object NodeSupport {
    @JvmField val locationBuffer = IntArray(2)

    fun requireLayoutNode(node: Any): LayoutNodeRef =
        (node as ModifierNode).layoutNode ?: throwIllegalState("This node is not attached to a layout node.")

    /**
     * The kind argument is ignored and the layout node's outer coordinator always comes back,
     * where the real helper picks this modifier node's own coordinator by the kind.
     */
    fun requireCoordinator(node: Any, kind: Int): OuterCoordinator = requireLayoutNode(node).nodes.outer

    fun requireOwner(node: Any): HostView = requireLayoutNode(node).owner ?: throwIllegalState("This node has no owner.")
}

object ViewLookup {
    fun viewOf(node: LayoutNodeRef): View? = node.owner
}

// Reads made inside observeReads are tied to the scope; a later write calls back with the scope.
class ObserverScope(@JvmField val node: ObserverNode) : StateReader {
    private var onChanged: Action1? = null

    fun start(callback: Action1) { onChanged = callback }

    override fun stateChanged() {
        onChanged?.invoke(this)
    }
}

class ReadsChanged : Action1 {
    override fun invoke(p1: Any?): Any? = (p1 as ObserverScope).node.onObservedReadsChanged()
}

object ObserverCallbacks {
    @JvmField val onChanged = ReadsChanged()
}

class SnapshotObserver {
    fun observeReads(scope: ObserverScope, onChanged: Action1, block: Action0) {
        scope.start(onChanged)
        val previous = Tracking.current.get()
        Tracking.current.set(scope)
        try {
            block.invoke()
        } finally {
            Tracking.current.set(previous)
        }
    }
}

// The view a composition shows in (setContent's root and each popup).
open class HostView(context: Context) : FrameLayout(context) {
    @JvmField val snapshotObserver = SnapshotObserver()
    @JvmField val content = StateFactory.mutableStateOf(null)
    @JvmField var shouldCreateComposition = false
    @JvmField var parentContext: Any? = null
    @JvmField var composer: UiComposer? = null

    fun setParentCompositionContext(parent: Any?) {
        parentContext = parent
    }

    fun hostLocals(): LocalMap {
        val keyboard = SoftKeyboard(this)
        // Density, font scale and direction are read once per call. A configuration change
        // therefore reaches the composition only when setContent runs again, whereas the real host
        // keeps them in state it updates.
        val density = ScreenDensity(resources.displayMetrics.density, resources.configuration.fontScale)
        val direction = if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) unnamed.LayoutDir.Rtl else unnamed.LayoutDir.Ltr
        val provided = arrayOf(
            ProvidedValue(AndroidLocals.context, context), ProvidedValue(AndroidLocals.view, this),
            ProvidedValue(AndroidLocals.configuration, resources.configuration), ProvidedValue(UiLocals.density, density),
            ProvidedValue(UiLocals.layoutDirection, direction), ProvidedValue(UiLocals.keyboard, keyboard)
        )
        val parent = parentContext as? LocalMap ?: LocalMap.empty
        return parent.putAll(updateLocalMap(provided, parent, LocalMap.empty))
    }

    fun setContent(body: Action2) {
        composer?.dispose()
        composer = UiComposer(this, hostLocals()).also { it.setContent(body) }
    }

    fun createComposition() {
        shouldCreateComposition = false
        setContent(HostContentLambda(content, 0))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposeComposition()
    }

    fun disposeComposition() {
        composer?.dispose()
        composer = null
    }
}

// The changes recorded while groups close: a node group's close is signalled.
class ChangeList {
    var signals = 0

    fun signal() {
        signals++
    }
}

// Whether the group record at this address is a node group.
fun isNode(groups: IntArray, address: Int) = groups[address + 1] != 0

// A slot table writer over group records [key, node flag, size] (group 0 is the root and spans the table).
class SlotWriterRef(@JvmField val groups: IntArray) {
    @JvmField var parent = 0
    @JvmField var current = 1
    private val parents = ArrayList<Int>()

    val currentEnd: Int get() = parent + groups[parent * 3 + 2]

    fun groupIndex(index: Int) = index * 3

    fun startGroup() {
        parents.add(parent)
        parent = current
        current++
    }

    fun skipToEnd() {
        current = currentEnd
    }

    fun closeGroup() {
        current = currentEnd
        parent = if (parents.isEmpty()) 0 else parents.removeAt(parents.size - 1)
    }
}
