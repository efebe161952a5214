package base

import app.presenter.FragmentPresenter

/**
 * The host's name for a presenter whose running use cases it counts (see WorkLoadingHost).
 */
typealias WorkMonitor<V, N> = FragmentPresenter<V, N>
