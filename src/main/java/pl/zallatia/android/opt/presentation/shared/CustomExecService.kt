/*
 * Gives every ExecutorService method an empty default body, so an implementing class overrides
 * only the calls it uses. The defaults do no work: shutdown and execute return at once, the state
 * and wait queries answer false, and each method returning a list, value or future returns null.
 */
package pl.zallatia.android.opt.presentation.shared

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

interface CustomExecService : ExecutorService {
    override fun shutdown() {
    }

    override fun shutdownNow(): MutableList<Runnable>? {
        return null
    }

    override fun isShutdown(): Boolean {
        return false
    }

    override fun isTerminated(): Boolean {
        return false
    }

    override fun awaitTermination(timeout: Long, timeUnit: TimeUnit): Boolean {
        return false
    }

    /**
     * The nullable return types are what let these defaults return null while still overriding the
     * Java interface methods.
     */
    override fun <T> invokeAll(collection: MutableCollection<out Callable<T>>): MutableList<Future<T>>? {
        return null
    }

    override fun <T> invokeAll(
        collection: MutableCollection<out Callable<T>>,
        timeout: Long,
        timeUnit: TimeUnit
    ): MutableList<Future<T>>? {
        return null
    }

    override fun <T> invokeAny(collection: MutableCollection<out Callable<T>>): T? {
        return null
    }

    override fun <T> invokeAny(collection: MutableCollection<out Callable<T>>, timeout: Long, timeUnit: TimeUnit): T? {
        return null
    }

    override fun execute(runnable: Runnable) {
    }

    override fun submit(runnable: Runnable): Future<*>? {
        return null
    }

    override fun <T : Any?> submit(runnable: Runnable, result: T): Future<T>? {
        return null
    }

    override fun <T : Any?> submit(callable: Callable<T>): Future<T>? {
        return null
    }

}
