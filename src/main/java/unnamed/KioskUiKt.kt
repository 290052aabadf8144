/*
 * Renders the kiosk's Compose screens: a session overlay that switches between a badge, an
 * expanded panel, a lock panel and settings or info cards, plus a status panel, an input dialog,
 * menu buttons and images. It also holds the coroutine, database and cast helpers they use. Each
 * composable reads its remembered slots in a fixed order, launches keyed effects, builds layout
 * nodes with one start, create-or-reuse, set and end sequence, and registers a restart block with
 * its arguments. Database calls go through performBlocking into runBlockingIn, or through
 * performSuspending, transactionContext and runWithContext.
 */
@file:JvmName("KioskUiKt")

package unnamed

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Path
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Display
import android.view.RoundedCorner
import androidx.activity.ComponentActivity
import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.ui.draw.PainterModifierKt
import androidx.compose.ui.graphics.GraphicsLayerModifierKt
import com.pisophone.kiosk.model.BatteryAlertState
import com.pisophone.kiosk.model.BatteryStatus
import java.security.GeneralSecurityException
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.markers.KMappedMarker
import kotlin.jvm.internal.markers.KMutableCollection
import kotlin.jvm.internal.markers.KMutableList
import kotlin.jvm.internal.markers.KMutableMap
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive

/**
 * Shared empty instance with zero capacity, so callers that need an empty packed map can reuse it
 * instead of allocating arrays.
 */
val emptyPackedMap: PackedArrayMap = PackedArrayMap(0, LongArray(0), arrayOfNulls<Any>(0))
/**
 * Built once when the file's class loads, with tracking off (false), so later compositions never
 * invalidate scopes through it; it holds EmptyLambdaBody variant 0.
 */
val oneDp: ComposableLambda = ComposableLambda(1299037223, false, EmptyLambdaBody(0))
val unitSizeRatio: SizeRatio = SizeRatio(1.0f, 1.0f)
/**
 * Same pattern as oneDp with EmptyLambdaBody variant 1: untracked and created once, so its body
 * never changes after load.
 */
val staticContentLambda: ComposableLambda = ComposableLambda(1176875352, false, EmptyLambdaBody(1))
val monitorObject: Any = Any()
/**
 * One of three extras keys, with ids 16, 17 and 18, that savedStateHandlesViewModel fills: this
 * one and storeOwnerKey both get the activity, and defaultArgsKey gets the intent's extras bundle.
 */
val savedStateOwnerKey: ExtrasKey = ExtrasKey(17)
/**
 * Third untracked lambda built once, holding EmptyLambdaBody variant 2.
 */
val zeroDp: ComposableLambda = ComposableLambda(1121139461, false, EmptyLambdaBody(2))
val defaultArgsKey: ExtrasKey = ExtrasKey(16)
/**
 * Filled by closeIcon on its first call and returned from then on; null only until that first
 * build.
 */
var closeIconCache: ImageVector? = null
val defaultCountSetting: CountSetting = CountSetting(25)
val storeOwnerKey: ExtrasKey = ExtrasKey(18)
var vectorIconCache: ImageVector? = null

/**
 * Turns each keyset entry into a KeyInfo and checks that the primary key, if any, is among them.
 * Every entry of every group in keyset.entries is visited, so a key id that appears in several
 * groups yields several KeyInfo rows. Status ordinals 1, 2 and 3 map to ENABLED, DISABLED and
 * DESTROYED. Any other ordinal, 0 included, goes to throwIllegalState. A missing primary id raises
 * GeneralSecurityException, which the catch turns into IllegalStateException, so callers only ever
 * see the unchecked form.
 */
fun checkKeysetInfo(keyset: PrimitiveSet) {
    val list = ArrayList<KeyInfo>()
    for (group in keyset.entries.values) {
        for (entry in group) {
            // Example: an entry whose status ordinal is 2 skips the first test, matches the second
            // and gets KeyState.DISABLED. Ordinal 3 falls to the innermost test and gets
            // DESTROYED.
            val ordinal: Int = entry.status.ordinal
            val state: KeyState
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        throwIllegalState("Unknown key status")
                    }
                    state = KeyState.DESTROYED
                } else {
                    state = KeyState.DISABLED
                }
            } else {
                state = KeyState.ENABLED
            }
            val keyId: Int = entry.keyId
            var typeUrl: String = entry.typeUrl
            // 34 is exactly the length of the prefix tested here, so only the part after the final
            // dot of that prefix is kept. A URL with any other prefix is stored unchanged.
            if (typeUrl.startsWith("type.googleapis.com/google.crypto.")) {
                typeUrl = typeUrl.substring(34)
            }
            // The output prefix is recorded by its enum constant name, not by its bytes.
            val prefix: String = entry.outputPrefix.name
            list.add(KeyInfo(state, keyId, typeUrl, prefix))
        }
    }
    val primary = keyset.primary
    val primaryId: Int? = primary?.keyId
    // The try covers only the primary check, so an unknown status earlier in the method escapes as
    // whatever throwIllegalState throws, not through this wrapper.
    try {
        // A keyset without a primary skips the check entirely and passes even when it has no
        // entries.
        if (primaryId != null) {
            val id: Int = primaryId
            val size = list.size
            var index = 0
            var info: Any?
            do {
                if (index >= size) {
                    throw GeneralSecurityException("primary key ID is not present in entries")
                }
                info = list[index]
                index++
            } while ((info as KeyInfo).id != id)
        }
        return
    } catch (e: GeneralSecurityException) {
        throw IllegalStateException(e)
    }
}

/**
 * Looks up the FrameClock element of the context. When present it is returned; when absent the
 * fixed message is passed to throwIllegalState, which points callers to supplying a clock with
 * withContext.
 */
fun requireFrameClock(context: CoroutineContext): FrameClock? {
    val clock = context.get(FrameClock.Key)
    if (clock != null) {
        return clock
    }
    throwIllegalState(
        "A MonotonicFrameClock is not available " +
            "in this CoroutineContext. Callers should supply " +
            "an appropriate MonotonicFrameClock using withContext.",
    )
}

/**
 * Climbs from this coordinator's layout node to the outermost lookahead root and returns the
 * coordinates of that node's outer modifier node. At each step, when the parent has a lookahead
 * root, the walk jumps straight to that root. It stops as soon as there is no parent or the parent
 * has none. The final !! throws NullPointerException when the chosen node has no coordinates.
 */
fun rootCoordinates(coords: LayoutCoords): LayoutCoords {
    var node: LayoutNodeRef = coords.coordinator.layoutNode
    while (true) {
        val parent: LayoutNodeRef? = node.parent()
        if (parent?.lookaheadRoot == null) {
            break
        }
        // parent() is called again here, after the null test on its first result; the !! on both
        // calls relies on the second call returning the same non-null parent.
        node = node.parent()!!.lookaheadRoot!!
    }
    return node.nodes.outer.coordinates()!!
}

/**
 * Reads one rounded display corner and returns it as a CornerInfo with a clockwise index: top-left
 * 0, top-right 1, bottom-right 2, bottom-left 3. Below API level S the method returns null, and it
 * also returns null when the display reports no corner at that position. An unrecognised position
 * reported by the platform goes to throwIllegalArgument.
 */
fun roundedCornerOf(display: Display, position: Int): CornerInfo? {
    // getRoundedCorner exists only from API level S, so the guard keeps older devices from
    // reaching it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val roundedCorner = display.getRoundedCorner(position)
        if (roundedCorner != null) {
            val cornerPosition: Int = roundedCorner.position
            val index: Int =
                if (cornerPosition != RoundedCorner.POSITION_TOP_LEFT) {
                    if (cornerPosition != RoundedCorner.POSITION_TOP_RIGHT) {
                        if (cornerPosition != RoundedCorner.POSITION_BOTTOM_RIGHT) {
                            if (cornerPosition != RoundedCorner.POSITION_BOTTOM_LEFT) {
                                throwIllegalArgument("Invalid position: $cornerPosition")
                            } else {
                                3
                            }
                        } else {
                            2
                        }
                    } else {
                        1
                    }
                } else {
                    0
                }
            // Radius and center are copied from the platform object exactly as reported; no
            // scaling or unit conversion is applied here.
            val radius: Int = roundedCorner.radius
            val center = roundedCorner.center
            return CornerInfo(index, radius, center)
        }
    }
    return null
}

/**
 * Returns the SavedStateHandlesHolder kept in the owner's store under a fixed key, creating and
 * storing one when the slot holds no holder. For an owner that is also a FactoryOwner, creation
 * extras are built from DefaultExtras and the activity: the application when present, the activity
 * under both owner keys, and the intent extras when present. Any other owner uses DefaultExtras
 * directly. The owner cast assumes every FactoryOwner passed here is a ComponentActivity; anything
 * else throws ClassCastException.
 */
fun savedStateHandlesViewModel(owner: StoreOwner): SavedStateHandlesHolder {
    val store: StoreRef = owner.store()
    val extras: ExtrasBase
    if (owner is FactoryOwner) {
        val activity: Activity = owner as ComponentActivity
        val defaults: ExtrasBase = DefaultExtras
        extras = MutableExtras()
        val map = extras.map
        // Defaults are copied first, so the entries written after this line override any default
        // entry with the same key.
        map.putAll(defaults.map)
        if (activity.application != null) {
            val application = activity.application
            map[ExtraKeys.APPLICATION] = application
        }
        map[savedStateOwnerKey] = activity
        map[storeOwnerKey] = activity
        val intent = activity.intent
        val bundle = intent?.extras
        // A null intent or an intent without extras leaves defaultArgsKey unset rather than
        // storing an empty value.
        if (bundle != null) {
            map[defaultArgsKey] = bundle
        }
    } else {
        extras = DefaultExtras
    }
    val storeMap = store.map
    val classRef: KClass<SavedStateHandlesHolder> = SavedStateHandlesHolder::class
    // A stored value of any other type fails this nullable cast with ClassCastException before the
    // isInstance test runs.
    var holder = storeMap.get("androidx.lifecycle.internal.SavedStateHandlesVM") as SavedStateHandlesHolder?
    if (!classRef.isInstance(holder)) {
        val creationMap = LinkedHashMap<Any?, Any?>()
        creationMap.putAll(extras.map)
        creationMap[ExtraKeys.VIEW_MODEL_KEY] = "androidx.lifecycle.internal.SavedStateHandlesVM"
        // checkFactory runs up to three times. The first two AbstractMethodError failures each
        // lead to another attempt, and a third failure ends in the UnsupportedOperationException
        // below. A passing check always creates a new, empty holder.
        try {
            InitializerViewModelFactory.checkFactory(classRef)
            holder = SavedStateHandlesHolder()
        } catch (e: AbstractMethodError) {
            try {
                InitializerViewModelFactory.checkFactory(classRef)
                holder = SavedStateHandlesHolder()
            } catch (e1: AbstractMethodError) {
                InitializerViewModelFactory.checkFactory(classRef)
                throw UnsupportedOperationException(
                    "`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.",
                )
            }
        }
        // put returns whatever held the key before; a holder replaced this way is cleared so it
        // does not keep working alongside the new one.
        val previous = storeMap.put("androidx.lifecycle.internal.SavedStateHandlesVM", holder) as SavedStateHandlesHolder?
        previous?.clear()
    }
    return holder!!
}

/**
 * True only when value is a Function whose arity equals the requested count. ArityFunction reports
 * its own arity, the listed function interfaces map to fixed counts, and any other function gets
 * -1, which never equals a non-negative arity. Example: an Action2 checked with arity 2 is true,
 * with arity 3 false; a non-function is false before the when runs.
 */
inline fun isFunctionOfArity(arity: Int, value: Any?): Boolean =
    value is Function<*> && when (value) {
            is ArityFunction -> value.arity()
            is Action0 -> 0
            is Action1 -> 1
            is Action2 -> 2
            is Action3 -> 3
            is Action4 -> 4
            is Function5<*, *, *, *, *, *> -> 5
            is Action6 -> 6
            is Function7<*, *, *, *, *, *, *, *> -> 7
            is Function8<*, *, *, *, *, *, *, *, *> -> 8
            is Function9<*, *, *, *, *, *, *, *, *, *> -> 9
            is Function10<*, *, *, *, *, *, *, *, *, *, *> -> 10
            is Function11<*, *, *, *, *, *, *, *, *, *, *, *> -> 11
            is Function13<*, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 13
            is Function14<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 14
            is Function15<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 15
            is Function16<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 16
            is Function17<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 17
            is Function18<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 18
            is Function19<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 19
            is Function20<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 20
            is Function21<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 21
            else -> -1
        } == arity

/**
 * Starts a coroutine in the scope and returns its job at once. The scope's context is merged with
 * the extra context. Dispatchers.Default is added only when the merged context is not already that
 * dispatcher and has no interceptor, so an explicit dispatcher always wins. LAZY start builds a
 * LazyJob that holds the block until it is started; every other mode builds a StandaloneJob
 * created active.
 */
