/*
 * Reports true only when the map presenter's map is non-null.
 */
package app.presenter

class HasWaveCheck(private val mapPresenter: MapPresenter) : () -> Boolean {
    override fun invoke(): Boolean {
        return mapPresenter.map != null
    }
}
