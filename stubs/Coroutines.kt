// Stand-in for kotlinx-coroutines' internal pieces (scoped, dispatched, undispatched and blocking coroutines, event loop, thread context) built on its public API.
@file:OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class, DelicateCoroutinesApi::class)
@file:Suppress("UNCHECKED_CAST")

package unnamed

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.handleCoroutineException


interface IncompleteState

// A job's state as its callers see it: the stand-in keeps no boxed states.
fun unboxState(state: Any?): Any? = state

class FailureBox(@JvmField val cause: Throwable)

class DispatchException(@JvmField val wrapped: Throwable) : RuntimeException(wrapped)

/** Base of the coroutines below: records the final state where JobFields.STATE reads it. */
abstract class CoroutineBase(context: CoroutineContext, initParentJob: Boolean, active: Boolean) :
    AbstractCoroutine<Any?>(context, initParentJob, active) {
    @Volatile @JvmField var jobState: Any? = Pending

    /**
     * jobState is written only by these two callbacks, so JobFields.STATE reads Pending for a job
     * that is still running or cancelling. kotlinx-coroutines' own job state instead moves through
     * each intermediate state.
     */
    override fun onCompleted(value: Any?) { jobState = value }

    override fun onCancelled(cause: Throwable, handled: Boolean) { jobState = FailureBox(cause) }

    fun outcome(): Result<Any?> = (jobState as? FailureBox)?.let { Result.failure(it.cause) } ?: Result.success(jobState)

    fun start(start: CoroutineStart, receiver: Any?, block: Action2) = start(start, receiver, block as suspend Any?.() -> Any?)

    private object Pending : IncompleteState
}

object JobFields {
    @JvmField val STATE: AtomicReferenceFieldUpdater<CoroutineBase, Any?> =
        AtomicReferenceFieldUpdater.newUpdater(CoroutineBase::class.java, Any::class.java, "jobState")
}

open class StandaloneJob(context: CoroutineContext, active: Boolean) : CoroutineBase(context, true, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}

class LazyJob(context: CoroutineContext, block: Action2) : StandaloneJob(context, false) {
    private val continuation = (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(this, this)

    override fun onStart() = Continuations.resumeCancellable(Continuations.intercepted(continuation), Unit)
}

class BlockingCoroutine(context: CoroutineContext, private val blockedThread: Thread, @JvmField val eventLoop: EventLoopBase?) :
    CoroutineBase(context, true, true) {
    override val isScopedCoroutine: Boolean get() = true

    override fun afterCompletion(state: Any?) {
        if (Thread.currentThread() != blockedThread) LockSupport.unpark(blockedThread)
    }

    fun cancelWith(cause: Throwable) = cancelCoroutine(cause)
}

/** Runs queued tasks on the thread that owns it (runBlockingIn's loop). */
open class EventLoopBase(private val thread: Thread) : CoroutineDispatcher() {
    private val queue = ConcurrentLinkedQueue<Runnable>()
    private var useCount = 0L

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        if (Thread.currentThread() !== thread) LockSupport.unpark(thread)
    }

    /**
     * Returns 0 while tasks remain and Long.MAX_VALUE once the queue is empty. The
     * kotlinx-coroutines event loop instead returns the nanoseconds until its next delayed task,
     * which this queue cannot hold.
     */
    fun processNextEvent(): Long {
        queue.poll()?.run()
        return if (queue.isEmpty()) Long.MAX_VALUE else 0L
    }

    fun incrementUseCount(unconfined: Boolean) { useCount += if (unconfined) COUNT_FLAG else 1L }

    fun decrementUseCount(unconfined: Boolean) { useCount -= if (unconfined) COUNT_FLAG else 1L }

    companion object {
        const val COUNT_FLAG = 1L shl 32
    }
}

object LoopHolder {
    @JvmField val threadLocal = ThreadLocal<EventLoopBase?>()

    fun currentLoop(): EventLoopBase = threadLocal.get() ?: EventLoopBase(Thread.currentThread()).also { threadLocal.set(it) }
}

