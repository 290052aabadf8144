// Stand-in for the UI toolkit's Android host (setContent, popups, session hosts) and the library's own lambda classes.
package unnamed

import android.view.View
import android.view.ViewGroup
import java.util.UUID

/**
 * Always installs a new HostView, whereas Compose's setContent reuses a ComposeView that is
 * already the activity's content and only gives it the new content.
 */
fun androidx.activity.ComponentActivity.setContent(content: Action2) {
    val host = HostView(this)
    setContentView(host)
    host.setContent(content)
}

// The popup's options: the stand-in shows every popup the same way.
class PopupOptions

// A popup: its own composition in its own host view, shown over the anchor view's window content. attachComposition's
// disposer (HostDisposeLambda) dismisses it when the popup leaves the composition.
class PopupHost(
    onDismiss: Action0, options: PopupOptions, private val anchor: View, layoutDirection: LayoutDir, density: ScreenDensity, id: UUID
) {
    @JvmField val view = HostView(anchor.context)

    /**
     * onDismiss, options and layoutDirection are ignored and the view joins the anchor's root
     * view, whereas Compose's Popup opens its own window and calls onDismissRequest on back or
     * outside taps as its properties allow.
     */
    fun update(onDismiss: Action0, options: PopupOptions, layoutDirection: LayoutDir) {
        if (view.parent == null) (anchor.rootView as? ViewGroup)?.addView(view)
    }

    fun dismiss() {
        (view.parent as? ViewGroup)?.removeView(view)
        view.disposeComposition()
    }
}

class HostContentLambda(private val content: MutableValue, private val kind: Int) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = (content.getValue() as Action2?)?.invoke(p1, p2)
}

// As the disposable effect's Action1 it hands back itself, whose Action0 dismisses the popup.
class HostDisposeLambda(private val host: PopupHost, private val kind: Int) : Action0, Action1 {
    override fun invoke(p1: Any?): Any? = this
    override fun invoke(): Any? = host.dismiss()
}

class HostUpdateLambda(
    private val host: PopupHost, private val onDismiss: Action0, private val options: PopupOptions,
    private val layoutDirection: LayoutDir, private val kind: Int
) : Action0 {
    override fun invoke(): Any? = host.update(onDismiss, options, layoutDirection)
}

class HostRestartLambda(
    private val onDismiss: Action0, private val options: PopupOptions, private val body: ComposableLambda,
    private val flags: Int, private val kind: Int
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = attachComposition(onDismiss, options, body, p1 as UiComposer, flags or 1)
}

// The box-with-constraints content: the node takes the box policy, the body runs with no scope of constraints.
class BoxContentLambda(private val kind: Int, private val policy: Any?, private val body: ComposableLambda) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as UiComposer
        composer.currentNode.measurePolicy = policy
        return body.invoke(null, composer, 0)
    }
}

class BoxRestartLambda(
    private val modifier: UiModifier, private val alignment: LayoutAlignment, private val body: ComposableLambda,
    private val flags: Int, private val kind: Int
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = launcherRoot(modifier, alignment, body, p1 as UiComposer, flags or 1)
}

object Layouts {
    fun subcomposeLayout(modifier: UiModifier, content: Action2, composer: UiComposer, flags: Int) =
        composer.emitNode(null, modifier, emptyMap(), content)
}

class LayoutRestartLambda(private val flags: Int, private val kind: Int, private val modifier: UiModifier, private val content: ComposableLambda) :
    Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = iconSlot(modifier, content, p1 as UiComposer, flags or 1)
}

class ItemContentLambda(private val index: Int, private val provider: ItemProvider, private val key: Any) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = provider.item(index, key, p1 as UiComposer, 0)
}

class ItemRestartLambda(
    private val provider: ItemProvider, private val holder: Any, private val index: Int, private val key: Any, private val flags: Int
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = slotWrapper(provider, holder, index, key, p1 as UiComposer, flags or 1)
}

class ImageRestart(
    private val painter: ImagePainter, private val description: String?, private val modifier: UiModifier,
    private val changed: Int, private val kind: Int
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = PainterImage(painter, description, modifier, p1 as UiComposer, changed or 1)
}

class DescriptionSetter(private val description: String, private val kind: Int) : Action1 {
    override fun invoke(p1: Any?): Any? {
        (p1 as SemanticsProps).contentDescription = description
        return Unit
    }
}

// Sessions: a slot bound to its state or source, hosting content in a node of its own.
class SessionSlot {
    @JvmField var node: LayoutNodeRef? = null
}

open class SessionState {
    @JvmField var slot: SessionSlot? = null
}

open class SessionSource(private val active: Boolean = true) {
    @JvmField var slot: SessionSlot? = null
    open fun isActive() = active
}

class SessionBinder(private val kind: Int, private val slot: SessionSlot, private val target: Any?) : Action1 {
    constructor(source: SessionSource, slot: SessionSlot) : this(1, slot, source)

    override fun invoke(p1: Any?): Any? {
        slot.node = p1 as LayoutNodeRef
        if (target is SessionState) target.slot = slot
        if (target is SessionSource) target.slot = slot
        return Unit
    }
}

class SlotRelease(private val slot: SessionSlot, private val kind: Int) : Action0, Remembered {
    override fun invoke(): Any? {
        slot.node = null
        return Unit
    }

    override fun onForgotten() {
        invoke()
    }
}

object Sessions {
    fun host(
        slot: SessionSlot, release: Action0, binder: Action1, modifier: UiModifier?, active: Boolean, content: ComposableLambda,
        composer: UiComposer, flags: Int, defaults: Int
    ) {
        composer.openNode(null, modifier ?: EmptyModifier, mapOf("active" to active))
        binder.invoke(composer.currentNode)
        content.invoke(composer, 0)
        composer.endNode()
    }
}

class SessionRestart(private val state: SessionState, private val content: ComposableLambda, private val changed: Int) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = SessionContent(state, content, p1 as UiComposer, changed or 1)
}

class SourceRestart(private val changed: Int, private val kind: Int, private val source: SessionSource, private val content: ComposableLambda) :
    Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = SourceSessionContent(source, content, p1 as UiComposer, changed or 1)
}

// Bodies of the library's static composable lambdas: nothing to show.
class EmptyLambdaBody(private val kind: Int) : Action2, Action3 {
    override fun invoke(p1: Any?, p2: Any?): Any? = Unit
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = Unit
}
