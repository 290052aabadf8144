/*
 * Checks small library helpers against their rules. The cases cover keyset validation, text layout
 * constraints and line limits, index checks, Kotlin mutable casts and arity checks, class lookups,
 * interval search and slot shifts. They also cover the saved-state handle holder on an activity
 * and rounded-corner lookup on a display. error turns a thrown exception into "SimpleName:
 * message", or null when nothing is thrown, so each failure compares as one string. keyset keys
 * each entry group by its position in the argument list.
 */
package unnamed

import android.graphics.Point
import android.hardware.display.DisplayManagerGlobal
import android.view.Display
import android.view.DisplayAdjustments
import android.view.DisplayInfo
import android.view.RoundedCorner
import android.view.RoundedCorners
import com.pisophone.kiosk.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.security.GeneralSecurityException
import java.util.concurrent.ConcurrentHashMap

// Keyset info, text constraints, Kotlin runtime checks, the saved-state holder and rounded corners.
@RunWith(RobolectricTestRunner::class)
class LibraryRulesTest {
    private fun error(block: () -> Unit): String? = try { block(); null } catch (e: Exception) { e.javaClass.simpleName + ": " + e.message }

    private fun key(status: KeyEntry.Status, id: Int) = KeyEntry(status, id, "type.googleapis.com/google.crypto.tink.AesGcmKey", KeyEntry.OutputPrefix.TINK)

    private fun keyset(primary: KeyEntry?, vararg groups: List<KeyEntry>) =
        PrimitiveSet(ConcurrentHashMap<Any?, List<KeyEntry>>().apply { groups.forEachIndexed { i, g -> put(i, g) } }, primary)

    @Test
    fun checkKeysetInfoAcceptsAPresentPrimary() {
        val primary = key(KeyEntry.Status.ENABLED, 42)
        checkKeysetInfo(keyset(primary, listOf(primary, key(KeyEntry.Status.DISABLED, 43)), listOf(key(KeyEntry.Status.DESTROYED, 44))))
    }

    @Test
    fun keysetStatusAndPrimary() {
        checkKeysetInfo(keyset(null))
        // Passes because the primary's id 7 appears in an entry group, even though that entry is
        // DISABLED and the other group holds only id 6.
        checkKeysetInfo(keyset(key(KeyEntry.Status.ENABLED, 7), listOf(key(KeyEntry.Status.ENABLED, 6)), listOf(key(KeyEntry.Status.DISABLED, 7))))
        assertEquals("IllegalStateException: Unknown key status", error { checkKeysetInfo(keyset(null, listOf(key(KeyEntry.Status.UNKNOWN_STATUS, 1)))) })
        // A missing primary id comes out as an IllegalStateException wrapping a
        // GeneralSecurityException.
        val missing = try { checkKeysetInfo(keyset(key(KeyEntry.Status.ENABLED, 9), listOf(key(KeyEntry.Status.ENABLED, 8)))); null } catch (e: IllegalStateException) { e }!!
        assertTrue(missing.cause is GeneralSecurityException)
        assertEquals("primary key ID is not present in entries", missing.cause!!.message)
    }

    @Test
    fun textConstraintsAndLineLimits() {
        fun fit(c: Long) = listOf(ConstraintUtil.minWidth(c), ConstraintUtil.maxWidth(c), ConstraintUtil.maxHeight(c))
        val bounded = ConstraintUtil.createConstraints(0, 100, 0, 1000)
        // With the flag true, one line and width 80.5, the max width rounds up to 81, within the
        // bound of 100.
        assertEquals(listOf(0, 81, 1000), fit(textConstraints(bounded, true, 1, 80.5f)))
        // With the flag false and one line, width 300 goes past the max width of 100.
        assertEquals(listOf(0, 300, 1000), fit(textConstraints(bounded, false, 1, 300f)))
        // With two lines, the same width is clamped back to 100.
        assertEquals(listOf(0, 100, 1000), fit(textConstraints(bounded, false, 2, 300f)))
        // A width of 50 under a min width of 150 gives a max width of 150. In every case the
        // result's min width is 0 and the max height is kept.
        assertEquals(listOf(0, 150, 1000), fit(textConstraints(ConstraintUtil.createConstraints(150, 500, 0, 1000), true, 1, 50f)))
        assertEquals(listOf(0, 200, Int.MAX_VALUE), fit(textConstraints(ConstraintUtil.createConstraints(200, 200, 0, Int.MAX_VALUE), true, 1, 50f)))
        validateMinMaxLines(2, 2)
        // minLines must not exceed maxLines and both must be at least 1; equal values pass.
        assertEquals("IllegalArgumentException: minLines 3 must be less than or equal to maxLines 2", error { validateMinMaxLines(3, 2) })
        assertEquals("IllegalArgumentException: both minLines 0 and maxLines 1 must be greater than zero", error { validateMinMaxLines(0, 1) })
        assertEquals("IllegalArgumentException: both minLines 1 and maxLines 0 must be greater than zero", error { validateMinMaxLines(1, 0) })
    }

