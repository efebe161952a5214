/*
 * DiffUtil callback that reports every pair of items as the same item with unchanged contents.
 */
package app.dialog

import androidx.recyclerview.widget.DiffUtil

class AlwaysEqualItemCallback : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = true
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = true
}
