/*
 * Static helpers that forward main-thread and off-main-thread work to the shared executors, plus a
 * KClass to Java class mapper.
 */
package app.concurrent

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

class ThreadUtils constructor() {
    companion object {
        /**
         * Returns the Java class of [c], using the boxed class for primitive types.
         */
        fun <T : Any> toJavaClass(c: KClass<T>): Class<T> {
            val jClass = (c as ClassBasedDeclarationContainer).jClass
            // Primitives map to their boxed classes: Int::class has jClass "int" and returns
            // java.lang.Integer, while non-primitive classes such as String come back unchanged.
            return if (jClass.isPrimitive) when (jClass.name) {
                "void" -> java.lang.Void::class.java
                "boolean" -> java.lang.Boolean::class.java
                "byte" -> java.lang.Byte::class.java
                "short" -> java.lang.Short::class.java
                "int" -> Int::class.javaObjectType
                "float" -> java.lang.Float::class.java
                "long" -> java.lang.Long::class.java
                "double" -> java.lang.Double::class.java
                "char" -> Character::class.java
                else -> jClass
            } as Class<T> else jClass as Class<T>
        }

        /**
         * Enqueues an event to be executed in the main thread.
         */
        fun postToMainThread(block: () -> Unit) {
            // Always queues through the main Handler, even on the main thread, whereas
            // runOnMainThread runs inline there.
            MainThreadExecutor.instance.handler.post(block)
        }

        fun executeOffMainThread(block: () -> Unit) {

            // Both wrappers go through the lazily built DefaultAppExecutor, whose background pool
            // is a cached thread pool.
            DefaultAppExecutor.instance.executeOffMainThread(block)
        }

        fun runOnMainThread(block: () -> Unit) {

            DefaultAppExecutor.instance.runOnMainThread(block)
        }
    }
}
