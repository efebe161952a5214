/*
 * A presenter that is also a function from T to V, with an edge that is a view of the same
 * function type.
 */
package app.visibility

interface Graph<T, V> : BasePresenter<V>, (T) -> V {
    val edge: Edge<T, V>

    interface Edge<T, V> : BaseView, (T) -> V
}