inline fun launchCoroutine(scope: CoroutineScope, context: CoroutineContext, start: CoroutineStart, block: Action2): StandaloneJob {
    var newContext: CoroutineContext = mergeFlags(scope.coroutineContext, context, true)
    val dispatcher = Dispatchers.Default
    if (newContext !== dispatcher && newContext.get(ContinuationInterceptor) == null) {
        newContext = newContext.plus(dispatcher)
    }
    val job: StandaloneJob = if (start == CoroutineStart.LAZY) LazyJob(newContext, block) else StandaloneJob(newContext, true)
    // The job passes itself as the receiver, so the block runs with the job as its scope.
    job.start(start, job, block)
    return job
}

/**
 * Chooses defaults from mask bits. Bit 1 replaces the given context with EmptyCoroutineContext.
 * Bit 2 selects DEFAULT start; without it the start is UNDISPATCHED. Example: mask 3 gives an
 * empty context and DEFAULT start, and mask 0 keeps the context and starts UNDISPATCHED.
 */
fun launchDefault(scope: CoroutineScope, context: CoroutineContext, block: Action2, mask: Int): StandaloneJob {
    return launchCoroutine(
        scope,
        if ((mask and 1) != 0) EmptyCoroutineContext else context,
        if ((mask and 2) != 0) CoroutineStart.DEFAULT else CoroutineStart.UNDISPATCHED,
        block,
    )
}

/**
 * Runs block against the database and blocks the calling thread until it finishes, returning the
 * block's result or rethrowing its failure through runBlockingIn. Both assertions run first, so
 * calling this on the main thread or inside a suspending transaction fails before any work is
 * queued.
 */
fun performBlocking(db: RoomDb, readOnly: Boolean, inTransaction: Boolean, block: Action1): Any? {
    db.assertNotMainThread()
    db.assertNotSuspendingTransaction()
    return runBlockingIn(EmptyCoroutineContext, TransactionTask(db, readOnly, inTransaction, block, null))
}

/**
 * Suspending counterpart of performBlocking, written as an explicit state machine over
 * frame.label. Label 0 is the first entry. Label 1 resumes after the compatibility path's
 * useConnection call. Label 2 resumes after transactionContext suspended. Label 3 resumes after
 * runWithContext. Each resume first calls throwOnFailure, so an exception delivered through result
 * is rethrown where the suspended call was made.
 */
fun performSuspending(
    continuation: Continuation<Any?>,
    db: RoomDb,
    readOnly: Boolean,
    inTransaction: Boolean,
    block: Action1,
): Any? {
    val frame: TransactionFrame
    // A frame whose label has the sign bit set is being re-entered for this call; clearing the bit
    // at the next line restores the real label. Any other continuation is wrapped in a fresh frame
    // that starts at label 0.
    if (continuation is TransactionFrame && (continuation.label and Int.MIN_VALUE) != 0) {
        frame = continuation
        frame.label -= Int.MIN_VALUE
    } else {
        frame = TransactionFrame(continuation)
    }
    var result: Any? = frame.result
    val suspended = COROUTINE_SUSPENDED
    val task: Action1
    val database: RoomDb
    var isReadOnly = readOnly
    var transactional = inTransaction
    when (frame.label) {
        0 -> {
            ResultUtil.throwOnFailure(result)
            // In compatibility mode, an open database already inside a transaction runs the block
            // on its existing connection through CompatTransaction instead of picking a new
            // context.
            if (db.`inCompatibilityMode$room_runtime_release`() && db.isOpenInternal() && db.inTransaction()) {
                val callback = CompatTransaction(inTransaction, readOnly, db, null, block, 1)
                frame.label = 1
                val value = db.`useConnection$room_runtime_release`(readOnly, callback, frame)
                if (value === suspended) {
                    return suspended
                }
                return value
            }
            // Arguments are saved into the frame before the possible suspension, because on resume
            // at label 2 the values are read back from the frame, not from the parameters.
            database = db
            frame.db = db
            task = block
            frame.block = block
            frame.readOnly = readOnly
            frame.inTransaction = inTransaction
            frame.label = 2
            // transactionContext is compared with COROUTINE_SUSPENDED like any suspending call, so
            // the state machine also works when a context is only delivered on resume.
            val context = transactionContext(db, inTransaction, frame)
            if (context === suspended) {
                return suspended
            }
            result = context
        }
        1 -> {
            ResultUtil.throwOnFailure(result)
            return result
        }
        2 -> {
            // Restores the values saved at label 0. The parameters of this resumed call are not
            // the originals.
            transactional = frame.inTransaction
            isReadOnly = frame.readOnly
            task = frame.block
            database = frame.db
            ResultUtil.throwOnFailure(result)
        }
        3 -> {
            ResultUtil.throwOnFailure(result)
            return result
        }
        else -> {
            throwIllegalState("call to 'resume' before 'invoke' with coroutine")
        }
    }
    val context = result as CoroutineContext
    val body = TransactionTask(null, database, isReadOnly, transactional, task)
    // The frame drops the database and block before the last suspension, so a resumed frame at
    // label 3 no longer holds them.
    frame.db = null
    frame.block = null
    frame.label = 3
    val value = runWithContext(context, body, frame)
    if (value !== suspended) {
        return value
    }
    return suspended
}

/**
 * Closes groups in the slot writer until index falls strictly inside the current parent group, or
 * until both the parent and index are 0. Every closed group that is a node signals the change list
 * once. Example: with parent 5 and current end 12, index 8 returns at once; index 15 closes the
 * group at 5 and checks again against the enclosing parent.
 */
fun endGroupsUntil(writer: SlotWriterRef, changes: ChangeList, index: Int) {
    while (true) {
        val parent: Int = writer.parent
        if (index > parent && index < writer.currentEnd || parent == 0 && index == 0) {
            return
        }
        // skipToEnd runs before closeGroup, so the writer always closes a group from its end.
        writer.skipToEnd()
        val current: Int = writer.parent
        if (isNode(writer.groups, writer.groupIndex(current))) {
            changes.signal()
        }
        writer.closeGroup()
    }
}

/**
 * Returns the composable-lambda holder remembered at this composer position, creating a tracked
 * holder with key on first composition. Later compositions reuse the same object, so readers keep
 * one stable reference. The call must stay at the same slot position in every composition, like
 * any remembered value.
 */
fun rememberComposableLambda(key: Int, block: Function<*>, composer: UiComposer): ComposableLambda {
    var cached = composer.rememberedValue()
    if (cached === UiComposer.Empty) {
        cached = ComposableLambda(key, true, block)
        composer.updateRememberedValue(cached)
    }
    val holder = cached as ComposableLambda
    // The comparison uses equals, so a new but equal block instance keeps the old function and
    // causes no invalidation.
    if (holder.function != block) {
        holder.function = block
        // When the body changes, each recorded restart scope is invalidated so every composable
        // that invoked this holder recomposes with the new body. The scope list is then emptied,
        // and it is filled again as those readers run.
        if (holder.tracked) {
            val scope: RestartScope? = holder.scope
            if (scope != null) {
                val owner: ScopeOwner? = scope.owner
                owner?.invalidate(scope, null)
                holder.scope = null
            }
            val scopes = holder.scopes
            if (scopes != null) {
                val size = scopes.size
                for (index in 0 until size) {
                    val item = scopes[index] as RestartScope
                    val owner: ScopeOwner? = item.owner
                    owner?.invalidate(item, null)
                }
                scopes.clear()
            }
        }
    }
    return holder
}

/**
 * Runs block in a new BlockingCoroutine and parks the calling thread until the coroutine
 * completes, then returns its result or throws its failure. Without an interceptor in the context,
 * the thread's current event loop is added and drives the work on this thread. With an
 * interceptor, the thread-local loop is taken, which may be null. Dispatchers.Default is added
 * only when the built context has no interceptor.
 */
fun runBlockingIn(context: CoroutineContext, block: Action2): Any? {
    val thread: Thread = Thread.currentThread()
    val key = ContinuationInterceptor
    val interceptor = context.get(key)
    val empty = EmptyCoroutineContext
    val loop: EventLoopBase?
    var newContext: CoroutineContext
    if (interceptor == null) {
        loop = LoopHolder.currentLoop()
        newContext = mergeFlags(empty, context.plus(loop), true)
        val dispatcher = Dispatchers.Default
        if (newContext !== dispatcher && newContext.get(key) == null) {
            newContext = newContext.plus(dispatcher)
        }
    } else {
        loop = LoopHolder.threadLocal.get()
        newContext = mergeFlags(empty, context, true)
        val dispatcher = Dispatchers.Default
        if (newContext !== dispatcher && newContext.get(key) == null) {
            newContext = newContext.plus(dispatcher)
        }
    }
    val coroutine = BlockingCoroutine(newContext, thread, loop)
    coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
    val eventLoop: EventLoopBase? = coroutine.eventLoop
    if (eventLoop != null) {
        // The loop's use count is raised for the whole wait and lowered in finally, so it is
        // released even when the wait throws.
        eventLoop.incrementUseCount(false)
    }
    var stateField = JobFields.STATE
    try {
        while (true) {
            // processNextEvent returns how long the thread may sleep before the next event is due.
            // Without a loop the wait is unbounded, and the thread wakes only when unparked.
            val parkNanos: Long = eventLoop?.processNextEvent() ?: Long.MAX_VALUE
            stateField = JobFields.STATE
            // The job state is read again after each round. The loop exits only once the state is
            // no longer an IncompleteState, so one wake-up with work still pending just leads to
            // another round.
            if (stateField.get(coroutine) !is IncompleteState) {
                break
            }
            LockSupport.parkNanos(coroutine, parkNanos)
            // An interrupt cancels the coroutine rather than leaving the wait at once; the loop
            // keeps running until the cancelled coroutine reaches a final state.
            if (Thread.interrupted()) {
                coroutine.cancelWith(InterruptedException())
            }
        }
    } finally {
        if (eventLoop != null) {
            eventLoop.decrementUseCount(false)
        }
    }
    // The final state is unboxed, and a FailureBox rethrows its cause on this thread, so
    // exceptions from the block reach the blocking caller.
    val state = unboxState(stateField.get(coroutine))
    val failure: FailureBox? = state as? FailureBox
    if (failure != null) {
        throw failure.cause
    }
    return state
}

/**
 * Always throws a ClassCastException worded "<class> cannot be cast to <target>", with "null" when
 * value is null. Example: a String checked against kotlin.collections.MutableList gives
 * "java.lang.String cannot be cast to kotlin.collections.MutableList". The stack trace is trimmed
 * through sanitizeStackTrace with this file's class name before throwing.
 */
fun throwCastException(targetType: String, value: Any?) {
    val name: String =
        if (value == null) {
            "null"
        } else {
            value.javaClass.name
        }
    val message = "$name cannot be cast to $targetType"
    val exception = ClassCastException(message)
    KotlinIntrinsics.sanitizeStackTrace(exception, "unnamed.KioskUiKt")
    throw exception
}

/**
 * Accepts only positive minLines and maxLines with minLines no greater than maxLines. Positivity
 * is checked first, so 0 and 3 report the "greater than zero" message, while 2 and 1 report the
 * ordering message. Equal positive values such as 3 and 3 pass.
 */
fun validateMinMaxLines(minLines: Int, maxLines: Int) {
    if (minLines > 0 && maxLines > 0) {
        if (minLines <= maxLines) {
            return
        }
        throwIllegalArgument("minLines $minLines must be less than or equal to maxLines $maxLines")
    }
    throwIllegalArgument("both minLines $minLines and maxLines $maxLines must be greater than zero")
}

/**
 * Runs block in context on behalf of continuation and returns its result, or COROUTINE_SUSPENDED
 * when it will complete later. The new context is the old one plus context, or a merged form when
 * FoldOp(12) folds to true. ensureActive throws first when the merged context's job is already
 * cancelled. Three paths follow: an identical context, a different interceptor, or the same
 * interceptor with other elements changed.
 */
inline fun runWithContext(context: CoroutineContext, block: Action2, continuation: Continuation<Any?>): Any? {
    val oldContext: CoroutineContext = continuation.context
    val newContext: CoroutineContext =
        if (!(context.fold(false, FoldOp(12)) as Boolean)) {
            oldContext.plus(context)
        } else {
            mergeFlags(oldContext, context, false)
        }
    newContext.ensureActive()
    // Identical context: the block starts in place through a ScopedCoroutine, with no dispatch and
    // no thread-state change.
    if (newContext === oldContext) {
        val coroutine = ScopedCoroutine(continuation, newContext)
        return StartUtil.startUndispatched(coroutine, true, coroutine, block)
    }
    val key = ContinuationInterceptor
    // A different interceptor means the block must run on another dispatcher, so it is started
    // through an intercepted, cancellable resume.
    if (newContext.get(key) != oldContext.get(key)) {
        val coroutine: DispatchedCoroutine = DispatchedCoroutine(continuation, newContext)
        try {
            Continuations.resumeCancellable(
                Continuations.intercepted(Continuations.create(coroutine, coroutine, block)),
                Unit,
            )
        } catch (e: Throwable) {
            // A DispatchException is unwrapped to the cause raised by the dispatcher. That cause
            // both completes the coroutine as failed and is rethrown to the caller.
            var cause: Throwable = e
            if (cause is DispatchException) {
                cause = cause.wrapped
            }
            coroutine.resumeWith(Result.failure(cause))
            throw cause
        }
        val decision = DispatchedCoroutine.DECISION
        // Race with the coroutine's completion on the decision field. 0 means undecided, and
        // winning the compare-and-set to 1 marks this call as suspended. If the field already
        // holds 2, the block finished during dispatch and its result or failure is returned here.
        // Any other non-zero value is reported as already suspended.
        do {
            val value: Int = decision.get(coroutine)
            if (value != 0) {
                if (value == 2) {
                    val state = unboxState(JobFields.STATE.get(coroutine))
                    if (state is FailureBox) {
                        throw state.cause
                    }
                    return state
                }
                throwIllegalState("Already suspended")
            }
        } while (!decision.compareAndSet(coroutine, 0, 1))
        return COROUTINE_SUSPENDED
    }
    // Same interceptor but other elements changed: the block starts in place, with thread state
    // switched for the saved context and restored in finally even when the start throws.
    val coroutine = UndispatchedCoroutine(continuation, newContext)
    val saved: CoroutineContext = coroutine.savedContext
    val oldValue: Any? = ThreadState.update(saved, null)
    return try {
        StartUtil.startUndispatched(coroutine, true, coroutine, block)
    } finally {
        ThreadState.restore(saved, oldValue)
    }
}

