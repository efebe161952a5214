package app.util

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutionException

object ExceptionUtils {

    /**
     * The exception under the wrappers that only carry it (execution and reflection wrappers, and
     * runtime exceptions whose message is their cause's).
     */
    @JvmStatic
    fun unwrap(throwable: Throwable): Throwable {
        var current = throwable
        while (true) {
            val cause = current.cause ?: return current
            if (cause === current) return current
            val wrapper = current is ExecutionException || current is InvocationTargetException ||
                (current.javaClass == RuntimeException::class.java && current.message == cause.toString())
            if (!wrapper) return current
            current = cause
        }
    }

    /**
     * As unwrap, as an Exception: an Error underneath is wrapped in one.
     */
    @JvmStatic
    fun normalize(e: Exception): Exception {
        val inner = unwrap(e)
        return inner as? Exception ?: RuntimeException(inner)
    }
}
