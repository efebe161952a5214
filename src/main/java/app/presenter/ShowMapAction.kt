package app.presenter

class ShowMapAction(private val mapPresenter: MapPresenter) : () -> Unit {
    override fun invoke() {
        // Only saves the current map type to preferences.
        mapPresenter.preferences.setMapType(mapPresenter.mapType)
    }
}