/**
 * Invokes block with value while the thread state for context is switched to countOrElement, and
 * restores the previous state in finally. The continuation is wrapped in a StackFrameContinuation
 * tied to context. A non-null block must be a two-argument function, or checkFunctionArity throws
 * a ClassCastException before the call.
 */
inline fun invokeInContext(
    context: CoroutineContext,
    value: Any?,
    countOrElement: Any?,
    block: Action2?,
    continuation: Continuation<Any?>,
): Any? {
    val oldValue: Any? = ThreadState.update(context, countOrElement)
    return try {
        val frame = StackFrameContinuation(continuation, context)
        if (block == null) {
            Continuations.invoke(block, value, frame)
        } else {
            checkFunctionArity(2, block)
            block.invoke(value, frame)
        }
    } finally {
        ThreadState.restore(context, oldValue)
    }
}

/**
 * Full-screen dialog: a dim scrim at alpha 0.6 that ignores taps, holding a centered card at 90%
 * width with 16 padding and 16 corners, whose body is DialogBody. Remembered state, in slot order,
 * is the input text starting empty, a busy flag starting false, a focus handle and a focus task.
 * The task is rebuilt whenever the soft keyboard instance changes and is launched as an effect
 * keyed on Unit.
 */
fun CenteredCardDialog(
    context: Context,
    cardColor: Long,
    accentColor: Long,
    textColor: Long,
    fieldColor: Long,
    hintColor: Long,
    onConfirm: Action0,
    onSubmit: Action1,
    onClose: Action0,
    composer: UiComposer,
    changed: Int,
) {
    val policy = StatePolicy.structural
    composer.startRestartGroup(699985159)
    // Each tracked parameter takes three bits: 4 or 2 in the first slot, then 32 or 16, 256 or
    // 128, 2048 or 1024, the higher value meaning changed. Only context and the first three colors
    // are recorded; the other parameters do not set bits here.
    val dirty = changed or (if (composer.changedInstance(context)) 4 else 2) or
        (if (composer.changedLong(cardColor)) 32 else 16) or
        (if (composer.changedLong(accentColor)) 256 else 128) or
        (if (composer.changedLong(textColor)) 2048 else 1024)
    // The body is skipped only when the masked change bits equal the fixed unchanged pattern and
    // the composer is skipping. Otherwise it runs and re-reads every remembered slot in order.
    if ((0x2492493 and dirty) == 38347922 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        // Remembered values are matched by position, so the reads below must keep this order;
        // adding or removing one shifts every later slot.
        var cachedInput = composer.rememberedValue()
        val empty = UiComposer.Empty
        if (cachedInput === empty) {
            cachedInput = StateFactory.mutableStateOf("", policy)
            composer.updateRememberedValue(cachedInput)
        }
        val inputState = cachedInput as MutableValue
        var cachedBusy = composer.rememberedValue()
        if (cachedBusy === empty) {
            cachedBusy = StateFactory.mutableStateOf(false, policy)
            composer.updateRememberedValue(cachedBusy)
        }
        val busyState = cachedBusy as MutableValue
        var cachedFocus = composer.rememberedValue()
        if (cachedFocus === empty) {
            cachedFocus = FocusHandle()
            composer.updateRememberedValue(cachedFocus)
        }
        val focus = cachedFocus as FocusHandle
        val keyboard = composer.consume(UiLocals.keyboard) as SoftKeyboard
        val keyboardChanged = composer.changed(keyboard)
        var cachedTask = composer.rememberedValue()
        if (keyboardChanged || cachedTask === empty) {
            cachedTask = FocusTask(focus, keyboard, null, 0)
            composer.updateRememberedValue(cachedTask)
        }
        Effects.launchedEffect(composer, cachedTask as Action2, Unit)
        val scrim = BackgroundKt.background(
            SizeKt.fillMaxSize(),
            ColorValue.withAlpha(0.6f, ColorValue.black),
            Shapes.rect,
        )
        var cachedClick = composer.rememberedValue()
        if (cachedClick === empty) {
            // An empty click handler on the scrim, so taps outside the card do nothing.
            cachedClick = NoOpAction(5)
            composer.updateRememberedValue(cachedClick)
        }
        val scrimClick = ClickableKt.clickable(scrim, false, null, cachedClick as Action0, 6)
        val boxPolicy = BoxPolicies.boxPolicy(Alignments.center, false)
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = ModifierUtils.materialize(composer, scrimClick)
        val factory = NodeOps.nodeFactory
        // Layout node setup, repeated for every node in this file: start a reusable node, create
        // it when inserting or reuse the existing one, then set the measure policy and the
        // composition locals. The key hash is applied only when inserting or when it differs from
        // the remembered one, and the modifier is set last. The matching endNode must follow once
        // the children are emitted.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, boxPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, locals)
        val keyHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            Updaters.applyKeyHash(keyHash, composer, keyHash, keyHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, materialized)
        WidgetKit.card(
            PaddingKt.padding(
                SizeKt.fillMaxWidth(EmptyModifier, 0.9f),
                16.0f,
            ),
            Shapes.rounded(16.0f),
            CardStyle.colors(cardColor, composer, (dirty shr 3) and 0xe),
            null,
            null,
            rememberComposableLambda(
                1161775375,
                DialogBody(fieldColor, hintColor, accentColor, textColor, focus, context, onClose, inputState, busyState, onConfirm, onSubmit),
                composer,
            ),
            composer,
            196614,
            24,
        )
        composer.endNode()
    }
    // The restart block stores every argument, so the composer can re-run this dialog alone with
    // the same inputs when its state changes.
    val scope: RestartScope? = composer.endRestartGroup()
    if (scope != null) {
        scope.block = DialogRestart(context, cardColor, accentColor, textColor, fieldColor, hintColor, onConfirm, onSubmit, onClose, changed)
    }
}

/**
 * Hosts content in a SessionSlot remembered for this position, with a SlotRelease (variant 1) as
 * the release action and a SessionBinder over state. The inactive flag is passed as false. Only
 * state contributes a change bit here, 4 when changed and 2 otherwise, and it is combined with the
 * caller's bits before the skip test.
 */
fun SessionContent(state: SessionState, content: ComposableLambda, composer: UiComposer, changed: Int) {
    composer.startRestartGroup(605522716)
    if ((((if (composer.changedInstance(state)) 4 else 2) or changed) and 0x13) == 18 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        var cachedSlot = composer.rememberedValue()
        val empty = UiComposer.Empty
        if (cachedSlot === empty) {
            cachedSlot = SessionSlot()
            composer.updateRememberedValue(cachedSlot)
        }
        val slot = cachedSlot as SessionSlot
        var cachedRelease = composer.rememberedValue()
        if (cachedRelease === empty) {
            cachedRelease = SlotRelease(slot, 1)
            composer.updateRememberedValue(cachedRelease)
        }
        Sessions.host(slot, cachedRelease as Action0, SessionBinder(0, slot, state), null, false, content, composer, 196662, 24)
    }
    val scope: RestartScope? = composer.endRestartGroup()
    if (scope != null) {
        scope.block = SessionRestart(state, content, changed)
    }
}

/**
 * Like SessionContent, but bound to a SessionSource whose isActive value is passed to the host,
 * with SlotRelease variant 0. The change bits for source and content are computed only when the
 * caller's changed word leaves their slot empty. Otherwise the caller's bits are trusted as given.
 */
fun SourceSessionContent(source: SessionSource, content: ComposableLambda, composer: UiComposer, changed: Int) {
    composer.startRestartGroup(-1985516685)
    var dirty: Int =
        if ((changed and 6) == 0) {
            (if (composer.changedInstance(source)) 4 else 2) or changed
        } else {
            changed
        }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changedInstance(content)) 32 else 16)
    }
    if ((dirty and 0x13) == 18 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        var cachedSlot = composer.rememberedValue()
        val empty = UiComposer.Empty
        if (cachedSlot === empty) {
            cachedSlot = SessionSlot()
            composer.updateRememberedValue(cachedSlot)
        }
        val slot = cachedSlot as SessionSlot
        var cachedRelease = composer.rememberedValue()
        if (cachedRelease === empty) {
            cachedRelease = SlotRelease(slot, 0)
            composer.updateRememberedValue(cachedRelease)
        }
        Sessions.host(
            slot,
            cachedRelease as Action0,
            SessionBinder(source, slot),
            null,
            source.isActive(),
            content,
            composer,
            ((dirty shl 12) and 0x70000) or 0x36,
            8,
        )
    }
    val scope: RestartScope? = composer.endRestartGroup()
    if (scope != null) {
        scope.block = SourceRestart(changed, 4, source, content)
    }
}

/**
 * Full-screen status panel: a scrim at alpha 0.88 whose tap calls onDismiss, holding a card at
 * full width and 96% height that absorbs its own taps so they do not dismiss. The device-owner
 * flag, the debugging flag and a dialog flag are remembered states. A StatusRefresh, rebuilt when
 * context changes, is run through a launched StatusEffect that updates the two flags after the
 * first composition.
 */
fun KioskStatusPanel(context: Context, onDismiss: Action0, composer: UiComposer, changed: Int) {
    val policy = StatePolicy.structural
    composer.startRestartGroup(-1561423942)
    val dirtyContext: Int =
        if ((changed and 6) == 0) {
            (if (composer.changedInstance(context)) 4 else 2) or changed
        } else {
            changed
        }
    val dirty = if ((changed and 0x30) == 0) dirtyContext or (if (composer.changedInstance(onDismiss)) 32 else 16) else dirtyContext
    if ((dirty and 0x13) == 18 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        composer.startDefaults()
        // With the caller's bit 1 set and defaults still valid, the defaults group is skipped.
        // Nothing is computed in it here, so only the group structure changes.
        if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
            composer.skipToGroupEnd()
        }
        composer.endDefaults()
        var cachedOwner = composer.rememberedValue()
        val empty = UiComposer.Empty
        if (cachedOwner === empty) {
            // The device-owner check runs only on first composition. A missing policy service or
            // any exception gives false, and the exception message is logged.
            val systemService = context.getSystemService(Context.DEVICE_POLICY_SERVICE)
            val manager: DevicePolicyManager? = systemService as? DevicePolicyManager
            val deviceOwnerApp: Boolean =
                if (manager != null) {
                    try {
                        manager.isDeviceOwnerApp(context.packageName)
                    } catch (e: Exception) {
                        Log.e("KioskPolicyManager", "Error checking Device Owner state: ${e.message}")
                        false
                    }
                } else {
                    false
                }
            cachedOwner = StateFactory.mutableStateOf(deviceOwnerApp, policy)
            composer.updateRememberedValue(cachedOwner)
        }
        val ownerState = cachedOwner as MutableValue
        var cachedAdb = composer.rememberedValue()
        if (cachedAdb === empty) {
            val adbEnabled: Boolean =
                try {
                    // Reads Settings.Global.ADB_ENABLED with default 0, so only a stored 1
                    // counts as enabled. Read failures give false.
                    Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
                } catch (e: Exception) {
                    false
                }
            cachedAdb = StateFactory.mutableStateOf(adbEnabled, policy)
            composer.updateRememberedValue(cachedAdb)
        }
        val adbState = cachedAdb as MutableValue
        var cachedDialog = composer.rememberedValue()
        if (cachedDialog === empty) {
            cachedDialog = StateFactory.mutableStateOf(false, policy)
            composer.updateRememberedValue(cachedDialog)
        }
        val dialogState = cachedDialog as MutableValue
        val contextChanged = composer.changedInstance(context)
        var cachedRefresh = composer.rememberedValue()
        if (contextChanged || cachedRefresh === empty) {
            cachedRefresh = StatusRefresh(context, ownerState, adbState, 0)
            composer.updateRememberedValue(cachedRefresh)
        }
        val refresh = cachedRefresh as Action0
        val refreshChanged = composer.changed(refresh)
        var cachedEffect = composer.rememberedValue()
        if (refreshChanged || cachedEffect === empty) {
            cachedEffect = StatusEffect(refresh, null, 0)
            composer.updateRememberedValue(cachedEffect)
        }
        Effects.launchedEffect(composer, cachedEffect as Action2, Unit)
        val scrim = BackgroundKt.background(
            SizeKt.fillMaxSize(),
            ColorValue.withAlpha(0.88f, ColorValue.black),
            Shapes.rect,
        )
        // A slot value of 32 means onDismiss changed, so the dismiss handler is rebuilt only then
        // and otherwise keeps its identity across recompositions.
        val dismissChanged = (dirty and 0x70) == 32
        var cachedDismiss = composer.rememberedValue()
        if (dismissChanged || cachedDismiss === empty) {
            cachedDismiss = ClickAction(0, onDismiss)
            composer.updateRememberedValue(cachedDismiss)
        }
        val container = PaddingKt.padding(
            ClickableKt.clickable(scrim, false, null, cachedDismiss as Action0, 7),
            8.0f,
            12.0f,
        )
        val boxPolicy = BoxPolicies.boxPolicy(Alignments.center, false)
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = ModifierUtils.materialize(composer, container)
        val factory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Updaters.set(composer, NodeOps.setMeasurePolicy, boxPolicy)
        Updaters.set(composer, NodeOps.setLocalMap, locals)
        val keyHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            Updaters.applyKeyHash(keyHash, composer, keyHash, keyHashSetter)
        }
        Updaters.set(composer, NodeOps.setModifier, materialized)
        val cardModifier = SizeKt.fillMaxHeight(
            SizeKt.fillMaxWidth(EmptyModifier, 1.0f),
            0.96f,
        )
        var cachedClick = composer.rememberedValue()
        if (cachedClick === empty) {
            cachedClick = NoOpAction(5)
            composer.updateRememberedValue(cachedClick)
        }
        // The card's colors, elevation and 1-unit stroke are fixed values. Only the body lambda,
        // built from PanelBody with the three states and refresh, carries runtime data.
        WidgetKit.card(
            ClickableKt.clickable(cardModifier, false, null, cachedClick as Action0, 6),
            Shapes.rounded(16.0f),
            CardStyle.colors(ColorValue.fromArgb(4280166715L), composer, 6),
            CardStyle.elevation(8.0f),
            StrokeStyle(1.0f, ColorValue.fromArgb(4281549141L)),
            rememberComposableLambda(-31554382, PanelBody(onDismiss, context, refresh, adbState, ownerState, dialogState), composer),
            composer,
            221184,
            0,
        )
        composer.endNode()
    }
    val scope: RestartScope? = composer.endRestartGroup()
    if (scope != null) {
        scope.block = PanelRestart(changed, 3, context, onDismiss)
    }
}

