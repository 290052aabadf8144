/*
 * Tests the coroutine helpers and the Room transaction helpers by calling them the way compiled
 * suspend code does, with untyped Action objects and explicit Continuations. a2 and a1 wrap
 * lambdas as Action2 and Action1, blocking drives a suspend block through runBlockingIn, and cont
 * builds a do-nothing continuation for direct calls. The first tests check thread hops, launch
 * masks, failure propagation and context merging. The database tests open a fresh in-memory SQLite
 * database per case and wrap it in a RoomDb in compat or plain mode. They then check commits,
 * rollbacks, context choice and which callers are refused.
 */
@file:OptIn(ExperimentalCoroutinesApi::class, DelicateCoroutinesApi::class)
@file:Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")

package unnamed

import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The coroutine helpers and Room transactions as callers drive them, then the failure paths they rest on.
@RunWith(RobolectricTestRunner::class)
class CoroutinesAndDatabaseTest {
    private fun a2(f: (Any?, Continuation<Any?>) -> Any?) = object : Action2 {
        override fun invoke(p1: Any?, p2: Any?) = f(p1, p2 as Continuation<Any?>)
    }
    private fun a1(f: (SQLiteDatabase) -> Any?) = object : Action1 { override fun invoke(p1: Any?) = f(p1 as SQLiteDatabase) }
    private fun blocking(ctx: CoroutineContext = EmptyCoroutineContext, f: (Any?, Continuation<Any?>) -> Any?) = runBlockingIn(ctx, a2(f))
    private fun cont(ctx: CoroutineContext = EmptyCoroutineContext) = Continuation<Any?>(ctx) {}
    private inline fun <reified T : Throwable> fails(noinline f: () -> Unit): T = assertThrows(T::class.java) { f() }
    /**
     * boom always throws, which shows whether a failure surfaces unchanged through each helper.
     */
    private val boom = a2 { _, _ -> throw ArithmeticException("boom") }

    /**
     * Copy and merge show up as numbers: a copy adds 1, and a merge gives n times 100 plus the
     * other tag's n, so tags 1 and 3 merge to 103.
     */
    private class Tag(val n: Int) : CopyableThreadContextElement<Unit> {
        companion object K : CoroutineContext.Key<Tag>
        override val key get() = K
        override fun updateThreadContext(context: CoroutineContext) {}
        override fun restoreThreadContext(context: CoroutineContext, oldState: Unit) {}
        override fun copyForChild() = Tag(n + 1)
        override fun mergeForChild(overwritingElement: CoroutineContext.Element) = Tag(n * 100 + (overwritingElement as Tag).n)
    }

    @Test fun blockingCallRunsSuspendingWorkElsewhereAndLaunches() {
        val caller = Thread.currentThread()
        val worker = blocking { _, c ->
            assertSame(caller, Thread.currentThread())
            // The outer block runs on the caller's thread, while runWithContext with IO returns
            // the worker thread that ran the inner action.
            runWithContext(Dispatchers.IO, a2 { _, _ -> Thread.currentThread() }, c)
        }
        assertNotSame(caller, worker)
        val tl = ThreadLocal<String>()
        // The thread local holds "1" only while the action runs, and reads null again afterwards.
        assertEquals("v=1", invokeInContext(tl.asContextElement("1"), "v", null, a2 { x, _ -> "$x=${tl.get()}" }, cont()))
        assertNull(tl.get())
        var ranOn: Thread? = null
        // Mask 0 starts undispatched, so the action runs on the calling thread before
        // launchDefault returns, even though the scope names IO.
        val job = launchDefault(CoroutineScope(Dispatchers.IO), EmptyCoroutineContext, a2 { _, _ -> ranOn = Thread.currentThread(); 1 }, 0)
        assertSame(caller, ranOn)
        assertTrue(job.isCompleted && !job.isCancelled)
    }

    @Test fun launchRulesAndHandler() {
        val seen = CopyOnWriteArrayList<String>()
        fun handler(name: String) = CoroutineExceptionHandler { _, e -> seen += "$name:${e.message}" }
        // mask 0: the given context's handler wins over the scope's; started undispatched, it fails before returning
        val a = launchDefault(CoroutineScope(handler("scope")), handler("arg"), boom, 0)
        assertTrue(a.isCancelled)
        assertEquals(listOf("arg:boom"), seen)
        // mask 3: context dropped, default start on the default dispatcher
        val b = launchDefault(CoroutineScope(handler("scope")), handler("arg"), boom, 3)
        // The job runs later on the default dispatcher, so join is needed before the handler's
        // entry appears in seen.
        assertSame(Dispatchers.Default, b.context[ContinuationInterceptor])
        runBlocking { b.join() }
        assertEquals(listOf("arg:boom", "scope:boom"), seen)
        // With an empty context argument, the scope's IO dispatcher is kept.
        assertSame(Dispatchers.IO, launchDefault(CoroutineScope(Dispatchers.IO), EmptyCoroutineContext, a2 { _, _ -> null }, 2).context[ContinuationInterceptor])
        var ran = false
        // A LAZY launch runs nothing until join starts it.
        val lazy = launchCoroutine(CoroutineScope(Job()), EmptyCoroutineContext, CoroutineStart.LAZY, a2 { _, _ -> ran = true; null })
        assertFalse(ran || lazy.isActive)
        runBlocking { lazy.join() }
        assertTrue(ran && lazy.isCompleted)
    }