    @Test
    fun indexAndRangeChecks() {
        checkIndex(2, 3)
        checkIndexInclusive(3, 3)
        checkRange(0, 3, 3)
        checkRange(2, 2, 3)
        // checkIndex accepts 0 until size, and checkIndexInclusive also accepts size itself.
        // checkRange accepts any from no greater than to within 0..size, including an empty range.
        assertEquals("IndexOutOfBoundsException: index: 3, size: 3", error { checkIndex(3, 3) })
        assertEquals("IndexOutOfBoundsException: index: -1, size: 3", error { checkIndex(-1, 3) })
        assertEquals("IndexOutOfBoundsException: index: 4, size: 3", error { checkIndexInclusive(4, 3) })
        assertEquals("IndexOutOfBoundsException: fromIndex: -1, toIndex: 2, size: 3", error { checkRange(-1, 2, 3) })
        assertEquals("IndexOutOfBoundsException: fromIndex: 1, toIndex: 4, size: 3", error { checkRange(1, 4, 3) })
        // A reversed range fails with IllegalArgumentException rather than
        // IndexOutOfBoundsException.
        assertEquals("IllegalArgumentException: fromIndex: 2 > toIndex: 1", error { checkRange(2, 1, 3) })
    }

    @Test
    fun mutableCastsAndFunctionArity() {
        val list = arrayListOf<Any?>(1)
        val map = hashMapOf<Any?, Any?>()
        val set = linkedSetOf(1)
        // Mutable collections come back as the same instance, and null passes through. Read-only
        // ones fail with a ClassCastException naming both types.
        assertSame(list, asMutableList(list))
        assertSame(map, asMutableMap(map))
        assertSame(set, asMutableCollection(set))
        assertNull(asMutableList(null))
        assertEquals("ClassCastException: kotlin.collections.EmptyList cannot be cast to kotlin.collections.MutableList", error { asMutableList(emptyList<Int>()) })
        assertEquals("ClassCastException: kotlin.collections.EmptyMap cannot be cast to kotlin.collections.MutableMap", error { asMutableMap(emptyMap<Int, Int>()) })
        val jvmCast = try { asMutableList("x"); null } catch (e: ClassCastException) { e }!!
        // The top stack frame is the test's own, so the helper's frames are stripped from the
        // exception.
        assertEquals(LibraryRulesTest::class.java.name, jvmCast.stackTrace[0].className)
        val thrown = try { throwCastException("T", null); null } catch (e: ClassCastException) { e }!!
        assertEquals("null cannot be cast to T", thrown.message)
        assertEquals(LibraryRulesTest::class.java.name, thrown.stackTrace[0].className)

        val one = object : Action1 { override fun invoke(p1: Any?): Any? = p1 }
        val five = object : ArityFunction { override fun arity() = 5 }
        // Action0 and Action1 count by their interface and ArityFunction by its arity(), while a
        // non-function matches no arity.
        assertTrue(isFunctionOfArity(1, one))
        assertTrue(isFunctionOfArity(0, object : Action0 { override fun invoke(): Any? = null }))
        assertTrue(isFunctionOfArity(5, five))
        assertFalse(isFunctionOfArity(4, five))
        assertFalse(isFunctionOfArity(-1, "x"))
        checkFunctionArity(1, one)
        // null passes every arity check.
        checkFunctionArity(2, null)
        // A mismatch fails with a ClassCastException naming the FunctionN interface that the arity
        // needs.
        assertEquals("ClassCastException: ${one.javaClass.name} cannot be cast to kotlin.jvm.functions.Function2", error { checkFunctionArity(2, one) })
        assertEquals("ClassCastException: java.lang.String cannot be cast to kotlin.jvm.functions.Function0", error { checkFunctionArity(0, "x") })
    }