/**
 * Session overlay with four layouts, picked in order. If the settings or info flag is set, a
 * dimmed scrim shows that card. Otherwise a locked session shows the lock panel, an expanded flag
 * shows the full control panel, and the compact badge is the default. Timer text and color, the
 * theme colors and the device readings are computed before the choice, so every layout uses the
 * same values.
 */
fun SessionOverlay(
    remainingSeconds: Int,
    onAddTime: TickHandler,
    pauseCredits: Int,
    pauseSeconds: Int,
    onEndSession: TickHandler,
    coinSlotReady: Boolean,
    coinSlotBusy: Boolean,
    pauseMode: Boolean,
    themeIndex: Int,
    status: BatteryStatus,
    highlight: Boolean,
    badgeValue: Int,
    badgeTotal: Int,
    locked: Boolean,
    onUnlock: Action0,
    onSettingsShown: Action1,
    onInfoShown: Action1,
    onBrightnessChange: Action1,
    onTouch: Action2,
    composer: UiComposer,
    changed: Int,
) {
    composer.startRestartGroup(1931393175)
    // Change bits for the first ten parameters go into dirty, three bits per slot from slot 0 to
    // slot 9. Example: remainingSeconds uses 4 or 2, onAddTime 32 or 16, and status 536870912 or
    // 268435456.
    val dirtyTime = changed or (if (composer.changedInt(remainingSeconds)) 4 else 2)
    val dirtyAdd = dirtyTime or (if (composer.changedInstance(onAddTime)) 32 else 16)
    val dirtyCredits = dirtyAdd or (if (composer.changedInt(pauseCredits)) 256 else 128)
    val dirtyPause = dirtyCredits or (if (composer.changedInt(pauseSeconds)) 2048 else 1024)
    val dirtyCoin = dirtyPause or (if (composer.changedInstance(onEndSession)) 16384 else 8192) or
        (if (composer.changedBoolean(coinSlotReady)) 131072 else 65536) or
        (if (composer.changedBoolean(coinSlotBusy)) 1048576 else 524288)
    val dirtyMode = dirtyCoin or (if (composer.changedBoolean(pauseMode)) 8388608 else 4194304)
    val dirtyTheme = dirtyMode or (if (composer.changedInt(themeIndex)) 67108864 else 33554432)
    val dirty = dirtyTheme or (if (composer.changed(status)) 536870912 else 268435456)
    // The remaining nine parameters go into dirtyB from highlight in slot 0 to onTouch in slot 9.
    // Slot 5 is set to the fixed value 0x30000 rather than derived from a parameter.
    val dirtyB = (if (!composer.changedBoolean(highlight)) 2 else 4) or
        (if (composer.changedInt(badgeValue)) 32 else 16) or
        (if (composer.changedInt(badgeTotal)) 256 else 128) or
        (if (composer.changedBoolean(locked)) 2048 else 1024) or
        (if (composer.changedInstance(onUnlock)) 16384 else 8192) or 0x30000 or
        (if (composer.changedInstance(onSettingsShown)) 1048576 else 524288) or
        (if (composer.changedInstance(onInfoShown)) 8388608 else 4194304) or
        (if (composer.changedInstance(onBrightnessChange)) 67108864 else 33554432) or
        (if (composer.changedInstance(onTouch)) 536870912 else 268435456)
    // Skipping needs both words to equal the same unchanged pattern under the same mask and the
    // composer to be skipping; a change in any tracked parameter runs the body.
    if ((dirty and 0x12492493) == 306783378 && (dirtyB and 0x12492493) == 306783378 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        composer.startDefaults()
        if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
            composer.skipToGroupEnd()
        }
        composer.endDefaults()
        val context = composer.consume(AndroidLocals.context) as Context
        // A DeviceSettings object is remembered per context in its own replace group and rebuilt
        // only when the context changes.
        composer.startReplaceGroup(-1541975792)
        val contextChanged = composer.changed(context)
        var cachedSettings = composer.rememberedValue()
        val empty = UiComposer.Empty
        if (contextChanged || cachedSettings === empty) {
            cachedSettings = DeviceSettings(context)
            composer.updateRememberedValue(cachedSettings)
        }
        val settings = cachedSettings as DeviceSettings
        composer.endReplaceGroup()
        var cachedExpanded = composer.rememberedValue()
        if (cachedExpanded === empty) {
            cachedExpanded = StateFactory.mutableStateOf(false)
            composer.updateRememberedValue(cachedExpanded)
        }
        val expanded = cachedExpanded as MutableValue
        // Slot 7 of dirty holds pauseMode. The value 8388608 means it changed, and the same test
        // is reused for the close action below.
        val pauseBits = dirty and 0x1c00000
        val pauseChanged = pauseBits == 8388608
        var cachedPauseEffect = composer.rememberedValue()
        if (pauseChanged || cachedPauseEffect === empty) {
            cachedPauseEffect = ExpandEffect(pauseMode, expanded, null, 0)
            composer.updateRememberedValue(cachedPauseEffect)
        }
        // Keyed on pauseMode, so the expand effect restarts each time pause mode flips.
        Effects.launchedEffect(composer, cachedPauseEffect as Action2, pauseMode)
        val unlockBits = dirtyB and 0xe000
        // The lock effect is rebuilt when onUnlock (slot 4, 16384) or locked (slot 3, 2048)
        // changed, and it restarts whenever locked changes.
        val lockChanged = unlockBits == 16384 || (dirtyB and 0x1c00) == 2048
        var cachedLockEffect = composer.rememberedValue()
        if (lockChanged || cachedLockEffect === empty) {
            cachedLockEffect = LockEffect(locked, onUnlock, null, 0)
            composer.updateRememberedValue(cachedLockEffect)
        }
        Effects.launchedEffect(composer, cachedLockEffect as Action2, locked)
        var cachedScope = composer.rememberedValue()
        if (cachedScope === empty) {
            // The coroutine scope is created once and kept in a ScopeHolder, so tap handlers
            // launched from it share one scope across recompositions.
            val handle: CoroutineScope = Effects.createScope(composer)
            val holder = ScopeHolder(handle)
            composer.updateRememberedValue(holder)
            cachedScope = holder
        }
        val coroutineScope: CoroutineScope = (cachedScope as ScopeHolder).scope
        var cachedSettingsVisible = composer.rememberedValue()
        if (cachedSettingsVisible === empty) {
            cachedSettingsVisible = StateFactory.mutableStateOf(false)
            composer.updateRememberedValue(cachedSettingsVisible)
        }
        val settingsVisible = cachedSettingsVisible as MutableValue
        var cachedInfoVisible = composer.rememberedValue()
        if (cachedInfoVisible === empty) {
            cachedInfoVisible = StateFactory.mutableStateOf(false)
            composer.updateRememberedValue(cachedInfoVisible)
        }
        val infoVisible = cachedInfoVisible as MutableValue
        val settingsShown = settingsVisible.getValue() as Boolean
        val infoShown = infoVisible.getValue() as Boolean
        // The dialog effect is rebuilt when onSettingsShown (slot 6 of dirtyB) or onInfoShown
        // (slot 7) changed. It is keyed on both visibility flags, so showing or hiding either card
        // restarts it.
        val dialogChanged = (0x380000 and dirtyB) == 1048576 || (dirtyB and 0x1c00000) == 8388608
        var cachedDialogEffect = composer.rememberedValue()
        if (dialogChanged || cachedDialogEffect === empty) {
            cachedDialogEffect = DialogEffect(onSettingsShown, onInfoShown, settingsVisible, infoVisible, null)
            composer.updateRememberedValue(cachedDialogEffect)
        }
        Effects.launchedEffect(settingsShown, infoShown, cachedDialogEffect as Action2, composer)
        val timeParts = arrayOfNulls<Any>(2)
        // Integer division and remainder split the seconds into two zero-padded fields. Example:
        // 125 gives "02:05". 6000 gives "100:00", since the width is only a minimum. Locale.US
        // keeps the digits Western in every device locale.
        val minutes = remainingSeconds / 60
        val seconds = remainingSeconds % 60
        val locale = Locale.US
        timeParts[0] = minutes
        timeParts[1] = seconds
        val timeText = String.format(locale, "%02d:%02d", *Arrays.copyOf(timeParts, 2))
        val timerColor: ValueState
        // Only 1 to 59 seconds picks the first fixed color; 0 and every value of 60 or more
        // animate to white. Example: 59 uses the fixed color, 60 uses white.
        if (1 <= remainingSeconds && remainingSeconds < 60) {
            composer.startReplaceGroup(-1540931340)
            timerColor = StateFactory.animateColor(ColorValue.of(ColorValue.fromArgb(4294914867L)), composer)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-1540871014)
            timerColor = StateFactory.animateColor(ColorValue.of(ColorValue.white), composer)
            composer.endReplaceGroup()
        }
        // Eight theme pairs, each holding the surface color first and the accent color second.
        val pairs = arrayOfNulls<Pair<*, *>>(8)
        val tealPair = Pair(ColorValue.of(ColorValue.fromArgb(4279179050L)), ColorValue.of(ColorValue.fromArgb(4279286145L)))
        val violetPair = Pair(ColorValue.of(ColorValue.fromArgb(4280422720L)), ColorValue.of(ColorValue.fromArgb(4289734399L)))
        val greenPair = Pair(ColorValue.of(ColorValue.fromArgb(4278987549L)), ColorValue.of(ColorValue.fromArgb(4278255496L)))
        val orangePair = Pair(ColorValue.of(ColorValue.fromArgb(4280947723L)), ColorValue.of(ColorValue.fromArgb(4294927872L)))
        val redPair = Pair(ColorValue.of(ColorValue.fromArgb(4281078044L)), ColorValue.of(ColorValue.fromArgb(4294912607L)))
        val pinkPair = Pair(ColorValue.of(ColorValue.fromArgb(4281143335L)), ColorValue.of(ColorValue.fromArgb(4294901887L)))
        val bluePair = Pair(ColorValue.of(ColorValue.fromArgb(4279641915L)), ColorValue.of(ColorValue.fromArgb(4281908728L)))
        val mintPair = Pair(ColorValue.of(ColorValue.fromArgb(4279183894L)), ColorValue.of(ColorValue.fromArgb(4278255462L)))
        pairs[0] = tealPair
        pairs[1] = violetPair
        pairs[2] = greenPair
        pairs[3] = orangePair
        pairs[4] = redPair
        pairs[5] = pinkPair
        pairs[6] = bluePair
        pairs[7] = mintPair
        val palette = pairs.asList()
        // themeIndex wraps around the eight pairs, so 10 picks index 2. A negative index gives a
        // negative remainder, and get throws IndexOutOfBoundsException.
        val theme = palette.get(themeIndex % palette.size) as Pair<*, *>
        var surfaceColor: Long = (theme.first as ColorValue).packed
        val accentColor: Long = (theme.second as ColorValue).packed
        val black: Long = ColorValue.black
        // Default button color: the surface color at alpha 0.8. The coin branch replaces it when
        // the slot is busy or ready.
        var buttonColor: Long = ColorValue.withAlpha(0.8f, surfaceColor)
        val offlineColor: Long = ColorValue.fromArgb(4289113544L)
        var cachedVolume = composer.rememberedValue()
        if (cachedVolume === empty) {
            // Volume, maximum volume, connection and brightness are read from DeviceSettings only
            // while their slots are empty, at first composition. A new DeviceSettings from a
            // context change does not re-read them; later values come from the slider and switch
            // actions and from RefreshTask.
            cachedVolume = StateFactory.mutableIntStateOf(settings.volume())
            composer.updateRememberedValue(cachedVolume)
        }
        val volumeState = cachedVolume as IntValue
        var cachedMaxVolume = composer.rememberedValue()
        if (cachedMaxVolume === empty) {
            // The maximum volume is remembered as a plain number, not as state, so changing it
            // later would not recompose readers.
            cachedMaxVolume = settings.maxVolume()
            composer.updateRememberedValue(cachedMaxVolume)
        }
        val maxVolume = (cachedMaxVolume as Number).toInt()
        var cachedConnection = composer.rememberedValue()
        if (cachedConnection === empty) {
            cachedConnection = StateFactory.mutableStateOf(settings.connection())
            composer.updateRememberedValue(cachedConnection)
        }
        val connectionState: ValueState = cachedConnection as MutableValue
        var cachedBrightness = composer.rememberedValue()
        if (cachedBrightness === empty) {
            cachedBrightness = StateFactory.mutableFloatStateOf(settings.brightness())
            composer.updateRememberedValue(cachedBrightness)
        }
        val brightnessState = cachedBrightness as FloatValue
        val level: Int = status.level
        val settingsChanged = composer.changedInstance(settings)
        var cachedRefresh = composer.rememberedValue()
        if (settingsChanged || cachedRefresh === empty) {
            // RefreshTask variant 14 is rebuilt with each new DeviceSettings and launched keyed on
            // Unit to keep the connection state current.
            cachedRefresh = RefreshTask(settings, connectionState, null, 14)
            composer.updateRememberedValue(cachedRefresh)
        }
        val refreshTask = cachedRefresh as Action2
        Effects.launchedEffect(composer, refreshTask, Unit)
        val configuration = composer.consume(AndroidLocals.configuration) as Configuration
        // Landscape widens the lock and expanded panels.
        val landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Panel height limit: the screen height in dp minus 24, never below 240. Example: a 600 dp
        // screen gives 576; a 200 dp screen gives 240.
        val availableHeight = configuration.screenHeightDp - 24.0f
        val maxPanelHeight = RangeUtil.maxOf(DpBox(availableHeight), DpBox(240.0f)).value()
        // Slot 9 of dirtyB holds onTouch; only 536870912 there rebuilds the touch handler.
        val touchChanged = (0x70000000 and dirtyB) == 536870912
        var cachedTouch = composer.rememberedValue()
        if (touchChanged || cachedTouch === empty) {
            cachedTouch = TouchHandler(onTouch, null, 20)
            composer.updateRememberedValue(cachedTouch)
        }
        val touchHandler = cachedTouch as Action2
        val root = EmptyModifier
        // Pointer input keyed on Unit, so the handler coroutine is not restarted when the handler
        // object changes. The lock panel, the header and the badge all take this same modifier.
        val touchModifier = InputUtil.pointerInput(root, Unit, touchHandler)
        if (!(settingsVisible.getValue() as Boolean) && !(infoVisible.getValue() as Boolean)) {
            if (locked) {
                composer.startReplaceGroup(-1536697670)
                // Lock layout: 340 wide in landscape and 300 otherwise, aligned to the top center.
                val lockModifier = SizeKt.width(if (landscape) 340.0f else 300.0f).then(touchModifier)
                val lockPolicy = BoxPolicies.boxPolicy(Alignments.topCenter, false)
                val lockHash = composer.compoundKeyHash
                val lockLocals = composer.currentCompositionLocalMap
                val lockMaterialized = ModifierUtils.materialize(composer, lockModifier)
                val lockFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(lockFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, lockPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, lockLocals)
                val lockHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != lockHash) {
                    Updaters.applyKeyHash(lockHash, composer, lockHash, lockHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, lockMaterialized)
                val fill = SizeKt.fillMaxWidth(root)
                val unlockChanged = unlockBits == 16384
                var cachedUnlock = composer.rememberedValue()
                if (unlockChanged || cachedUnlock === empty) {
                    cachedUnlock = ClickAction(1, onUnlock)
                    composer.updateRememberedValue(cachedUnlock)
                }
                lockPanel(
                    badgeValue,
                    badgeTotal,
                    ClickableKt.clickable(fill, false, null, cachedUnlock as Action0, 7),
                    composer,
                    (dirtyB and 0x70) or 6 or (dirtyB and 0x380),
                )
                composer.endNode()
                composer.endReplaceGroup()
            } else if (readFlag(expanded)) {
                composer.startReplaceGroup(-1535814170)
                // Expanded panel: 320 wide in landscape and 300 otherwise, with height between 0
                // and maxPanelHeight.
                val sized = SizeKt.heightIn(
                    SizeKt.width(if (landscape) 320.0f else 300.0f),
                    0.0f,
                    maxPanelHeight,
                    1,
                )
                val panelAlpha: Float
                // Highlight swaps in a fixed surface color at alpha 0.98 and a 2-unit fixed
                // border. Otherwise the theme surface is drawn at 0.96 with a 1.5-unit accent
                // border at alpha 0.75.
                if (highlight) {
                    surfaceColor = ColorValue.fromArgb(4280160309L)
                    panelAlpha = 0.98f
                } else {
                    panelAlpha = 0.96f
                }
                val background = BackgroundKt.background(sized, ColorValue.withAlpha(panelAlpha, surfaceColor), Shapes.rounded(18.0f))
                val borderWidth = if (highlight) 2.0f else 1.5f
                val borderColor: Long =
                    if (highlight) {
                        ColorValue.fromArgb(4287323382L)
                    } else {
                        ColorValue.withAlpha(0.75f, accentColor)
                    }
                val panel = PaddingKt.padding(
                    Borders.border(background, borderWidth, borderColor, Shapes.rounded(18.0f)),
                    12.0f,
                )
                val topCenter = Alignments.topCenter
                val panelPolicy = BoxPolicies.boxPolicy(topCenter, false)
                val panelHash = composer.compoundKeyHash
                val panelLocals = composer.currentCompositionLocalMap
                val panelMaterialized = ModifierUtils.materialize(composer, panel)
                val panelFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(panelFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, panelPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, panelLocals)
                val panelHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != panelHash) {
                    Updaters.applyKeyHash(panelHash, composer, panelHash, panelHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, panelMaterialized)
                val columnFill = SizeKt.fillMaxWidth(root)
                val top = Arrangement.top
                val start = Alignments.start
                val columnPolicy = ColumnPolicies.columnPolicy(top, start, composer, 0)
                val columnHash = composer.compoundKeyHash
                val columnLocals = composer.currentCompositionLocalMap
                val columnMaterialized = ModifierUtils.materialize(composer, columnFill)
                val columnFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(columnFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, columnPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, columnLocals)
                val columnHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != columnHash) {
                    Updaters.applyKeyHash(columnHash, composer, columnHash, columnHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, columnMaterialized)
                // With highlight on, the panel opens with a card that shows badgeValue and
                // badgeTotal through TimerLabel variant 1. Without it, an empty replace group
                // keeps the group structure the same in both branches.
                if (highlight) {
                    composer.startReplaceGroup(1550605015)
                    WidgetKit.card(
                        PaddingKt.padding(SizeKt.fillMaxWidth(root), 0.0f, 0.0f, 0.0f, 8.0f, 7),
                        Shapes.rounded(10.0f),
                        CardStyle.colors(ColorValue.fromArgb(4281208933L), composer, 6),
                        null,
                        StrokeStyle(1.0f, ColorValue.fromArgb(4289170426L)),
                        rememberComposableLambda(-1565107773, TimerLabel(badgeValue, badgeTotal, 1), composer),
                        composer,
                        221190,
                        8,
                    )
                } else {
                    composer.startReplaceGroup(1541709100)
                }
                composer.endReplaceGroup()
                // A battery banner plus a 6-unit spacer appears for any alert state other than
                // NONE.
                if (status.alertState != BatteryAlertState.NONE) {
                    composer.startReplaceGroup(1552209110)
                    // Shifting right by 27 moves status's slot 9 bits into the banner's slot 0.
                    // Example: a changed status gives 536870912 shr 27 = 4.
                    batteryBanner(status, null, composer, (dirty shr 27) and 0xe)
                    SpacerUtil.spacer(composer, SizeKt.height(root, 6.0f))
                } else {
                    composer.startReplaceGroup(1541709100)
                }
                composer.endReplaceGroup()
                val centerV = Alignments.centerVertically
                val spaceBetween = Arrangement.spaceBetween
                val header = PaddingKt.padding(
                    Borders.border(
                        BackgroundKt.background(
                            SizeKt.fillMaxWidth(root).then(touchModifier),
                            ColorValue.withAlpha(0.85f, ColorValue.fromArgb(4279179050L)),
                            Shapes.rounded(10.0f),
                        ),
                        1.0f,
                        ColorValue.withAlpha(0.3f, accentColor),
                        Shapes.rounded(10.0f),
                    ),
                    10.0f,
                    6.0f,
                )
                val headerPolicy = RowPolicies.rowPolicy(spaceBetween, centerV, composer, 54)
                val headerHash = composer.compoundKeyHash
                val headerLocals = composer.currentCompositionLocalMap
                val headerMaterialized = ModifierUtils.materialize(composer, header)
                val headerFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(headerFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, headerPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, headerLocals)
                val headerHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != headerHash) {
                    Updaters.applyKeyHash(headerHash, composer, headerHash, headerHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, headerMaterialized)
                val startArrangement = Arrangement.start
                val titlePolicy = RowPolicies.rowPolicy(startArrangement, centerV, composer, 48)
                val titleHash = composer.compoundKeyHash
                val titleLocals = composer.currentCompositionLocalMap
                val titleMaterialized = ModifierUtils.materialize(composer, root)
                val titleFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(titleFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, titlePolicy)
                Updaters.set(composer, NodeOps.setLocalMap, titleLocals)
                val titleHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != titleHash) {
                    Updaters.applyKeyHash(titleHash, composer, titleHash, titleHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, titleMaterialized)
                // A column of two rows, each holding two 3-unit accent circles spaced 2 apart,
                // drawn left of the title.
                val dotsSpacing = SpacedArrangement(2.0f)
                val dotsPadding = PaddingKt.padding(root, 0.0f, 0.0f, 6.0f, 0.0f, 11)
                val dotsPolicy = ColumnPolicies.columnPolicy(dotsSpacing, start, composer, 6)
                val dotsHash = composer.compoundKeyHash
                val dotsLocals = composer.currentCompositionLocalMap
                val dotsMaterialized = ModifierUtils.materialize(composer, dotsPadding)
                val dotsFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(dotsFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, dotsPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, dotsLocals)
                val dotsHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != dotsHash) {
                    Updaters.applyKeyHash(dotsHash, composer, dotsHash, dotsHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, dotsMaterialized)
                val rowSpacing = SpacedArrangement(2.0f)
                val bottom = Alignments.bottom
                val firstRowPolicy = RowPolicies.rowPolicy(rowSpacing, bottom, composer, 6)
                val firstRowHash = composer.compoundKeyHash
                val firstRowLocals = composer.currentCompositionLocalMap
                val firstRowMaterialized = ModifierUtils.materialize(composer, root)
                val firstRowFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(firstRowFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, firstRowPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, firstRowLocals)
                val firstRowHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != firstRowHash) {
                    Updaters.applyKeyHash(firstRowHash, composer, firstRowHash, firstRowHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, firstRowMaterialized)
                BoxPolicies.box(
                    BackgroundKt.background(SizeKt.size(root, 3.0f), accentColor, Shapes.circle()),
                    composer,
                    0,
                )
                BoxPolicies.box(
                    BackgroundKt.background(SizeKt.size(root, 3.0f), accentColor, Shapes.circle()),
                    composer,
                    0,
                )
                composer.endNode()
                val secondRowPolicy = RowPolicies.rowPolicy(SpacedArrangement(2.0f), bottom, composer, 6)
                val secondRowHash = composer.compoundKeyHash
                val secondRowLocals = composer.currentCompositionLocalMap
                val secondRowMaterialized = ModifierUtils.materialize(composer, root)
                val secondRowFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(secondRowFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, secondRowPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, secondRowLocals)
                val secondRowHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != secondRowHash) {
                    Updaters.applyKeyHash(secondRowHash, composer, secondRowHash, secondRowHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, secondRowMaterialized)
                BoxPolicies.box(
                    BackgroundKt.background(SizeKt.size(root, 3.0f), accentColor, Shapes.circle()),
                    composer,
                    0,
                )
                BoxPolicies.box(
                    BackgroundKt.background(SizeKt.size(root, 3.0f), accentColor, Shapes.circle()),
                    composer,
                    0,
                )
                composer.endNode()
                composer.endNode()
                var cachedName = composer.rememberedValue()
                if (cachedName === empty) {
                    // The name is read once, when the slot is empty. RefreshTask variant 13,
                    // rebuilt when the context changes, updates it afterwards.
                    cachedName = StateFactory.mutableStateOf(LabelSource.read(context))
                    composer.updateRememberedValue(cachedName)
                }
                val gameName: ValueState = cachedName as MutableValue
                val nameContextChanged = composer.changedInstance(context)
                var cachedNameTask = composer.rememberedValue()
                if (nameContextChanged || cachedNameTask === empty) {
                    cachedNameTask = RefreshTask(context, gameName, null, 13)
                    composer.updateRememberedValue(cachedNameTask)
                }
                Effects.launchedEffect(composer, cachedNameTask as Action2, Unit)
                // A blank or whitespace-only name falls back to the fixed title. Otherwise the
                // name is upper-cased with Locale.ROOT, so the result does not depend on the
                // device language.
                val title: String =
                    if (!(gameName.getValue() as String).isBlank()) {
                        (gameName.getValue() as String).uppercase(Locale.ROOT)
                    } else {
                        "GAME SPACE"
                    }
                val labelWeight = Weight.semiBold
                Texts.text(
                    title, null, accentColor, TextUnits.sp(11), labelWeight, null, TextUnits.sp(1), null, 0L, 0,
                    false, 0, 0, null, composer, 12782592, 0, 130898,
                )
                composer.endNode()
                val timerRowPolicy = RowPolicies.rowPolicy(startArrangement, centerV, composer, 48)
                val timerRowHash = composer.compoundKeyHash
                val timerRowLocals = composer.currentCompositionLocalMap
                val timerRowMaterialized = ModifierUtils.materialize(composer, root)
                val timerRowFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(timerRowFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, timerRowPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, timerRowLocals)
                val timerRowHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != timerRowHash) {
                    Updaters.applyKeyHash(timerRowHash, composer, timerRowHash, timerRowHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, timerRowMaterialized)
                val tapChanged = composer.changedInstance(coroutineScope) or composer.changedInstance(settings)
                var cachedTap = composer.rememberedValue()
                if (tapChanged || cachedTap === empty) {
                    // The timer box reacts to touches through HeaderTouch, which gets the shared
                    // scope, the settings and the settings flag. It is rebuilt when the scope or
                    // settings instance changes.
                    cachedTap = HeaderTouch(coroutineScope, settings, settingsVisible, null, 4)
                    composer.updateRememberedValue(cachedTap)
                }
                val timerBox = PaddingKt.padding(InputUtil.pointerInput(root, Unit, cachedTap as Action2), 4.0f, 2.0f)
                val timerPolicy = BoxPolicies.boxPolicy(topCenter, false)
                val timerHash = composer.compoundKeyHash
                val timerLocals = composer.currentCompositionLocalMap
                val timerMaterialized = ModifierUtils.materialize(composer, timerBox)
                val timerFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(timerFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, timerPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, timerLocals)
                val timerHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != timerHash) {
                    Updaters.applyKeyHash(timerHash, composer, timerHash, timerHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, timerMaterialized)
                val timerColorValue: Long = (timerColor.getValue() as ColorValue).packed
                val timerWeight = timerFontWeight()
                Texts.text(
                    timeText, null, timerColorValue, TextUnits.sp(18), timerWeight, FontFamilies.MONOSPACE, 0L, null,
                    0L, 0, false, 0, 0, null, composer, 199680, 0, 130962,
                )
                composer.endNode()
                SpacerUtil.spacer(composer, SizeKt.width(6.0f))
                val endBits = dirty and 0xe000
                // Rebuilt when pauseMode or onEndSession (slot 4 of dirty, 16384) changed, since
                // CloseAction holds both together with the expanded flag.
                val closeChanged = pauseBits == 8388608 || endBits == 16384
                var cachedClose = composer.rememberedValue()
                if (closeChanged || cachedClose === empty) {
                    cachedClose = CloseAction(pauseMode, onEndSession, expanded)
                    composer.updateRememberedValue(cachedClose)
                }
                WidgetKit.iconButton(
                    cachedClose as Action0,
                    SizeKt.size(root, 24.0f),
                    false,
                    null,
                    closeContent,
                    composer,
                    196656,
                    28,
                )
                composer.endNode()
                composer.endNode()
                SpacerUtil.spacer(composer, SizeKt.height(root, 8.0f))
                val scrollPosition: ScrollPosition = ScrollUtil.rememberScroll(composer)
                val centerH = Alignments.centerHorizontally
                val contentSpacing = SpacedArrangement(8.0f)
                // The content column takes the remaining height by weight and scrolls vertically,
                // so a panel capped at maxPanelHeight still reaches every control.
                val scrollable = ScrollUtil.verticalScroll(
                    SizeKt.fillMaxWidth(root).then(LayoutWeightElement(1.0f, false)),
                    scrollPosition,
                )
                val contentPolicy = ColumnPolicies.columnPolicy(contentSpacing, centerH, composer, 54)
                val contentHash = composer.compoundKeyHash
                val contentLocals = composer.currentCompositionLocalMap
                val contentMaterialized = ModifierUtils.materialize(composer, scrollable)
                val contentFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(contentFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, contentPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, contentLocals)
                val contentHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != contentHash) {
                    Updaters.applyKeyHash(contentHash, composer, contentHash, contentHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, contentMaterialized)
                batteryIndicator(level, connectionState.getValue() as Pair<*, *>, accentColor, composer, 0)
                val brightness = readFloat(brightnessState)
                // Rebuilt when onBrightnessChange (slot 8 of dirtyB, 67108864) changed or when a
                // different DeviceSettings is remembered.
                val brightnessChanged = ((dirtyB and 0xe000000) == 67108864) or composer.changedInstance(settings)
                var cachedBrightnessChange = composer.rememberedValue()
                if (brightnessChanged || cachedBrightnessChange === empty) {
                    cachedBrightnessChange = BrightnessChange(onBrightnessChange, settings, brightnessState, 0)
                    composer.updateRememberedValue(cachedBrightnessChange)
                }
                brightnessSlider(brightness, cachedBrightnessChange as Action1, composer, 48)
                val volume = readInt(volumeState)
                val volumeChanged = composer.changedInstance(settings)
                var cachedVolumeChange = composer.rememberedValue()
                if (volumeChanged || cachedVolumeChange === empty) {
                    cachedVolumeChange = VolumeChange(1, settings, volumeState)
                    composer.updateRememberedValue(cachedVolumeChange)
                }
                volumeSlider(volume, maxVolume, accentColor, cachedVolumeChange as Action1, composer, 48)
                val connection = connectionState.getValue() as Pair<*, *>
                val switchChanged = composer.changedInstance(settings) or composer.changedInstance(context)
                var cachedSwitch = composer.rememberedValue()
                if (switchChanged || cachedSwitch === empty) {
                    cachedSwitch = ConnectionSwitch(settings, context, connectionState, 0)
                    composer.updateRememberedValue(cachedSwitch)
                }
                connectionToggle(connection, cachedSwitch as Action0, composer, 0)
                val settingsButton = PaddingKt.padding(
                    SizeKt.height(SizeKt.fillMaxWidth(root), 36.0f),
                    0.0f,
                    4.0f,
                    1,
                )
                val settingsColors = ButtonStyle.colors(ColorValue.fromArgb(4280166715L), ColorValue.white, 0L, 0L, composer, 12)
                val settingsShape = Shapes.rounded(8.0f)
                val noPadding = PaddingBox(0.0f, 0.0f, 0.0f, 0.0f)
                val settingsContextChanged = composer.changedInstance(context)
                var cachedSettingsAction = composer.rememberedValue()
                if (settingsContextChanged || cachedSettingsAction === empty) {
                    cachedSettingsAction = SettingsAction(context, expanded, 0)
                    composer.updateRememberedValue(cachedSettingsAction)
                }
                WidgetKit.button(
                    cachedSettingsAction as Action0, settingsButton, false, settingsShape, settingsColors, null, null,
                    noPadding, settingsContent, composer, 817889328, 356,
                )
                // In pause mode, a positive credit count shows an end button running EndAction,
                // labeled from pauseSeconds and pauseCredits. Zero credits shows a button with an
                // empty action and a paused label. Both pass false as the third button argument,
                // and both use a 40-unit height.
                if (pauseMode) {
                    composer.startReplaceGroup(283854521)
                    if (pauseCredits > 0) {
                        composer.startReplaceGroup(283873400)
                        val endButton = SizeKt.height(SizeKt.fillMaxWidth(root), 40.0f)
                        val endColors = ButtonStyle.colors(ColorValue.fromArgb(4289917627L), ColorValue.fromArgb(4278210590L), 0L, 0L, composer, 12)
                        val endShape = Shapes.rounded(10.0f)
                        val endChanged = endBits == 16384
                        var cachedEnd = composer.rememberedValue()
                        if (endChanged || cachedEnd === empty) {
                            cachedEnd = EndAction(onEndSession, expanded, 0)
                            composer.updateRememberedValue(cachedEnd)
                        }
                        WidgetKit.button(
                            cachedEnd as Action0, endButton, false, endShape, endColors, null, null, null,
                            rememberComposableLambda(2058957266, TimerLabel(pauseSeconds, pauseCredits, 2), composer),
                            composer, 805306416, 484,
                        )
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(284612068)
                        val idleButton = SizeKt.height(SizeKt.fillMaxWidth(root), 40.0f)
                        val idleColors = ButtonStyle.colors(buttonColor, ColorValue.white, buttonColor, ColorValue.white, composer, 0)
                        val idleShape = Shapes.rounded(10.0f)
                        var cachedIdle = composer.rememberedValue()
                        if (cachedIdle === empty) {
                            cachedIdle = NoOpAction(0)
                            composer.updateRememberedValue(cachedIdle)
                        }
                        WidgetKit.button(
                            cachedIdle as Action0, idleButton, false, idleShape, idleColors, null, null, null,
                            rememberComposableLambda(925010523, PausedLabel(pauseSeconds, 1), composer),
                            composer, 805306806, 480,
                        )
                        composer.endReplaceGroup()
                    }
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(285543370)
                    // Busy takes precedence over ready. Busy: a fixed color with white text and
                    // the busy label. Ready and idle: accent background with black text and the
                    // add-time label. Neither: the 0.8-alpha surface with the offline color and
                    // the offline label.
                    if (coinSlotBusy) {
                        buttonColor = ColorValue.fromArgb(4292621637L)
                    } else if (coinSlotReady) {
                        buttonColor = accentColor
                    }
                    val labelColor: Long = if (coinSlotBusy) ColorValue.white else if (coinSlotReady) black else offlineColor
                    val label = if (coinSlotBusy) "COINSLOT BUSY" else if (coinSlotReady) "ADD TIME (DROP COIN)" else "ESP32 OFFLINE"
                    val coinButton = SizeKt.height(SizeKt.fillMaxWidth(root), 40.0f)
                    val coinColors = ButtonStyle.colors(buttonColor, labelColor, buttonColor, buttonColor, composer, 0)
                    val coinShape = Shapes.rounded(10.0f)
                    // The coin button is enabled only when the slot is ready and not busy.
                    // Example: ready true and busy true gives a disabled button with the busy
                    // label.
                    val enabled = coinSlotReady && !coinSlotBusy
                    // Slot 1 of dirty holds onAddTime; only 32 there rebuilds the coin action.
                    val addChanged = (dirty and 0x70) == 32
                    var cachedCoin = composer.rememberedValue()
                    if (addChanged || cachedCoin === empty) {
                        cachedCoin = CoinAction(2, onAddTime)
                        composer.updateRememberedValue(cachedCoin)
                    }
                    WidgetKit.button(
                        cachedCoin as Action0, coinButton, enabled, coinShape, coinColors, null, null, null,
                        rememberComposableLambda(-714324864, CoinLabel(coinSlotBusy, coinSlotReady, label), composer),
                        composer, 805306416, 480,
                    )
                    composer.endReplaceGroup()
                }
                composer.endNode()
                composer.endNode()
                composer.endNode()
                composer.endReplaceGroup()
            } else {
                var alertCritical = true
                composer.startReplaceGroup(-1522768099)
                val hasAlert = status.alertState != BatteryAlertState.NONE
                // Only LOW_BATTERY_UNPLUGGED counts as critical. Any other non-NONE state is a
                // plain alert.
                if (status.alertState != BatteryAlertState.LOW_BATTERY_UNPLUGGED) {
                    alertCritical = false
                }
                // Outline priority: critical alert, then any alert, then highlight, then the
                // accent at alpha 0.75. The outline is 1 unit only when there is neither highlight
                // nor alert; otherwise it is 2.
                val outlineColor: Long =
                    if (alertCritical) {
                        ColorValue.fromArgb(4294910498L)
                    } else if (hasAlert) {
                        ColorValue.fromArgb(4294948864L)
                    } else if (highlight) {
                        ColorValue.fromArgb(4287323382L)
                    } else {
                        ColorValue.withAlpha(0.75f, accentColor)
                    }
                val fillColor: Long =
                    if (highlight) ColorValue.withAlpha(0.95f, ColorValue.fromArgb(4280160309L)) else ColorValue.withAlpha(0.85f, surfaceColor)
                val badge = Borders.border(
                    BackgroundKt.background(
                        SizeKt.wrapContentWidth(SizeKt.height(root, 30.0f)).then(touchModifier),
                        fillColor,
                        Shapes.circle(),
                    ),
                    if (!highlight && !hasAlert) 1.0f else 2.0f,
                    outlineColor,
                    Shapes.circle(),
                )
                val badgeTapChanged = composer.changedInstance(coroutineScope) or composer.changedInstance(settings)
                var cachedBadgeTap = composer.rememberedValue()
                if (badgeTapChanged || cachedBadgeTap === empty) {
                    // BadgeTouch gets the expanded and settings flags along with the shared scope
                    // and settings, so touches on the badge can open the panel or settings. It is
                    // rebuilt on a new scope or settings instance.
                    cachedBadgeTap = BadgeTouch(coroutineScope, settings, expanded, settingsVisible, null, 4)
                    composer.updateRememberedValue(cachedBadgeTap)
                }
                val badgeModifier = PaddingKt.padding(
                    InputUtil.pointerInput(badge, Unit, cachedBadgeTap as Action2),
                    8.0f,
                    0.0f,
                    2,
                )
                val badgePolicy = BoxPolicies.boxPolicy(Alignments.center, false)
                val badgeHash = composer.compoundKeyHash
                val badgeLocals = composer.currentCompositionLocalMap
                val badgeMaterialized = ModifierUtils.materialize(composer, badgeModifier)
                val badgeFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(badgeFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, badgePolicy)
                Updaters.set(composer, NodeOps.setLocalMap, badgeLocals)
                val badgeHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != badgeHash) {
                    Updaters.applyKeyHash(badgeHash, composer, badgeHash, badgeHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, badgeMaterialized)
                val centerV = Alignments.centerVertically
                val badgeRowPolicy = RowPolicies.rowPolicy(SpacedArrangement(5.0f), centerV, composer, 54)
                val badgeRowHash = composer.compoundKeyHash
                val badgeRowLocals = composer.currentCompositionLocalMap
                val badgeRowMaterialized = ModifierUtils.materialize(composer, root)
                val badgeRowFactory = NodeOps.nodeFactory
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(badgeRowFactory)
                } else {
                    composer.useNode()
                }
                Updaters.set(composer, NodeOps.setMeasurePolicy, badgeRowPolicy)
                Updaters.set(composer, NodeOps.setLocalMap, badgeRowLocals)
                val badgeRowHashSetter = NodeOps.setKeyHash
                if (composer.inserting || composer.rememberedValue() != badgeRowHash) {
                    Updaters.applyKeyHash(badgeRowHash, composer, badgeRowHash, badgeRowHashSetter)
                }
                Updaters.set(composer, NodeOps.setModifier, badgeRowMaterialized)
                // Badge content before the timer: with highlight, a small label surface showing
                // badgeValue. Otherwise, with an alert, a 13-unit icon, the critical one in its
                // own color. Otherwise a 6-unit dot in the accent color when the coin slot is
                // ready and in a fixed color when it is not.
                if (highlight) {
                    composer.startReplaceGroup(1063862422)
                    val labelShape = Shapes.rounded(4.0f)
                    val labelColor = ColorValue.fromArgb(4287323382L)
                    Surfaces.surface(
                        PaddingKt.padding(root, 0.0f, 0.0f, 2.0f, 0.0f, 11),
                        labelShape,
                        labelColor,
                        0L,
                        0.0f,
                        null,
                        rememberComposableLambda(-303783973, BadgeLabel(badgeValue), composer),
                        composer,
                        12583302,
                        120,
                    )
                    composer.endReplaceGroup()
                } else if (hasAlert) {
                    composer.startReplaceGroup(1064553102)
                    val alertIcon: ImageVector = if (alertCritical) IconCache.alert else IconCache.warning
                    val iconColor: Long = if (alertCritical) ColorValue.fromArgb(4294914867L) else ColorValue.fromArgb(4294948864L)
                    IconView.icon(alertIcon, "Battery Alert", SizeKt.size(root, 13.0f), iconColor, composer, 432, 0)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(1064919615)
                    BoxPolicies.box(
                        BackgroundKt.background(
                            SizeKt.size(root, 6.0f),
                            if (coinSlotReady) accentColor else ColorValue.fromArgb(4294922834L),
                            Shapes.circle(),
                        ),
                        composer,
                        0,
                    )
                    composer.endReplaceGroup()
                }
                val timerColorValue: Long = (timerColor.getValue() as ColorValue).packed
                val timerWeight = timerFontWeight()
                Texts.text(
                    timeText, null, timerColorValue, TextUnits.sp(12), timerWeight, FontFamilies.MONOSPACE, 0L, null,
                    0L, 0, false, 0, 0, null, composer, 199680, 0, 130962,
                )
                composer.endNode()
                composer.endNode()
                composer.endReplaceGroup()
            }
        } else {
            composer.startReplaceGroup(-1538711957)
            // The dialog scrim at alpha 0.75 takes taps with an empty handler, so touches never
            // reach the layouts beneath. When both flags are set, settings is shown first.
            val scrim = BackgroundKt.background(SizeKt.fillMaxSize(), ColorValue.withAlpha(0.75f, black))
            var cachedScrimClick = composer.rememberedValue()
            if (cachedScrimClick === empty) {
                cachedScrimClick = NoOpAction(0)
                composer.updateRememberedValue(cachedScrimClick)
            }
            val scrimClick = ClickableKt.clickable(scrim, false, null, cachedScrimClick as Action0, 6)
            val scrimPolicy = BoxPolicies.boxPolicy(Alignments.center, false)
            val scrimHash = composer.compoundKeyHash
            val scrimLocals = composer.currentCompositionLocalMap
            val scrimMaterialized = ModifierUtils.materialize(composer, scrimClick)
            val scrimFactory = NodeOps.nodeFactory
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(scrimFactory)
            } else {
                composer.useNode()
            }
            Updaters.set(composer, NodeOps.setMeasurePolicy, scrimPolicy)
            Updaters.set(composer, NodeOps.setLocalMap, scrimLocals)
            val scrimHashSetter = NodeOps.setKeyHash
            if (composer.inserting || composer.rememberedValue() != scrimHash) {
                Updaters.applyKeyHash(scrimHash, composer, scrimHash, scrimHashSetter)
            }
            Updaters.set(composer, NodeOps.setModifier, scrimMaterialized)
            if (settingsVisible.getValue() as Boolean) {
                composer.startReplaceGroup(-1243523942)
                // Settings card: 90% of the width capped at 420, with 16 padding and 18 corners.
                // It passes the accent color twice plus black to SettingsBody along with both
                // visibility flags.
                WidgetKit.card(
                    PaddingKt.padding(
                        SizeKt.widthIn(SizeKt.fillMaxWidth(root, 0.9f), 420.0f),
                        16.0f,
                    ),
                    Shapes.rounded(18.0f),
                    CardStyle.colors(ColorValue.fromArgb(4279179050L), composer, 6),
                    null,
                    null,
                    rememberComposableLambda(
                        -942395067,
                        SettingsBody(context, accentColor, accentColor, black, settingsVisible, infoVisible),
                        composer,
                    ),
                    composer,
                    196614,
                    24,
                )
                composer.endReplaceGroup()
            } else {
                if (infoVisible.getValue() as Boolean) {
                    composer.startReplaceGroup(-1242466098)
                    // The info card fills 95% of the width and 92% of the height. When neither
                    // flag is set, the empty replace group keeps the group structure the same.
                    WidgetKit.card(
                        PaddingKt.padding(
                            SizeKt.fillMaxHeight(SizeKt.fillMaxWidth(root, 0.95f), 0.92f),
                            12.0f,
                        ),
                        Shapes.rounded(18.0f),
                        CardStyle.colors(ColorValue.fromArgb(4279179050L), composer, 6),
                        null,
                        null,
                        rememberComposableLambda(187658414, InfoBody(context, infoVisible), composer),
                        composer,
                        196614,
                        24,
                    )
                } else {
                    composer.startReplaceGroup(-1249556790)
                }
                composer.endReplaceGroup()
            }
            composer.endNode()
            composer.endReplaceGroup()
        }
    }
    val restartScope: RestartScope? = composer.endRestartGroup()
    if (restartScope != null) {
        // The restart scope keeps all nineteen arguments and the caller's changed bits, so the
        // overlay can be recomposed on its own.
        restartScope.updateScope(
            OverlayRestart(
                remainingSeconds, onAddTime, pauseCredits, pauseSeconds, onEndSession, coinSlotReady, coinSlotBusy,
                pauseMode, themeIndex, status, highlight, badgeValue, badgeTotal, locked, onUnlock, onSettingsShown,
                onInfoShown, onBrightnessChange, onTouch, changed,
            ),
        )
    }
}

