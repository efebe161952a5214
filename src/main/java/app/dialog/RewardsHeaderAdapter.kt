/*
 * Single-row header adapter. It submits a one-element list of Unit when it is constructed. The
 * always-equal callback never reports that element as changed or moved. onBindViewHolder only
 * checks the holder type, since the header has no data.
 */
package app.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RewardsHeaderBinding
import com.obvovo.R
import com.obvovo.components.BelvalioUtilsAndroid
import java.util.Objects

@Suppress("UNCHECKED_CAST")
class RewardsHeaderAdapter : ListAdapter<Unit, RecyclerView.ViewHolder>(AlwaysEqualItemCallback() as DiffUtil.ItemCallback<Unit>) {
    init {
        // loads the BelvalioUtilsAndroid object
        val belvalioUtils = BelvalioUtilsAndroid
        submitList(
            listOf(
                Unit,
            ),
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_belvalio_rewards_header,
            parent,
            false,
        )
        // Throws NullPointerException with the message "rootView" if inflation returned null.
        Objects.requireNonNull(view, "rootView")
        val layout = view as FrameLayout
        return HeaderViewHolder(
            RewardsHeaderBinding(layout, layout),
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Throws ClassCastException if the holder is of another type; there is nothing to bind.
        holder as HeaderViewHolder
    }

    class HeaderViewHolder(binding: RewardsHeaderBinding) : RecyclerView.ViewHolder(binding.root)
}