    @Test
    fun classesIntervalsAndSlots() {
        // classOf keeps the primitive int class, while boxedClassOf swaps primitives for their
        // wrappers. Void and String come back unchanged.
        assertSame(Int::class.javaPrimitiveType, classOf(Int::class))
        assertSame(Integer::class.java, boxedClassOf(Int::class))
        assertSame(java.lang.Boolean::class.java, boxedClassOf(Boolean::class))
        assertSame(Void::class.java, boxedClassOf(Void.TYPE.kotlin))
        assertSame(String::class.java, boxedClassOf(String::class))

        val intervals = IntervalList(listOf(0, 2, 4, 6, 8).map { Interval(it, 2, null) })
        // Intervals of size 2 start at 0, 2, 4, 6 and 8. Position 5 therefore lies in the third
        // interval (index 2) and 7 in the fourth (index 3).
        assertEquals(listOf(0, 0, 2, 2, 3, 4, 4), listOf(0, 1, 4, 5, 7, 8, 9).map { findIntervalIndex(it, intervals) })
        // An empty list gives index 0 for any position.
        assertEquals(0, findIntervalIndex(5, IntervalList(emptyList())))

        // All four cases fit value shl (3 times (slot mod 10) plus 1). Slot 0 shifts 1 by 1 to
        // give 2, slot 2 shifts 2 by 7 to give 256, and slot 9 shifts 3 by 28; slot 12 behaves
        // like slot 2.
        assertEquals(2, shiftForSlot(1, 0))
        assertEquals(256, shiftForSlot(2, 2))
        assertEquals(3 shl 28, shiftForSlot(3, 9))
        assertEquals(256, shiftForSlot(2, 12))
    }

    @Test
    fun savedStateHandlesOnActivity() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val holder = savedStateHandlesViewModel(activity)
        // Repeated calls return one holder, kept in the activity's store under the
        // SavedStateHandlesVM key.
        assertSame(holder, savedStateHandlesViewModel(activity))
        assertSame(holder, activity.store().map["androidx.lifecycle.internal.SavedStateHandlesVM"])
        // A SavedStateController put under the holder's tag key lets readSavedStateController run
        // against a fresh registry and lifecycle.
        holder.closeables!!.map["androidx.lifecycle.savedstate.vm.tag"] = SavedStateController()
        readSavedStateController(holder, StateRegistry(), LifecycleRef())

        val plain = object : StoreOwner { val s = StoreRef(); override fun store() = s }
        // An owner with an empty store gets a new holder.
        assertNotSame(holder, savedStateHandlesViewModel(plain))
    }

    @Test
    fun roundedCorners() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The default Robolectric display has no rounded corners, so the lookup gives null.
        assertNull(roundedCornerOf(activity.windowManager.defaultDisplay, RoundedCorner.POSITION_TOP_LEFT))
        val info = DisplayInfo().also { activity.windowManager.defaultDisplay.getDisplayInfo(it) }
        // Each RoundedCorner takes position, radius, center x and center y, and the lookup returns
        // them as a CornerInfo with the center as a Point.
        info.roundedCorners = RoundedCorners(RoundedCorner(0, 16, 16, 16), RoundedCorner(1, 16, 304, 16),
            RoundedCorner(2, 24, 296, 446), RoundedCorner(3, 24, 24, 446))
        val display = Display(DisplayManagerGlobal.getInstance(), 4711, info, DisplayAdjustments())
        assertEquals(CornerInfo(1, 16, Point(304, 16)), roundedCornerOf(display, RoundedCorner.POSITION_TOP_RIGHT))
        assertEquals(CornerInfo(3, 24, Point(24, 446)), roundedCornerOf(display, RoundedCorner.POSITION_BOTTOM_LEFT))
    }
}