/**
 * Casts the state value to Boolean; a non-Boolean value throws ClassCastException.
 */
fun readFlag(state: MutableValue): Boolean {
    return state.getValue() as Boolean
}

fun writeFlag(state: MutableValue, value: Boolean) {
    state.setValue(value)
}

fun readInt(state: IntValue): Int {
    return state.intValue()
}

fun readFloat(state: FloatValue): Float {
    return state.floatValue()
}

/**
 * Draws painter in a layout node with no children. The given modifier is followed by semantics,
 * clipped to bounds, then painted. A non-null description adds a semantics modifier through
 * DescriptionSetter, rebuilt only when the description bits (32) show a change. A null description
 * adds nothing and opens an empty replace group so the group structure matches.
 */
fun PainterImage(painter: ImagePainter, description: String?, modifier: UiModifier, composer: UiComposer, changed: Int) {
    val center = Alignments.center
    composer.startRestartGroup(1142754848)
    val dirty = (if (composer.changedInstance(painter)) 4 else 2) or changed or
        (if (composer.changed(description)) 32 else 16) or
        (if (composer.changed(modifier)) 256 else 128)
    // Alignment, fit scale, alpha 1 and a null filter are compared like parameters even though
    // they never vary. After the first composition their slots read as unchanged, so skipping
    // depends on painter, description and modifier.
    val dirtyAll = (if (composer.changed(center)) 2048 else 1024) or dirty or
        (if (composer.changed(Scales.FIT)) 16384 else 8192) or
        (if (composer.changedFloat(1.0f)) 131072 else 65536) or
        (if (composer.changed(null)) 1048576 else 524288)
    if ((0x92493 and dirtyAll) == 599186 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        var semantics: UiModifier = EmptyModifier
        if (description != null) {
            composer.startReplaceGroup(1040258775)
            val descriptionChanged = (dirtyAll and 0x70) == 32
            var cached = composer.rememberedValue()
            if (descriptionChanged || cached === UiComposer.Empty) {
                cached = DescriptionSetter(description, 2)
                composer.updateRememberedValue(cached)
            }
            semantics = SemanticsUtil.semantics(semantics, false, cached as Action1)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(1040398089)
            composer.endReplaceGroup()
        }
        val painted = PainterModifierKt.paint(ModifierUtils.clipToBounds(modifier.then(semantics)), painter, null, 2)
        val policy = EmptyPolicy
        val keyHash = composer.compoundKeyHash
        val materialized = ModifierUtils.materialize(composer, painted)
        val locals = composer.currentCompositionLocalMap
        val factory = NodeOps.nodeFactory
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        // Here the modifier is set before the key hash, the reverse of the other nodes in this
        // file.
        Updaters.set(composer, NodeOps.setMeasurePolicy, policy)
        Updaters.set(composer, NodeOps.setLocalMap, locals)
        Updaters.set(composer, NodeOps.setModifier, materialized)
        val keyHashSetter = NodeOps.setKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            Updaters.applyKeyHash(keyHash, composer, keyHash, keyHashSetter)
        }
        composer.endNode()
    }
    val scope: RestartScope? = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ImageRestart(painter, description, modifier, changed, 4)
    }
}

