/*
 * Shows a signed amount with its unit, a diff text and a list of transactions, all fed by the
 * presenter's LiveData, and holds an error dialog that announces its own dismissal. The fragment
 * gets its presenter as a ViewModel and reads its input address from the arguments bundle. It
 * attaches a header adapter and a rewards adapter as one concatenated list when the views are
 * bound, then wires clicks and observes data once the view is ready. When the nested dialog is
 * dismissed, it gathers the UI and background callbacks registered under the dismissal event's
 * simple class name and hands them to the registry's executor.
 */
package app.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import app.concurrent.Event
import app.concurrent.DefaultEventRegistry
import app.concurrent.ListenerDispatcher
import app.concurrent.ListenerInvoker
import app.di.AppComponent
import app.dialog.DialogClickListener
import app.dialog.RewardsAdapter
import app.dialog.RewardsHeaderAdapter
import app.mvp.ActivityProvider
import app.mvp.PresenterView
import app.mvp.ViewModelFactoryProvider
import com.obvovo.R
import com.obvovo.databinding.ViewBelvalioBinding
import app.belvalio.BelvalioAddress
import com.obvovo.presenter.BelvalioPresenter

class BelvalioFragment
: BaseBindingFragment<
    BelvalioFragment,
    ActivityProvider,
    BelvalioPresenter,
    ViewBelvalioBinding,
    BelvalioFragment.Input
    >()
{
    private val viewName: String = "BelvalioView"

    // viewModels scopes the presenter to this fragment, so it outlives configuration changes; the
    // factory comes from a ViewModelFactoryProvider bound to this fragment.
    private val viewModel: BelvalioPresenter by viewModels(
        factoryProducer = ViewModelFactoryProvider(this@BelvalioFragment)
    )

    private val headerAdapter: RewardsHeaderAdapter = RewardsHeaderAdapter()

    private val rewardsAdapter: RewardsAdapter = RewardsAdapter()

    // The error-reporting base uses this tag when it writes errors to the file cache.
    override val logTag: String get() = viewName

    override val value: Input get()
    {
        // The fragment requires an arguments bundle holding a BelvalioAddress under
        // "arg_belvalio_address". Missing arguments or a missing key make this throw.
        val address: BelvalioAddress = requireArguments().getSerializable("arg_belvalio_address")
                as BelvalioAddress

        return Input(address)
    }

    override val presenter: BelvalioPresenter get() = viewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBelvalioBinding
        = ViewBelvalioBinding.inflate(inflater, container, false)

    override fun onBindViews(view: View)
    {
        binding!!.apply {
            // ConcatAdapter shows the header adapter's items first and then the rewards, in one
            // RecyclerView.
            rvRewards.adapter = ConcatAdapter(
                headerAdapter,
                rewardsAdapter,
            )
        }
    }

    override fun onViewReady()
    {
        binding!!.apply {
            // The two listeners differ only in the integer argument: 1 for the view-in button, 0
            // for back.
            btnViewInBelvalio.setOnClickListener(BelvalioClickListener(this@BelvalioFragment, 1))
            ivBack.setOnClickListener(BelvalioClickListener(this@BelvalioFragment, 0))
        }

        // Each emitted value refreshes both texts and submits a new transactions list.
        observe(presenter.dataLiveData) { data ->
            val balanceAmount = data.home.geo.formattedAmount
            val balanceUnit = data.home.geo.geoUnit

            binding!!.apply {
                // The plus sign is always prepended, whatever the amount; for example, amount
                // "12.5" and unit "GEO" give "+12.5 GEO".
                tvGeoBalance.text = StringBuilder().append('+')
                    .append(balanceAmount)
                    .append(' ')
                    .append(balanceUnit)
                    .toString()

                tvGeoDiff.text = data.home.diffGeoAggregated
            }

            // Only the rewards adapter gets new items here; the header adapter is left unchanged.
            rewardsAdapter.submitList(data.transactions)
        }
    }

    // Typed input exposed through ValueView, holding the address read from the arguments.
    data class Input(val address: BelvalioAddress)

    // Full-screen dialog that shows an error message taken from its arguments and sends a
    // dismissal event when it closes.
    class BelvalioErrorDialog : DialogFragment()
    {
        override fun onCreate(savedInstance: Bundle?)
        {
            super.onCreate(savedInstance)

            // STYLE_NO_TITLE removes the dialog's title area, and the theme gives the rest of its
            // look.
            setStyle(STYLE_NO_TITLE, R.style.FullModalDialog)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            handler: Bundle?,
        ): View
        {
            val view = inflater.inflate(R.layout.dialog_belvalio_error, container, false)

            view.findViewById<Button>(R.id.btnAction)
                .setOnClickListener(DialogClickListener(this))

            // Requires an arguments bundle; if the "arg_message" key is missing, getString returns
            // null and the text stays empty.
            view.findViewById<TextView>(R.id.tvMessage)
                .text = requireArguments().getString("arg_message")

            return view
        }

        override fun onDismiss(dialog: DialogInterface)
        {
            // onDismiss runs whenever the dialog is dismissed, so the event goes out however the
            // dismissal happened.
            super.onDismiss(dialog)

            // The cast requires the sync manager to be a DefaultEventRegistry; any other type
            // throws ClassCastException.
            val eventHelper = AppComponent.getInstance()
                .getSyncManager() as DefaultEventRegistry
            val event = BelvalioPresenter.OnDismissErrorDialogEvent()
            // Callbacks are looked up by the event class's simple name, so registration must have
            // used the same name.
            val eventName: String = BelvalioPresenter.OnDismissErrorDialogEvent::class.java.simpleName

            eventHelper.logger.log("EventHelperImpl", "Sending event $event")

            // Collect the callbacks registered for this event, split by the thread they run on
            val uiCallbacks = ArrayList<(Event) -> Unit>()
            val backgroundCallbacks = ArrayList<(Event) -> Unit>()
            val callbacks = eventHelper.callbacks
            // Copying the matching callbacks while holding the lock on the callbacks holder lets
            // the dispatch below run outside that lock.
            synchronized(callbacks) {
                for (map in callbacks.uiCallbacks.values) {
                    // Each registrant's map is checked for this event name, and registrants
                    // without an entry are skipped.
                    val callback = map[eventName] ?: continue
                    uiCallbacks.add(callback)
                }
                for (map in callbacks.backgroundCallbacks.values) {
                    val callback = map[eventName] ?: continue
                    backgroundCallbacks.add(callback)
                }
            }

            eventHelper.logger.log(
                "EventHelperImpl",
                "${uiCallbacks.size} ui callback(s), ${backgroundCallbacks.size} background ones, for $eventName"
            )
            // UI callbacks are handed to the main thread and background ones to the executor's
            // background path; both calls happen even when a list is empty.
            eventHelper.executor.runOnMainThread(ListenerDispatcher(uiCallbacks, event))
            eventHelper.executor.executeInBackground(ListenerInvoker(backgroundCallbacks, event))
        }
    }
}
