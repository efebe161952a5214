/*
 * Builds a loading dialog from an inflated layout and keeps a handle to its progress bar so
 * callers can toggle it. onCreateDialog must run before hideProgress or showProgress have any
 * effect, since both do nothing while the bar is still null.
 */
package com.obvovo.components

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.obvovo.R

class LoadingDialog : DialogFragment() {

    /**
     * Null until onCreateDialog finds the bar in the inflated layout.
     */
    private var progressBar: ProgressBar? = null

    /**
     * Hides the progress bar inside.
     */
    fun hideProgress() {
        progressBar?.visibility = View.GONE
    }

    /**
     * Shows the progress bar inside.
     */
    fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity.
        val builder = AlertDialog.Builder(activity!!, R.style.StayAtHomeLoading)
        val inflater = activity!!.layoutInflater

        val layout = inflater.inflate(R.layout.loading_dialog, null)
        builder.setView(layout)
        val root: ViewGroup = layout.findViewById(R.id.flRoot)
        progressBar = layout.findViewById(R.id.pbLoading)

        val dialog = builder.create()

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With cancelable false, the back key and touches outside the dialog cannot dismiss it.
        isCancelable = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