/**
 * Remembers a BitmapDrawer per bitmap, sized from the bitmap's pixel width and height, and draws
 * it with PainterImage. The handle must be an AndroidBitmapHandle, or the cast throws
 * ClassCastException. Passing 0 as changed makes PainterImage compare each argument itself.
 */
fun ImageFromBitmap(bitmap: BitmapHandle, description: String?, modifier: UiModifier, composer: UiComposer) {
    val changed = composer.changed(bitmap)
    var cached = composer.rememberedValue()
    if (changed || cached === UiComposer.Empty) {
        val size: Long = ModifierUtils.packSize(
            (bitmap as AndroidBitmapHandle).bitmap.width,
            bitmap.bitmap.height,
        )
        val drawer = BitmapDrawer(bitmap, size)
        composer.updateRememberedValue(drawer)
        cached = drawer
    }
    PainterImage(cached as BitmapDrawer, description, modifier, composer, 0)
}

fun newPath(): PathWrapper {
    return PathWrapper(Path())
}

/**
 * Full-width menu button at least 52 tall with 10 corners and 12 by 10 padding. Its content,
 * MenuButtonBody, shows the icon, title and subtitle in contentColor. A 1-unit border is drawn
 * only when a border color remains after defaults.
 */
fun MenuButton(
    icon: ImageVector,
    iconColor: Long,
    title: String,
    subtitle: String,
    containerColor: Long,
    contentColor: Long,
    borderColor: ColorValue?,
    onClick: Action0,
    composer: UiComposer,
    changed: Int,
    defaults: Int,
) {
    composer.startRestartGroup(1795967984)
    var dirty = changed or (if (composer.changed(icon)) 4 else 2)
    // Defaults bit 0x40 means borderColor was omitted. Its slot 6 is then marked with both bits
    // (0x180000), and inside the body the border becomes null whatever value was passed.
    val borderDefault = defaults and 0x40
    var border: ColorValue?
    if (borderDefault != 0) {
        dirty = dirty or 0x180000
        border = borderColor
    } else if ((changed and 0x180000) == 0) {
        border = borderColor
        dirty = dirty or (if (composer.changed(borderColor)) 1048576 else 524288)
    } else {
        border = borderColor
    }
    val dirtyAll = if ((changed and 0xc00000) == 0) dirty or (if (composer.changedInstance(onClick)) 8388608 else 4194304) else dirty
    if ((0x492493 and dirtyAll) == 4793490 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        if (borderDefault != 0) {
            border = null
        }
        val modifier = SizeKt.heightIn(
            SizeKt.fillMaxWidth(EmptyModifier, 1.0f),
            52.0f,
            0.0f,
            2,
        )
        val colors = ButtonStyle.colors(containerColor, contentColor, 0L, 0L, composer, 12)
        val stroke: StrokeStyle? = if (border != null) StrokeStyle(1.0f, border.packed) else null
        WidgetKit.button(
            onClick,
            modifier,
            false,
            Shapes.rounded(10.0f),
            colors,
            null,
            stroke,
            PaddingBox(12.0f, 10.0f, 12.0f, 10.0f),
            rememberComposableLambda(1299381760, MenuButtonBody(contentColor, icon, iconColor, title, subtitle), composer),
            composer,
            ((dirtyAll shr 21) and 0xe) or 0x30c00030,
            292,
        )
    }
    val scope: RestartScope? = composer.endRestartGroup()
    if (scope != null) {
        scope.block = MenuButtonRestart(icon, iconColor, title, subtitle, containerColor, contentColor, border, onClick, changed, defaults)
    }
}

