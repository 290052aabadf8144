// Stand-in for Room's runtime (RoomDatabase and DBUtil's transaction lambdas, frame and context element) over android.database.sqlite.
@file:Suppress("UNUSED_PARAMETER")

package unnamed

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asContextElement

/** A database over one SQLiteDatabase; compatibility mode is Room's mode for the framework's SQLite. */
class RoomDb(@JvmField val sqlite: SQLiteDatabase, private val compatibilityMode: Boolean = true) {
    private val suspendingTransactionId = ThreadLocal<Int>()
    private val transactionDispatcher = Dispatchers.IO.limitedParallelism(1)
    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    /**
     * The check always runs here, where Room skips it when the builder allowed main-thread
     * queries.
     */
    fun assertNotMainThread() = check(Looper.getMainLooper()?.thread !== Thread.currentThread()) {
        "Cannot access database on the main thread since it may potentially lock the UI for a long period of time."
    }

    fun assertNotSuspendingTransaction() = check(inTransaction() || suspendingTransactionId.get() == null) {
        "Cannot access database on a different coroutine context inherited from a suspending transaction."
    }

    fun `inCompatibilityMode$room_runtime_release`(): Boolean = compatibilityMode

    fun isOpenInternal(): Boolean = sqlite.isOpen

    fun inTransaction(): Boolean = sqlite.inTransaction()

    /**
     * This is always Dispatchers.IO, where Room dispatches queries on the database's query
     * executor.
     */
    fun getQueryContext(): CoroutineContext = Dispatchers.IO

    fun `getTransactionContext$room_runtime_release`(): CoroutineContext = transactionDispatcher +
        TransactionElement(transactionDispatcher) + suspendingTransactionId.asContextElement(System.identityHashCode(this))

    fun getCoroutineScope(): CoroutineScope = scope

    /**
     * readOnly is ignored, and the one SQLiteDatabase goes to block at once on the calling thread.
     * Room instead takes a reader or writer connection from its pool and suspends when none is
     * free.
     */
    fun `useConnection$room_runtime_release`(readOnly: Boolean, block: Action2, continuation: Continuation<Any?>): Any? =
        block.invoke(sqlite, continuation)
}

/** The transaction element a suspending transaction's context carries: its dispatcher. */
class TransactionElement(@JvmField val dispatcher: ContinuationInterceptor) : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*> get() = KEY

    companion object {
        @JvmField val KEY = object : CoroutineContext.Key<TransactionElement> {}
    }
}

/** useConnection's body: runs block on the connection, in a transaction when asked (committed on return, rolled back on a throw). */
class CompatTransaction(
    private val inTransaction: Boolean,
    private val readOnly: Boolean,
    private val db: RoomDb,
    continuation: Continuation<Any?>?,
    private val block: Action1,
    arity: Int,
) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val connection = p1 as SQLiteDatabase
        if (!inTransaction) return block.invoke(connection)
        if (readOnly) connection.beginTransactionNonExclusive() else connection.beginTransaction()
        try {
            val result = block.invoke(connection)
            connection.setTransactionSuccessful()
            return result
        } finally {
            connection.endTransaction()
        }
    }
}

/**
 * performBlocking's body (db first: runs performSuspending) and performSuspending's withContext body (continuation first:
 * runs the block on a connection), both invoked (scope, continuation).
 */
class TransactionTask private constructor(
    private val db: RoomDb,
    private val readOnly: Boolean,
    private val inTransaction: Boolean,
    private val block: Action1,
    private val blocking: Boolean,
) : Action2 {
    constructor(db: RoomDb, readOnly: Boolean, inTransaction: Boolean, block: Action1, continuation: Continuation<Any?>?) :
        this(db, readOnly, inTransaction, block, true)

    constructor(continuation: Continuation<Any?>?, db: RoomDb, readOnly: Boolean, inTransaction: Boolean, block: Action1) :
        this(db, readOnly, inTransaction, block, false)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val continuation = p2 as Continuation<Any?>
        if (blocking) return performSuspending(continuation, db, readOnly, inTransaction, block)
        return db.`useConnection$room_runtime_release`(readOnly, CompatTransaction(inTransaction, readOnly, db, null, block, 1), continuation)
    }
}

/** performSuspending's continuation frame: on resume it re-enters performSuspending at its label. */
class TransactionFrame(private val completion: Continuation<Any?>) : TransactionFrameFields(), Continuation<Any?>, CoroutineStackFrame {
    @JvmField var label = 0
    @JvmField var result: Any? = null
    @JvmField var readOnly = false
    @JvmField var inTransaction = false

    override val context: CoroutineContext get() = completion.context
    override val callerFrame: CoroutineStackFrame? get() = completion as? CoroutineStackFrame
    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: Result<Any?>) {
        // Labels 1 and 3 only hand the result on; label 2 continues with the fields saved on the frame.
        val outcome = if (label != 2) result else {
            this.result = result.fold({ it }, { FailureBox(it) })
            label = label or Int.MIN_VALUE
            runCatching { performSuspending(this, db, readOnly, inTransaction, block) }
        }
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion.resumeWith(outcome)
    }
}
