/*
 * Dialog from rate_app_dialog with a rating bar and send and cancel buttons. The send listener is
 * stored through setOnSendListener, and clicks are passed to RatingOrDismissClickListener with
 * code 0 for send and 1 for cancel.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import com.obvovo.R

class RateAppDialog(context: Context) : AlertDialog(context, R.style.WaveDialog) {
    private var btnSend: Button? = null
    private var btnCancel: Button? = null
    /**
     * Null until onCreate has run.
     */
    @JvmField var ratingBar: RatingBar? = null
    @JvmField var onSendListener: (() -> Unit)? = null

    init {
        // A touch outside does not close it, but the dialog stays cancelable.
        setCanceledOnTouchOutside(false)
    }

    fun setOnSendListener(listener: () -> Unit) {
        onSendListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rate_app_dialog)
        btnSend = findViewById(R.id.btnSend)
        btnCancel = findViewById(R.id.btnCancel)
        ratingBar = findViewById(R.id.rbRate)
        // The !! throws if the layout lacks the send or cancel button.
        btnSend!!.setOnClickListener(RatingOrDismissClickListener(this, 0))
        btnCancel!!.setOnClickListener(RatingOrDismissClickListener(this, 1))
    }

    companion object {
        @JvmField
        val defaultState = 0
    }
}
