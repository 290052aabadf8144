/*
 * Exercises the composition helpers by composing them inside a HostView that is set as a
 * Robolectric activity's content, then reads the Android views they produce. host wires an
 * optional parent LocalMap and sets a ComposableLambda wrapping a Body, then idles the main
 * looper. Tests later change a mutable state and idle again to force recomposition. Label, Body
 * and Probe adapt plain Kotlin code to the untyped Action and node interfaces the helpers take.
 * The later tests check node attachment, focus mapping, lookahead-root climbing, local maps, slot
 * groups, default colours and effect cancellation directly.
 */
package unnamed

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The composition helpers and node helpers composed on a host view, then the rules they rest on.
@RunWith(RobolectricTestRunner::class)
class CompositionHelpersTest {
    /**
     * Emits one text through Texts.text, taking the composer from its first argument. The
     * three-argument form drops its leading scope argument and passes the rest on.
     */
    class Label(private val text: String) : Action2, Action3, Action4 {
        override fun invoke(p1: Any?, p2: Any?): Any? =
            Texts.text(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, p1 as UiComposer, 0, 0, 0)
        override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = invoke(p2, p3)
        // As a grid item: (itemScope, index, composer, flags).
        override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = Label("$text $p2").invoke(p3, p4)
    }

    class Body(private val block: (UiComposer) -> Unit) : Action2 {
        override fun invoke(p1: Any?, p2: Any?): Any? = block(p1 as UiComposer)
    }

    /**
     * Counts calls to onObservedReadsChanged, so a test can tell how often observeNodeReads
     * reported a change. The other interfaces let the draw-invalidation and view-lookup helpers
     * accept it.
     */
    class Probe : ModifierNode(), ObserverNode, DrawNode, ViewModifierNode {
        var changes = 0
        override fun onObservedReadsChanged() { changes++ }
    }