    @Test fun failuresRethrowAndRestore() {
        // Each helper rethrows the original exception, whether the block fails directly, behind a
        // nested dispatcher switch, or in a direct call with a bare continuation.
        assertEquals("boom", fails<ArithmeticException> { runBlockingIn(EmptyCoroutineContext, boom) }.message)
        assertEquals("boom", fails<ArithmeticException> { blocking(Dispatchers.IO) { _, c -> runWithContext(Dispatchers.Default, boom, c) } }.message)
        assertEquals("boom", fails<ArithmeticException> { runWithContext(EmptyCoroutineContext, boom, cont()) }.message)
        val tl = ThreadLocal<String>()
        fails<ArithmeticException> { runWithContext(tl.asContextElement("x"), boom, cont()) }
        // Thread-local elements are restored even when the action throws.
        assertNull(tl.get())
        fails<ArithmeticException> { invokeInContext(tl.asContextElement("y"), null, null, boom, cont()) }
        assertNull(tl.get())
        var ran = false
        val cancelled = Job().apply { cancel() }
        // A context carrying an already cancelled Job fails with CancellationException before the
        // action runs.
        fails<CancellationException> { blocking { _, c -> runWithContext(cancelled, a2 { _, _ -> ran = true }, c) } }
        assertFalse(ran)
    }

    @Test fun contextRules() {
        val left = mergeFlags(Tag(1) + CoroutineName("a"), CoroutineName("b"), true)
        // Tag(1) is copied for the child, so n becomes 2, while the added name b replaces a.
        assertEquals(2, left[Tag]!!.n)
        assertEquals("b", left[CoroutineName]!!.name)
        // A tag present only on the added side is copied too, so 5 becomes 6.
        assertEquals(6, mergeFlags(CoroutineName("a"), Tag(5), true)[Tag]!!.n)
        // same key on both sides: merged once, not overwritten by a copy of the second; no copy unless asked
        assertEquals(103, mergeFlags(Tag(1), Tag(3), true)[Tag]!!.n)
        // With the flag false no copy is made, so the tag keeps n = 1.
        assertEquals(1, mergeFlags(Tag(1) + CoroutineName("a"), CoroutineName("b"), false)[Tag]!!.n)
        val clock = object : FrameClock {}
        assertSame(clock, requireFrameClock(clock + CoroutineName("c")))
        // Without a frame clock in the context, the failure message names MonotonicFrameClock.
        assertTrue(fails<IllegalStateException> { requireFrameClock(CoroutineName("c")) }.message!!.contains("MonotonicFrameClock"))
        val und = UndispatchedCoroutine(cont(), EmptyCoroutineContext)
        // The completion is found only when the frame wraps the undispatched coroutine itself and
        // the context passed is that coroutine's own. An empty context, or a wrapping
        // DispatchedCoroutine, gives null.
        assertSame(und, updateUndispatchedCompletion(StackFrameContinuation(und, und.context), und.context, null))
        assertNull(updateUndispatchedCompletion(StackFrameContinuation(und, und.context), EmptyCoroutineContext, null))
        assertNull(updateUndispatchedCompletion(StackFrameContinuation(DispatchedCoroutine(und, EmptyCoroutineContext), und.context), und.context, null))
        // The test holds the class's monitor for the whole queue check while editing the shared
        // list from head. The helper thread later calls notifyAll on that same monitor.
        val lock = TimeoutNode::class.java as Object
        synchronized(lock) {
            val due = TimeoutNode(System.nanoTime() - 1)
            val later = TimeoutNode(System.nanoTime() + 3_000_000)
            TimeoutNode.head.next = due
            due.next = later
            // A node whose deadline has passed is unlinked and returned with its next cleared,
            // leaving the later node first.
            assertSame(due, awaitTimeout())
            assertNull(due.next)
            assertSame(later, TimeoutNode.head.next)
            // A node not yet due stays at the head, and the call returns null.
            assertNull(awaitTimeout())
            assertSame(later, TimeoutNode.head.next)
            TimeoutNode.head.next = null
            Thread { synchronized(lock) { lock.notifyAll() } }.start()
            // With the queue empty, the call also returns null.
            assertNull(awaitTimeout())
        }
    }