/** withContext's coroutine: the caller's continuation is resumed (or the value returned) once, as `decision` settles. */
open class ScopedCoroutine(@JvmField val uCont: Continuation<Any?>, context: CoroutineContext) :
    CoroutineBase(context, true, true), CoroutineStackFrame {
    @Volatile @JvmField var decision = 0
    override val isScopedCoroutine: Boolean get() = true
    override val callerFrame: CoroutineStackFrame? get() = uCont as? CoroutineStackFrame
    override fun getStackTraceElement(): StackTraceElement? = null

    override fun afterCompletion(state: Any?) = finish(true)

    override fun afterResume(state: Any?) = finish(false)

    protected open fun finish(dispatch: Boolean) {
        // Moving decision from 0 to 2 means startUndispatched has not yet returned
        // COROUTINE_SUSPENDED and will read jobState itself. The caller is resumed here only after
        // startUndispatched has set 1, whereas kotlinx-coroutines' ScopedCoroutine resumes its
        // caller unconditionally on completion.
        if (DispatchedCoroutine.DECISION.compareAndSet(this, 0, 2)) return
        if (dispatch) Continuations.intercepted(uCont).resumeWith(outcome()) else uCont.resumeWith(outcome())
    }
}

class DispatchedCoroutine(uCont: Continuation<Any?>, context: CoroutineContext) : ScopedCoroutine(uCont, context) {
    override fun finish(dispatch: Boolean) = super.finish(true)

    companion object {
        @JvmField val DECISION: AtomicIntegerFieldUpdater<ScopedCoroutine> =
            AtomicIntegerFieldUpdater.newUpdater(ScopedCoroutine::class.java, "decision")
    }
}

object UndispatchedMarker : CoroutineContext.Element, CoroutineContext.Key<UndispatchedMarker> {
    override val key: CoroutineContext.Key<*> get() = this
}

class UndispatchedCoroutine(uCont: Continuation<Any?>, context: CoroutineContext) :
    ScopedCoroutine(uCont, if (context[UndispatchedMarker] == null) context + UndispatchedMarker else context) {
    private val threadStateToRecover = ThreadLocal<Pair<CoroutineContext, Any?>>()
    val savedContext: CoroutineContext get() = context

    fun saveThreadContext(context: CoroutineContext, oldValue: Any?) = threadStateToRecover.set(context to oldValue)

    override fun afterResume(state: Any?) {
        threadStateToRecover.get()?.let { (ctx, value) -> ThreadState.restore(ctx, value) }
        threadStateToRecover.remove()
        super.afterResume(state)
    }
}

/** withContextUndispatched's frame: the caller's continuation seen under another context. */
class StackFrameContinuation(private val uCont: Continuation<Any?>, override val context: CoroutineContext) :
    Continuation<Any?>, CoroutineStackFrame {
    override val callerFrame: CoroutineStackFrame? get() = uCont as? CoroutineStackFrame
    override fun getStackTraceElement(): StackTraceElement? = null
    override fun resumeWith(result: Result<Any?>) = uCont.resumeWith(result)
}

object StartUtil {
    /** Runs block in place; returns its value, rethrows its failure (always: no timeouts here), or returns COROUTINE_SUSPENDED. */
    fun startUndispatched(coroutine: ScopedCoroutine, alwaysRethrow: Boolean, receiver: Any?, block: Action2): Any? {
        val result = try { block.invoke(receiver, coroutine) } catch (e: Throwable) { FailureBox(if (e is DispatchException) e.wrapped else e) }
        if (result !== COROUTINE_SUSPENDED) {
            coroutine.resumeWith(if (result is FailureBox) Result.failure(result.cause) else Result.success(result))
        }
        if (DispatchedCoroutine.DECISION.compareAndSet(coroutine, 0, 1)) return COROUTINE_SUSPENDED
        val state = coroutine.jobState
        if (state is FailureBox) throw state.cause
        return state
    }
}

/** Thread-local context elements set for a call and restored after it. */
object ThreadState {
    private class Saved(val pairs: List<Pair<ThreadContextElement<Any?>, Any?>>)