/**
 * Binary search for the interval containing target: the index whose start is at most target and
 * whose next start is above it. Example with starts 0, 5, 10, 20 and target 12: mid 1 moves low to
 * 2, where 12 is not below 10. Mid 2 moves low to 3, and 12 is below 20, so the method returns 2.
 * An exact start match returns its own index.
 */
fun findIntervalIndex(target: Int, intervals: IntervalList): Int {
    var high: Int = intervals.size - 1
    var low = 0
    while (low < high) {
        val mid = (high - low) / 2 + low
        val items = intervals.items
        val start: Int = items[mid].start
        if (start == target) {
            return mid
        }
        if (start >= target) {
            high = mid - 1
            continue
        }
        low = mid + 1
        // Reading items[low] right after raising low settles the answer early when target lies
        // before the next start.
        if (target < items[low].start) {
            return mid
        }
    }
    // When the loop ends, low is the answer. This covers the last interval (target 25 with the
    // starts above gives 3), an empty list (0) and a target before the first start (0).
    return low
}

/**
 * Alpha 1 returns the modifier unchanged, with no graphics layer added. Any other value wraps it
 * in a layer with that alpha and the remaining arguments as shown.
 */
fun applyAlpha(modifier: UiModifier, alpha: Float): UiModifier {
    if (alpha == 1.0f) {
        return modifier
    }
    return GraphicsLayerModifierKt.graphicsLayer(modifier, 0.0f, 0.0f, alpha, 0.0f, 0.0f, null, true, 126971)
}

