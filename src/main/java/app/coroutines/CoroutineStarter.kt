// reaches internal members of the coroutines library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.unboxState

/**
 * Runs [block] in the caller's thread with the thread context of [completion] installed,
 * then resumes [completion] with the outcome unless [block] suspended.
 */
public fun <T> startCoroutineInContext(block: (Continuation<T>) -> Any?, completion: Continuation<T>) {
    // Debug probes may wrap completion, so cont is used both for running block and for reporting
    // its outcome.
    val cont = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        val context = completion.context
        // The context's thread-local elements stay installed only while block runs; the finally
        // restores them even when block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            result = block(cont)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw from block reaches the caller through the continuation, not as an
        // exception; return skips the success path.
        cont.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means block will resume cont itself later, so resuming here would
    // complete it twice.
    if (result != COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        cont.resumeWith(Result.success((result as T)))
    }
}

/**
 * Same as [startCoroutineInContext], passing [receiver] to [block].
 */
public fun <R, T> startCoroutineInContextWithReceiver(block: (R, Continuation<T>) -> Any?, receiver: R, completion: Continuation<T>) {
    val cont = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            result = block(receiver, cont)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        cont.resumeWith(Result.failure(e))
        return
    }
    if (result != COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        cont.resumeWith(Result.success((result as T)))
    }
}

/**
 * Runs [block] in the caller's thread and resumes [completion] with the outcome unless [block] suspended.
 */
public fun <T> startCoroutineDirect(block: (Continuation<T>) -> Any?, completion: Continuation<T>) {
    // Nothing changes the thread context here, so block sees whatever the calling thread already
    // has.
    val cont = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        result = block(cont)
    } catch (e: Throwable) {
        cont.resumeWith(Result.failure(e))
        return
    }
    if (result != COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        cont.resumeWith(Result.success((result as T)))
    }
}

/**
 * Same as [startCoroutineDirect], passing [receiver] to [block].
 */
internal inline fun <R, T> startCoroutineDirectWithReceiver(
    block: (R, Continuation<T>) -> Any?,
    receiver: R,
    completion: Continuation<T>
) {
    val cont = probeCoroutineCreated(completion)
    val result = try {
        block(receiver, cont)
    } catch (e: Throwable) {
        cont.resumeWith(Result.failure(e))
        return
    }
    if (result != COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        cont.resumeWith(Result.success((result as T)))
    }
}


/**
 * Runs [completion] with this coroutine as its continuation and completes this coroutine with the outcome.
 * Returns the result, or [COROUTINE_SUSPENDED] if it is not ready yet.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(block: R, completion: (R, Continuation<T>) -> Any?): Any? {
    val result = try {
        completion(block, this)
    } catch (e: Throwable) {
        // A throw becomes a completion state so it passes through makeCompletingOnce like a normal
        // result.
        CompletedExceptionally(e, handled = false)
    }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> when (val state = makeCompletingOnce(result)) {
            // Children are still running; this coroutine completes later and resumes uCont then,
            // so the caller suspends.
            COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
            is CompletedExceptionally -> throw recoverStackTrace(state.cause, uCont)
            else -> state.unboxState()
        }
    }
}

/**
 * Same as [startUndispatchedOrReturn], but a timeout of this coroutine itself is not rethrown:
 * the result of [completion] is used instead.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturnIgnoreTimeout(
    block: R,
    completion: (R, Continuation<T>) -> Any?
): Any? {
    val result = try {
        completion(block, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e, handled = false)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // the child coroutine had failed, so rethrow or return the retrieved value
    if (state is CompletedExceptionally) {
        val cause = state.cause
        // Only a timeout fired for this very coroutine is swallowed; any other failure, including
        // an outer scope's timeout, is rethrown with the caller's frames.
        if (cause !is TimeoutCancellationException || cause.coroutine !== this) throw recoverStackTrace(cause, uCont)
        // If block itself threw, its own exception wins over the timeout.
        if (result is CompletedExceptionally) throw recoverStackTrace(result.cause, uCont)
        // block returned a value even though this scope timed out, so that value is the result.
        return result
    }
    return state.unboxState()
}