    fun update(context: CoroutineContext, countOrElement: Any?): Any? {
        if (countOrElement is ThreadContextElement<*>) return (countOrElement as ThreadContextElement<Any?>).updateThreadContext(context)
        val elements = context.fold(ArrayList<ThreadContextElement<Any?>>()) { list, e ->
            if (e is ThreadContextElement<*>) list.add(e as ThreadContextElement<Any?>)
            list
        }
        return Saved(elements.map { it to it.updateThreadContext(context) })
    }

    fun restore(context: CoroutineContext, oldState: Any?) {
        if (oldState is Saved) {
            oldState.pairs.asReversed().forEach { (element, value) -> element.restoreThreadContext(context, value) }
            return
        }
        val element = context.fold(null as ThreadContextElement<Any?>?) { found, e -> found ?: e as? ThreadContextElement<Any?> }
        element?.restoreThreadContext(context, oldState)
    }
}

/** MonotonicFrameClock's context element. */
interface FrameClock : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*> get() = Key

    companion object Key : CoroutineContext.Key<FrameClock>
}

/** A node of the watchdog's queue of pending timeouts, ordered by timeoutAt (System.nanoTime()). */
class TimeoutNode(@JvmField var timeoutAt: Long = 0L) {
    @JvmField var next: TimeoutNode? = null

    companion object {
        @JvmField val head = TimeoutNode()
        @JvmField val IDLE_NANOS = TimeUnit.MILLISECONDS.toNanos(60000L)
    }
}

/**
 * The folds over a context's elements, picked by id: 12 tells whether any element is copyable; 13 folds the first
 * context: an element whose key [leftover] also holds is merged with it and taken out of [leftover], any other
 * copyable element is copied only when [copy] is set; 14 copies each copyable element.
 */
class FoldOp(
    private val id: Int,
    private val leftover: Array<CoroutineContext>? = null,
    private val copy: Boolean = true,
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (id) {
        12 -> p1 as Boolean || p2 is CopyableThreadContextElement<*>
        13 -> (p1 as CoroutineContext).plus(
            if (p2 !is CopyableThreadContextElement<*>) p2 as CoroutineContext.Element
            else leftover!![0][p2.key]?.let { other ->
                leftover[0] = leftover[0].minusKey(p2.key)
                (p2 as CopyableThreadContextElement<Any?>).mergeForChild(other)
            } ?: if (copy) p2.copyForChild() else p2,
        )
        14 -> (p1 as CoroutineContext).plus(
            if (p2 is CopyableThreadContextElement<*>) p2.copyForChild() else p2 as CoroutineContext.Element,
        )
        else -> Unit
    }
}

/** Starting and resuming raw continuations. */
object Continuations {
    fun intercepted(continuation: Continuation<*>): Continuation<Any?> {
        val cont = continuation as Continuation<Any?>
        val intercepted = cont.intercepted()
        if (intercepted !== cont) return intercepted
        // When intercepted() gives back the same continuation, this code asks the context's
        // interceptor directly. The standard library's intercepted() returns any continuation that
        // is not a ContinuationImpl unchanged.
        return cont.context[ContinuationInterceptor]?.interceptContinuation(cont) ?: cont
    }

    fun create(receiver: Any?, completion: Continuation<Any?>, block: Action2): Continuation<Unit> =
        (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion)

    fun invoke(block: Any?, value: Any?, continuation: Continuation<*>): Any? = (block as Function2<Any?, Any?, Any?>).invoke(value, continuation)

    /**
     * Resumes in place, without the dispatch and cancellation check that kotlinx-coroutines'
     * resumeCancellableWith performs. A kotlinx DispatchException is rethrown as this file's
     * DispatchException wrapping its cause.
     */
    fun resumeCancellable(continuation: Continuation<Any?>, value: Any?) = try {
        continuation.resumeWith(Result.success(value))
    } catch (e: Throwable) {
        throw if (e.javaClass.name == "kotlinx.coroutines.DispatchException") DispatchException(e.cause ?: e) else e
    }
}