fun asMutableCollection(set: LinkedHashSet<*>): MutableCollection<*> {
    // A value carrying KMappedMarker without the mutable marker is rejected even though the JVM
    // cast would succeed.
    if (set is KMappedMarker && set !is KMutableCollection) {
        throwCastException("kotlin.collections.MutableCollection", set)
        // throwCastException always throws, so this line is never reached.
        throw NullPointerException()
    }
    return set
}

/**
 * Casts value to a mutable list, with null passing through as null. A Kotlin read-only collection
 * view is rejected through throwCastException. Any other non-list throws ClassCastException with
 * its stack trace trimmed to this file's class before rethrowing.
 */
@Suppress("UNCHECKED_CAST")
fun asMutableList(value: Any?): MutableList<Any?>? {
    if (value is KMappedMarker && value !is KMutableList) {
        throwCastException("kotlin.collections.MutableList", value)
        throw NullPointerException()
    }
    try {
        return value as MutableList<Any?>?
    } catch (e: ClassCastException) {
        KotlinIntrinsics.sanitizeStackTrace(e, "unnamed.KioskUiKt")
        throw e
    }
}

/**
 * Map counterpart of asMutableList: null passes, read-only Kotlin map views are rejected, and
 * other non-map values throw a trimmed ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
fun asMutableMap(value: Any?): MutableMap<Any?, Any?>? {
    if (value is KMappedMarker && value !is KMutableMap) {
        throwCastException("kotlin.collections.MutableMap", value)
        throw NullPointerException()
    }
    try {
        return value as MutableMap<Any?, Any?>?
    } catch (e: ClassCastException) {
        KotlinIntrinsics.sanitizeStackTrace(e, "unnamed.KioskUiKt")
        throw e
    }
}

/**
 * Looks up the closeable stored under the fixed saved-state tag, reading the bag's map while
 * holding bag.lock. A holder without a bag yields null. A stored value of another type fails the
 * cast with ClassCastException.
 */
fun readSavedStateController(holder: SavedStateHandlesHolder, registry: StateRegistry, lifecycle: LifecycleRef) {
    val bag: CloseableBag? = holder.closeables
    val closeable: AutoCloseable? =
        if (bag != null) {
            synchronized(bag.lock) {
                bag.map.get("androidx.lifecycle.savedstate.vm.tag")
            }
        } else {
            null
        }
    val controller = closeable as SavedStateController?
}

/**
 * Takes the next due timeout node, or null if the caller should check again. Object.wait requires
 * the caller to hold the TimeoutNode class monitor; otherwise it throws
 * IllegalMonitorStateException. An empty queue waits up to 60 seconds. If still empty after at
 * least IDLE_NANOS, the head itself is returned as an idle marker.
 */
@Throws(InterruptedException::class)
fun awaitTimeout(): TimeoutNode? {
    val head: TimeoutNode = TimeoutNode.head
    val next: TimeoutNode? = head.next
    if (next == null) {
        val startNanos = System.nanoTime()
        (TimeoutNode::class.java as Object).wait(60000L)
        val current: TimeoutNode = TimeoutNode.head
        if (current.next == null && System.nanoTime() - startNanos >= TimeoutNode.IDLE_NANOS) {
            return TimeoutNode.head
        }
        return null
    }
    val nowNanos = System.nanoTime()
    // A node due in the future causes a wait for the remaining time, split into millis and extra
    // nanos, and then returns null. Example: 2,500,000 ns waits 2 ms plus 500,000 ns.
    val waitNanos = next.timeoutAt - nowNanos
    if (waitNanos > 0L) {
        val lockClass = TimeoutNode::class.java
        val waitMillis = waitNanos / 1000000L
        (lockClass as Object).wait(waitMillis, (waitNanos - 1000000L * waitMillis).toInt())
        return null
    }
    // The first node is due, so it is unlinked from the head and its next pointer cleared before
    // it is returned.
    val current: TimeoutNode = TimeoutNode.head
    current.next = next.next
    next.next = null
    return next
}

/**
 * Null always passes. A non-null value that is not a function of the given arity throws a
 * ClassCastException naming the target function type, such as kotlin.jvm.functions.Function2.
 */
inline fun checkFunctionArity(arity: Int, value: Any?) {
    if (value != null && !isFunctionOfArity(arity, value)) {
        throwCastException("kotlin.jvm.functions.Function$arity", value)
        throw NullPointerException()
    }
}

/**
 * Places value in a three-bit slot: slot modulo 10, times 3, plus 1 gives the shift. Example:
 * value 2 in slot 3 shifts by 10 to give 2048. Slot 10 wraps back to a shift of 1.
 */
fun shiftForSlot(value: Int, slot: Int): Int {
    return value shl (slot % 10 * 3 + 1)
}

/**
 * Builds text layout constraints. Max width is unbounded when soft wrap is off and overflow is not
 * 2, or when the incoming width is unbounded; otherwise it is the incoming max width. When min and
 * max width differ, the rounded intrinsic width clamped to that range is used instead. Example:
 * min 0, max 500 and intrinsic 320.4 give width 320.
 */
fun textConstraints(constraints: Long, softWrap: Boolean, overflow: Int, maxIntrinsicWidth: Float): Long {
    val unbounded = Int.MAX_VALUE
    var maxWidth: Int =
        if (!softWrap && overflow != 2 || !ConstraintUtil.hasBoundedWidth(constraints)) {
            Int.MAX_VALUE
        } else {
            ConstraintUtil.maxWidth(constraints)
        }
    if (ConstraintUtil.minWidth(constraints) != maxWidth) {
        maxWidth = maxIntrinsicWidth.roundToInt().coerceIn(ConstraintUtil.minWidth(constraints), maxWidth)
    }
    val maxHeight: Int = ConstraintUtil.maxHeight(constraints)
    val minWidth = Math.min(0, 262142)
    val width: Int =
        if (maxWidth == Int.MAX_VALUE) {
            Int.MAX_VALUE
        } else {
            // Bounded widths are capped at 262142, and an unbounded width stays unbounded.
            Math.min(maxWidth, 262142)
        }
    // The height limit comes from the chosen width. An unbounded width uses the minimum width,
    // which is always 0. The limit is then capped by the incoming max height when that is bounded.
    val heightLimit: Int = ConstraintUtil.maxForWidth(if (width == Int.MAX_VALUE) minWidth else width)
    val height = if (maxHeight != Int.MAX_VALUE) Math.min(heightLimit, maxHeight) else unbounded
    return ConstraintUtil.createConstraints(minWidth, width, Math.min(heightLimit, 0), height)
}

fun timerFontWeight(): Weight {
    return Weight.bold
}

/**
 * Builds the filled close icon on a 24-unit grid: one closed path of twelve points outlining two
 * crossing bars that meet around (12, 12), filled with solid black, then stored in closeIconCache.
 */
fun closeIcon(): ImageVector {
    // closeIconCache caches the icon after the first build. It is unsynchronized, so concurrent
    // first calls may each build one and the last write wins.
    val cached: ImageVector? = closeIconCache
    if (cached != null) {
        return cached
    }
    val builder = VectorBuilder("Filled.Close", false)
    val fill = SolidFill(ColorValue.black)
    val path = PathBuilder(1)
    path.moveTo(19.0f, 6.41f)
    path.lineTo(17.59f, 5.0f)
    path.lineTo(12.0f, 10.59f)
    path.lineTo(6.41f, 5.0f)
    path.lineTo(5.0f, 6.41f)
    path.lineTo(10.59f, 12.0f)
    path.lineTo(5.0f, 17.59f)
    path.lineTo(6.41f, 19.0f)
    path.lineTo(12.0f, 13.41f)
    path.lineTo(17.59f, 19.0f)
    path.lineTo(19.0f, 17.59f)
    path.lineTo(13.41f, 12.0f)
    path.close()
    VectorBuilder.addPath(builder, path.nodes, 0, fill)
    val icon: ImageVector = builder.build()
    closeIconCache = icon
    return icon
}

/**
 * Chooses the context for database work without suspending; the continuation is read only for its
 * current context. In compatibility mode, a transaction element already in that context gives the
 * query context plus that transaction's dispatcher. Otherwise it is the transaction context when
 * inTransaction is true and the query context when it is not. Outside compatibility mode, the
 * database scope's context is always used.
 */
fun transactionContext(db: RoomDb, inTransaction: Boolean, continuation: Continuation<Any?>): CoroutineContext? {
    if (db.`inCompatibilityMode$room_runtime_release`()) {
        val element = continuation.context.get(TransactionElement.KEY)
        if (element != null) {
            val dispatcher: ContinuationInterceptor = element.dispatcher
            // Adding the transaction's dispatcher keeps nested work on the thread or dispatcher of
            // the transaction already running.
            val context: CoroutineContext? = db.getQueryContext().plus(dispatcher)
            if (context != null) {
                return context
            }
        }
        if (inTransaction) {
            return db.`getTransactionContext$room_runtime_release`()
        }
        return db.getQueryContext()
    }
    return db.getCoroutineScope().coroutineContext
}
