/*
 * Empty abstract base for task types kept in pending task collections.
 */
package app.mvp

@Suppress("unused")
abstract class PendingTask<T : Any>
