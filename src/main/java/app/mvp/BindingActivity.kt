/*
 * Inflates a view binding in onCreate, shows its root and drops it in onDestroy. It also acts as
 * the ActivityProvider for presenters by returning itself and routing back requests to
 * onBackPressed.
 */
package app.mvp

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BindingActivity<B : ViewBinding> : AppCompatActivity(), ActivityProvider {
    /**
     * Null before onCreate and after onDestroy.
     */
    var binding: B? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createBinding(layoutInflater)
        setContentView(binding!!.root)
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    abstract fun createBinding(inflater: LayoutInflater): B

    override fun getHostActivity(): AppCompatActivity {
        return this
    }

    override fun handleBack() {
        onBackPressed()
    }
}