    private fun action(f: () -> Any?) = object : Action0 { override fun invoke(): Any? = f() }
    /**
     * The text's hash serves as the lambda key, so different labels get different keys.
     */
    private fun lambda(text: String) = ComposableLambda(text.hashCode(), true, Label(text))
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The parent LocalMap is set before setContent so that the composition sees those locals on
     * its first pass. The closing idle drains work posted during setContent before the caller
     * inspects views.
     */
    private fun host(parent: LocalMap? = null, body: (UiComposer) -> Unit): HostView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = HostView(activity)
        activity.setContentView(host)
        host.setParentCompositionContext(parent)
        host.setContent(ComposableLambda(1, true, Body(body)))
        idle()
        return host
    }

    @Test
    fun composesHelpersIntoViews() {
        val brand = LocalKey("brand", "none")
        val shown = StateFactory.mutableStateOf(true)
        val bitmap = android.graphics.Bitmap.createBitmap(8, 4, android.graphics.Bitmap.Config.ARGB_8888)
        val state = SessionState()
        val source = SessionSource()
        val holders = ArrayList<ComposableLambda>()
        val popupReads = ArrayList<Any?>()
        val popup = ComposableLambda(9, true, Body { pc ->
            popupReads.add(pc.consume(brand)); popupReads.add(pc.consume(AndroidLocals.view)); Label("popup").invoke(pc, 0)
        })
        // Provides "Kiosk" for brand on top of two empty maps. It becomes the host's parent
        // context, which lets the popup's own composition read it.
        val locals = updateLocalMap(arrayOf(ProvidedValue(brand, "Kiosk")), LocalMap.empty, LocalMap.empty)
        val host = host(locals) { c ->
            launcherRoot(EmptyModifier, Alignments.topStart, lambda("root"), c, 0)
            iconSlot(EmptyModifier, lambda("slot"), c, 0)
            SessionContent(state, lambda("session"), c, 0)
            SourceSessionContent(source, lambda("source"), c, 0)
            slotWrapper(ItemProvider(listOf(2 to Label("item"))), StateHolder(), 1, 1, c, 0)
            PainterImage(BitmapDrawer(AndroidBitmapHandle(bitmap), 0L), "faded", applyAlpha(EmptyModifier, 0.5f), c, 0)
            ImageFromBitmap(AndroidBitmapHandle(bitmap), "photo", applyAlpha(EmptyModifier, 1f), c)
            IconView.icon(closeIcon(), "close", null, 0L, c, 0, 0)
            // Reading shown.value inside the body makes the composition observe it, so setting it
            // false later recomposes this body.
            val first = shown.value == true
            // Keyed by 7, the remembered lambda comes back as the same instance on the second pass
            // even though its Label changes. holders records both results for the identity check.
            rememberComposableLambda(7, Label(if (first) "first" else "second"), c).also { holders.add(it) }.invoke(c, 0)
            if (first) {
                // The replace group keyed 5 wraps the popup, so dropping it on the second pass
                // disposes the popup composition and its view.
                c.startReplaceGroup(5)
                attachComposition(action { Unit }, PopupOptions(), popup, c, 0)
                c.endReplaceGroup()
            }
        }
        assertEquals(listOf("root", "slot", "session", "source", "item 1", "first"), texts(host))
        // The popup is not a descendant of host; it is only reachable from host.rootView.
        assertTrue(texts(host.rootView).contains("popup"))
        assertNotNull(state.slot!!.node)
        assertNotNull(source.slot!!.node)
        val images = views(host).filterIsInstance<ImageView>()
        assertEquals(listOf("faded", "photo", "close"), images.map { it.contentDescription })
        // The alpha given to applyAlpha ends up as the ImageView's own alpha.
        assertEquals(0.5f, images[0].alpha, 0f)
        assertEquals(1f, images[1].alpha, 0f)
        assertSame(bitmap, (images[1].drawable as BitmapDrawable).bitmap)
        assertSame(closeIcon(), (images[2].drawable as VectorDrawable).icon)
        // The close icon keeps its X: moves to (19, 6.41), eleven lines through the corners, closes.
        val close = closeIcon().paths.single().nodes
        // Each path node keeps its command as a char code in element 0, followed by its
        // coordinates, so joining the first elements spells the command sequence.
        assertEquals("MLLLLLLLLLLLZ", close.joinToString("") { it[0].toInt().toChar().toString() })
        assertEquals(listOf(19f, 6.41f, 12f, 10.59f, 12f, 13.41f), listOf(close[0][1], close[0][2], close[2][1], close[2][2], close[8][1], close[8][2]))
        // The popup composition reads the local its parent provided, and its own view.
        val popupView = popupReads[1] as HostView
        assertEquals("Kiosk", popupReads[0])
        assertTrue(popupView !== host && popupView.parent != null)

        // Switching the state drops the popup group and swaps the remembered lambda's label.
        shown.value = false
        idle()
        assertEquals(listOf("root", "slot", "session", "source", "item 1", "second"), texts(host))
        assertFalse(texts(host.rootView).contains("popup"))
        // Disposal both detaches the popup's view and clears its composer.
        assertNull(popupView.parent)
        assertNull(popupView.composer)
        assertSame(holders.first(), holders.last())

        // The canvas holder draws into the bitmap, so its canvas takes the 8 by 4 size created
        // above.
        val canvas = createCanvasHolder(AndroidBitmapHandle(bitmap)).canvas!!
        assertEquals(8 to 4, canvas.width to canvas.height)
        assertTrue(newPath().path.isEmpty)
    }

    @Test
    fun nodeHelpersReachTheirHost() {
        val host = host { c -> launcherRoot(EmptyModifier, Alignments.topStart, lambda("root"), c, 0) }
        // The first child of the composer's root layout node is the one launcherRoot emitted.
        // Attaching the probe to it gives the node helpers a path back to host.
        val node = host.composer!!.root.children.first()
        val probe = Probe()
        probe.attach(node)
        val count = StateFactory.mutableStateOf(1)
        // observeNodeReads runs the action and records its state reads for the probe. The later
        // write to count then calls onObservedReadsChanged exactly once.
        observeNodeReads(probe, action { count.value })
        count.value = 2
        assertEquals(1, probe.changes)
        // Clearing the flag first makes wasInvalidated report only the invalidation caused by
        // invalidateDrawIfAttached.
        shadowOf(host).clearWasInvalidated()
        invalidateDrawIfAttached(probe)
        assertTrue(shadowOf(host).wasInvalidated())
        assertSame(host, requireView(probe))
        val coords = node.nodes.outer.coordinates()!!
        // With no parent and no lookahead root above it, the node's outer coordinates are their
        // own root.
        assertSame(coords, rootCoordinates(coords))

        // A column of two 100x50 views, the first 30 px in and 40 px down.
        val column = LinearLayout(host.context).apply { orientation = LinearLayout.VERTICAL }
        val (top, below) = List(2) { View(host.context).apply { isFocusable = true; isFocusableInTouchMode = true } }
        column.addView(top, LinearLayout.LayoutParams(100, 50).apply { leftMargin = 30; topMargin = 40 })
        column.addView(below, LinearLayout.LayoutParams(100, 50))
        (host.parent as ViewGroup).addView(column)
        idle()
        // The column sits beside host, not inside it, so it is laid out as plain Android views.
        // Every expected rect is taken relative to the column's own rect, so the checks hold at
        // any window offset.
        val outer = measureRect(column)
        // For top, the left margin of 30 plus width 100 puts its right edge at 130, and the top
        // margin of 40 plus height 50 puts its bottom at 90. below therefore starts 90 down.
        assertEquals(BoundsRect(outer.left + 30, outer.top + 40, outer.left + 130, outer.top + 90), measureRect(top))
        assertEquals(BoundsRect(outer.left, outer.top + 90, outer.left + 100, outer.top + 140), measureRect(below))

        // Down from nothing focuses the first child, then the next one; from a rect above the column, the first again.
        val down = mapFlag(6)!!
        assertTrue(requestFocusFrom(column, down, null) && top.isFocused)
        assertTrue(requestFocusFrom(column, down, null) && below.isFocused)
        assertTrue(requestFocusFrom(column, down, Rect(0, -20, 100, -10)) && top.isFocused)
        // Asking an already focused leaf view returns true and keeps its focus.
        assertTrue(requestFocusFrom(below, down, null) && below.isFocused)
    }

    @Test
    fun focusDirectionsMapBothWays() {
        // Toolkit directions 1 to 6 map in order onto these six View constants, and toVariant maps
        // each back to the Variant of the same number.
        val android = listOf(View.FOCUS_FORWARD, View.FOCUS_BACKWARD, View.FOCUS_LEFT, View.FOCUS_RIGHT, View.FOCUS_UP, View.FOCUS_DOWN)
        for (direction in 1..6) {
            assertEquals(android[direction - 1], mapFlag(direction))
            assertEquals(Variant(direction), toVariant(android[direction - 1]))
        }
        // Enter, Exit and unknown values have no Android direction, nor 0 a toolkit one.
        assertNull(mapFlag(7)); assertNull(mapFlag(8)); assertNull(mapFlag(0)); assertNull(toVariant(0))
    }

    @Test
    fun detachedNodesAndLookaheadRoots() {
        // A fresh Probe has never been attached, so it has no owning view.
        val probe = Probe()
        invalidateDrawIfAttached(probe) // detached: nothing to invalidate, no failure
        try {
            requireView(probe)
            throw AssertionError("requireView on a detached node returned")
        } catch (e: IllegalStateException) {
            assertEquals("Cannot get View because the Modifier node is not currently attached.", e.message)
        }
        // b's parent a has lookahead root l, whose parent p has none: the climb stops at l.
        val (p, l, a, b) = List(4) { LayoutNodeRef() }
        l.parentNode = p; b.parentNode = a; a.lookaheadRoot = l
        assertSame(l.nodes.outer.coordinates(), rootCoordinates(b.nodes.outer.coordinates()!!))
        // a resolves to its own coordinates, not l's. Only the lookahead root reached through a
        // parent ends the climb.
        assertSame(a.nodes.outer.coordinates(), rootCoordinates(a.nodes.outer.coordinates()!!))
    }

    @Test
    fun localsGroupsAndEffectsRules() {
        // A non-overriding value is dropped where the parent already provides the key; an absent key reads its default.
        val key = LocalKey("k", "default")
        val parent = updateLocalMap(arrayOf(ProvidedValue(key, 1)), LocalMap.empty, LocalMap.empty)
        assertEquals(1, readLocal(parent, key))
        // A ProvidedValue built with false yields to a parent that already has the key, so the new
        // map holds no entry of its own. With an empty parent, the same kind of value is kept.
        assertFalse(updateLocalMap(arrayOf(ProvidedValue(key, 2, false)), parent, LocalMap.empty).containsKey(key))
        assertEquals(3, readLocal(updateLocalMap(arrayOf(ProvidedValue(key, 3, false)), LocalMap.empty, LocalMap.empty), key))
        assertEquals("default", readLocal(LocalMap.empty, key))

        // Groups [key, node, size]: root(0..3) > node group 1(1..2) > group 2; group 3. Ending until 3 closes 2 and 1.
        val writer = SlotWriterRef(intArrayOf(0, 0, 4, 1, 1, 2, 2, 0, 1, 3, 0, 1))
        writer.startGroup(); writer.startGroup()
        val record = ChangeList()
        endGroupsUntil(writer, record, 3)
        // The two starts enter root and then group 1. Closing until index 3 leaves the writer's
        // parent at root and one signal in the record.
        assertEquals(0 to 1, writer.parent to record.signals)

        // Disabled colours are the disabled container at 38% alpha (0.38 * 255 rounds to 0x61); the result is cached.
        val spacing = SpacingSource(0xFF0000FFL, 0xFF00FF00L, 0xFF112233L, 0xFFFFFFFFL, 0xFF808080L)
        val offsets = defaultOffsets(spacing)
        assertEquals(listOf(0xFF0000FFL, 0L, 0xFF00FF00L, 0L, 0x61112233L, 0L, 0x61112233L, 0xFF00FF00L, 0xFFFFFFFFL,
            0x61112233L, 0x61808080L, 0x61112233L), offsets.colors.toList())
        // A second call with the same source returns the identical object.
        assertSame(offsets, defaultOffsets(spacing))

        // A launched effect in a group that a later pass drops is cancelled.
        val keep = StateFactory.mutableStateOf(true)
        val jobs = ArrayList<Job>()
        val effect = object : Action2 {
            // The job is read from the continuation's context. Returning COROUTINE_SUSPENDED
            // without ever resuming keeps that job active until the composition cancels it.
            override fun invoke(p1: Any?, p2: Any?): Any? { jobs.add((p2 as Continuation<*>).context[Job]!!); return COROUTINE_SUSPENDED }
        }
        // Reading keep.value inside the body subscribes this composition. Setting it false
        // therefore recomposes without the group, which disposes the effect.
        host { c -> if (keep.value == true) { c.startReplaceGroup(3); Effects.launchedEffect(c, effect, Unit); c.endReplaceGroup() } }
        assertTrue(jobs.single().isActive)
        keep.value = false
        idle()
        assertTrue(jobs.single().isCancelled)
    }
}
