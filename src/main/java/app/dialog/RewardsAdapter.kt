/*
 * ListAdapter that inflates item_belvalio_rewards rows and fills each one with the transaction's
 * day, hour and a signed geo amount. onCreateViewHolder checks that every required child view is
 * present, in a fixed order. It fails with the resource name of the first one that is missing.
 * DIFF_CALLBACK treats rows with equal timestamps as the same item and compares their contents
 * with equals.
 */
package app.dialog

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.databinding.RewardItemBinding
import app.belvalio.BelvalioTransaction
import app.text.CharBuilders
import app.alphabet.ViewInflater
import com.obvovo.R

/**
 * This adapter renders one BelvalioTransaction per row.
 */
class RewardsAdapter : ListAdapter<BelvalioTransaction, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ViewInflater.inflate(parent, R.layout.item_belvalio_rewards, parent, false)
        // The cast throws ClassCastException if the row's root is not a ConstraintLayout.
        val layout = view as ConstraintLayout
        // id of the child view that is looked up next, reported if it is missing
        var missingId = R.id.gCenter
        // Before each lookup, missingId is set to the id being looked up. If the lookup fails, the
        // exception names that view. For example, when tvDate is missing, the message gives the
        // resource name of R.id.tvDate.
        val guideline = ViewBindings.findChildViewById<Guideline>(view, R.id.gCenter)
        if (guideline != null) {
            missingId = R.id.ivIcon
            val ivIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivIcon)
            if (ivIcon != null) {
                missingId = R.id.tvDate
                val tvDate = ViewBindings.findChildViewById<TextView>(view, R.id.tvDate)
                if (tvDate != null) {
                    missingId = R.id.tvGeos
                    val tvGeos = ViewBindings.findChildViewById<TextView>(view, R.id.tvGeos)
                    if (tvGeos != null) {
                        missingId = R.id.tvHour
                        val tvHour = ViewBindings.findChildViewById<TextView>(view, R.id.tvHour)
                        if (tvHour != null) {
                            // The root ConstraintLayout is passed as both of the binding's first
                            // two arguments.
                            return RewardViewHolder(RewardItemBinding(layout, layout, guideline, ivIcon, tvDate, tvGeos, tvHour))
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast always holds, because onCreateViewHolder only ever returns RewardViewHolder.
        holder as RewardViewHolder
        val current = getItem(position)
        holder.binding.apply {
            tvDate.text = current.dayDate
            tvHour.text = current.hourDate
            // For an amount of 5 and a unit u, this builds "+5 u". The plus sign is always added,
            // whatever the sign of the amount.
            tvGeos.text = CharBuilders.newBuilderWith('+')
                .append(current.geo.amount)
                .append(' ')
                .append(current.geo.geoUnit)
                .toString()
        }
    }

    class RewardViewHolder(row: RewardItemBinding) : RecyclerView.ViewHolder(row.root) {
        val binding = row
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BelvalioTransaction>() {
            // Depends on BelvalioTransaction's equals, so a change in any compared field causes a
            // rebind.
            override fun areContentsTheSame(oldItem: BelvalioTransaction, newItem: BelvalioTransaction) = oldItem == newItem

            override fun areItemsTheSame(
                oldItem: BelvalioTransaction,
                newItem: BelvalioTransaction,
            ): Boolean {
                // Two transactions with the same timestamp count as one row, and DiffUtil may
                // treat them as a move or a change.
                return oldItem.timestamp == newItem.timestamp
            }
        }
    }
}
