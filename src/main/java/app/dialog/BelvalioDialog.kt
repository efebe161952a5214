/*
 * Shows a dialog built from the belvalio_dialog layout, with a close icon and an install button
 * that appears only when an install action is given. The companion show() creates the dialog,
 * stores both callbacks on it and then shows it. onCreate then wires the click and dismiss
 * listeners, each of which receives the dialog itself.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.obvovo.R
import android.app.Activity

/**
 * The constructor is private, so both actions are assigned in show() before onCreate reads them.
 * Closing runs the dismiss action; installing runs the install action instead.
 */
class BelvalioDialog private constructor(context: Context) : AlertDialog(context, R.style.BelvalioDialog) {
    private lateinit var mBtnInstall: Button
    private lateinit var mIvClose: ImageView
    @JvmField var installAction: (() -> Unit)? = null
    @JvmField var dismissAction: (() -> Unit)? = null

    /**
     * Neither the back press nor a touch outside closes this dialog.
     */
    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.belvalio_dialog)
        // The !! makes onCreate throw if the layout lacks either view.
        mBtnInstall = findViewById(R.id.btnInstall)!!
        mIvClose = findViewById(R.id.ivClose)!!
        // Without an install action, the button keeps the visibility the layout gives it and gets
        // no listener.
        if (installAction != null) {
            mBtnInstall.setVisibility(View.VISIBLE)
            // The two click listeners share a class and differ only in the code they are given: 0
            // for the install button and 1 for the close icon.
            mBtnInstall.setOnClickListener(DialogClickListener(this, 0))
        }
        mIvClose.setOnClickListener(DialogClickListener(this, 1))
        setOnDismissListener(DismissCallbackListener(this))
    }

    companion object {
        fun show(
            activity: Activity,
            dismissAction: (() -> Unit)? = null,
            installAction: (() -> Unit)? = null,
        ) {
            val belvalioDialog = BelvalioDialog(activity)
            belvalioDialog.installAction = installAction
            belvalioDialog.dismissAction = dismissAction
            belvalioDialog.show()
        }
    }
}