    /**
     * SQLiteDatabase.create(null) opens a private in-memory database, so each case starts with an
     * empty table t.
     */
    private fun open(compat: Boolean): Pair<SQLiteDatabase, RoomDb> {
        val sqlite = SQLiteDatabase.create(null)
        sqlite.execSQL("create table t (v text)")
        return sqlite to RoomDb(sqlite, compat)
    }
    private fun rows(db: SQLiteDatabase) = db.rawQuery("select v from t", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
    /**
     * The result records the value and whether the connection was inside a transaction at insert
     * time, for example "a:true".
     */
    private fun insert(v: String) = a1 { it.execSQL("insert into t values (?)", arrayOf(v)); "$v:${it.inTransaction()}" }
    /**
     * Runs f on a new thread so that the main-thread check does not fire, and rethrows anything f
     * threw. If f has not finished within 20 seconds, r is still null and the test fails as
     * deadlocked.
     */
    private fun <T> offMain(f: () -> T): T {
        var r: Result<T>? = null
        Thread { r = runCatching(f) }.apply { start(); join(20_000) }
        return (r ?: throw AssertionError("deadlocked")).getOrThrow()
    }
    /**
     * Calls performSuspending directly with the runBlocking coroutine's continuation on IO. If the
     * call suspends, runBlocking waits for the result.
     */
    private fun suspending(db: RoomDb, inTransaction: Boolean, block: Action1) = runBlocking(Dispatchers.IO) {
        suspendCoroutineUninterceptedOrReturn<Any?> { performSuspending(it, db, false, inTransaction, block) }
    }

    @Test fun transactionsCommitAndReturn() {
        for (compat in listOf(true, false)) {
            val (sqlite, db) = open(compat)
            // Both modes commit all three inserts, and only the calls that ask for a transaction
            // see inTransaction true.
            assertEquals("a:true", offMain { performBlocking(db, false, true, insert("a")) })
            assertEquals("b:true", suspending(db, true, insert("b")))
            assertEquals("c:false", suspending(db, false, insert("c")))
            assertEquals(listOf("a", "b", "c"), rows(sqlite))
        }
    }

    @Test fun transactionContextPicks() {
        val (_, db) = open(true)
        val tx = transactionContext(db, true, cont())!!
        // In compat mode with a transaction requested, the context's dispatcher is the transaction
        // element's own dispatcher.
        assertSame(tx[TransactionElement.KEY]!!.dispatcher, tx[ContinuationInterceptor])
        assertSame(Dispatchers.IO, transactionContext(db, false, cont()))
        val d = Dispatchers.IO.limitedParallelism(1)
        // A transaction element already in the continuation's context is reused, so its dispatcher
        // comes back.
        assertSame(d, transactionContext(db, false, cont(TransactionElement(d)))!![ContinuationInterceptor])
        val (_, plain) = open(false)
        // In plain mode the database's own scope context is returned, even when the continuation
        // carries an element.
        assertSame(plain.getCoroutineScope().coroutineContext, transactionContext(plain, true, cont(TransactionElement(d))))
    }

    @Test fun throwRollsBackAndBlockingIsRefused() {
        for (compat in listOf(true, false)) {
            val (sqlite, db) = open(compat)
            // The row is written before the throw, so an empty table afterwards shows the
            // rollback.
            val failing = a1 { insert("x").invoke(it); throw IllegalStateException("roll") }
            assertEquals("roll", offMain { fails<IllegalStateException> { performBlocking(db, false, true, failing) } }.message)
            assertEquals("roll", fails<IllegalStateException> { suspending(db, true, failing) }.message)
            assertEquals(emptyList<String>(), rows(sqlite))
        }
        // compat mode: a blocking call inside a transaction joins it (a new one would deadlock) and rolls back with it
        val (sqlite, db) = open(true)
        var nested: Any? = null
        offMain { fails<IllegalStateException> {
            suspending(db, true, a1 { insert("o").invoke(it); nested = performBlocking(db, false, true, insert("n")); error("roll") })
        } }
        assertEquals("n:true", nested)
        assertEquals(emptyList<String>(), rows(sqlite))
        // On the test's main thread, performBlocking is refused outright with a message naming the
        // main thread.
        val main = fails<IllegalStateException> { performBlocking(db, false, true, insert("m")) }
        assertTrue(main.message!!.contains("main thread"))
        val inherited = offMain { fails<IllegalStateException> {
            // Running inside the database's transaction context through runBlocking is not enough:
            // a blocking call there is refused with a message naming the suspending transaction.
            runBlocking(db.`getTransactionContext$room_runtime_release`()) { performBlocking(db, false, true, insert("i")) }
        } }
        assertTrue(inherited.message!!.contains("suspending transaction"))
        assertEquals(emptyList<String>(), rows(sqlite))
    }
}
