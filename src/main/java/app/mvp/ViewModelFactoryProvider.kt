/*
 * Supplies the fragment's default ViewModel factory lazily, reading it only when invoked rather
 * than at construction.
 */
package app.mvp

import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

internal class ViewModelFactoryProvider<V: PresenterView, N: ActivityProvider, P : BasePresenter<V, N>, B: ViewBinding>(private val fragment: BindingFragment<V, N, P, B>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.defaultViewModelProviderFactory
    }
}
