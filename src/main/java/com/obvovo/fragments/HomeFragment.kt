/*
 * Shows a stay-at-home user's out count and elapsed confinement time in days and hours, refreshes
 * them every minute while resumed, and shares a screenshot of the screen with a text summary. On
 * resume each observed user goes through a location permission check, a counter update and a
 * restart of the minute timer, and onPause cancels that timer. updateCounters keeps the day and
 * hour strings and the out count in fields that share() reads, so sharing does nothing until a
 * user has been shown. After the first layout, adjustPadding shrinks vertical spacing in steps
 * when the content is taller than its scroll container.
 */
package com.obvovo.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.navigation.fragment.findNavController
import com.obvovo.R
import com.obvovo.data.entity.StayAtHomeUser
import com.obvovo.databinding.FragmentHomeBinding
import com.obvovo.dialog.MessageDialog
import com.obvovo.helper.PermissionHelper
import java.io.ByteArrayOutputStream
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

class HomeFragment : BaseFragment<FragmentHomeBinding>() {
    private val tag = "HomeFragment"
    private val mGetStayAtHomeUserUseCase = createUseCase { stayAtHomeUserUseCase }

    /**
     * setUpdateTimer cancels the previous timer before replacing it, and onPause cancels the
     * current one.
     */
    private var updateTimer: Timer? = null
    private var mTimesOut: Int = 0
    /**
     * Only updateCounters assigns these, and share() checks isInitialized before reading them.
     */
    private lateinit var mDaysString: String
    private lateinit var mHoursString: String

    override val logTag get() = tag

    override fun onPause() {
        updateTimer?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Every non-null emission restarts the timer with that user, so later ticks use the newest
        // user.
        mGetStayAtHomeUserUseCase.observe { user ->
            if (user == null) return@observe

            navigateToLocation(user)
            updateCounters(user)
            setUpdateTimer(user)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnShare.setOnClickListener { share() }
        // Posting defers the measurement until after layout, so svRoot and clRoot report real
        // heights.
        binding.clRoot.post { adjustPadding() }
    }

    private fun navigateToLocation(user: StayAtHomeUser) {
        if (!PermissionHelper.hasLocationPermission(requireContext())) {
            // Send to location permission screen if there's no permission at the moment. That
            // screen pops itself from the back stack once the permission is granted.
            findNavController().navigate(
                HomeFragmentDirections.actionHomeFragmentToLocationFragment(user.name, R.id.homeFragment, true)
            )
        }
    }

    private fun updateCounters(user: StayAtHomeUser) {
        binding.tvOutCounter.visibility = View.VISIBLE
        binding.tvOutCounter.text = resources.getQuantityString(
            R.plurals.sah_home_count_out,
            user.timesBeingOut, user.timesBeingOut
        )

        // The difference is clamped at zero, so a start date in the future shows 0 days and 0
        // hours. For example, 90,000,000 ms gives 1 day (86,400,000 ms), and the 3,600,000 ms left
        // over gives 1 hour.
        val elapsedTime = max(0L, System.currentTimeMillis() - user.confinationStartDate.ms)
        val daysOut = (elapsedTime / (3600000L * 24)).toInt()
        val hoursOut = (elapsedTime % (3600000L * 24) / 3600000).toInt()
        mDaysString = resources.getQuantityString(
            R.plurals.sah_home_days_out, daysOut, daysOut
        )
        mHoursString = resources.getQuantityString(
            R.plurals.sah_home_hours_out, hoursOut, hoursOut
        )
        // Stored so that share() can put the same count in the shared text.
        mTimesOut = user.timesBeingOut

        binding.tvDayCounter.text = mDaysString
        binding.tvHourCounter.text = mHoursString
    }

    private fun setUpdateTimer(user: StayAtHomeUser) {
        updateTimer?.cancel()
        // The task is first run with no delay, then every 60,000 ms, on the timer's own thread. It
        // therefore posts to activeQueue before touching any views.
        updateTimer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    activeQueue.post {
                        tracker.log(logTag, "Updating texts…")
                        updateCounters(user)
                    }
                }
            }, 0, 1000L.times(60))
        }
    }

    private fun share() {
        // Returns without any feedback if no user has been shown yet.
        if (!::mDaysString.isInitialized || !::mHoursString.isInitialized) return
        // Without storage permission the permission is requested instead, and once it is granted
        // share() runs again.
        if (PermissionHelper.hasStoragePermission(requireContext())) {
            val timeText = getString(R.string.sah_share_time, mDaysString, mHoursString)
            val shareText = getString(R.string.sah_share_text, timeText, mTimesOut)

            // The intent carries the summary text and the JPEG screenshot together. The read grant
            // flag lets the chosen app open the image URI.
            val shareIntent = Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, shareText)
                .putExtra(Intent.EXTRA_STREAM, shareImageUri)
                .setType("image/jpeg")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            startActivity(Intent.createChooser(shareIntent, null))
        } else {
            requestImagePermission()
        }
    }

    /**
     * Each read captures the whole fragment view and inserts it into MediaStore as a new image, so
     * every share adds another gallery entry.
     */
    private val shareImageUri: Uri get() = saveBitmapToUri(captureView(view!!))

    private fun adjustPadding() {
        val horizontalPadding =
            resources.getDimensionPixelSize(R.dimen.sah_margin_horizontal)
        val horizontalPaddingEnd =
            resources.getDimensionPixelSize(R.dimen.sah_margin_horizontal)
        val verticalPaddingBottom =
            resources.getDimensionPixelSize(R.dimen.sah_margin_bottom)
        val verticalPaddingTop =
            resources.getDimensionPixelSize(R.dimen.sah_margin_top)
        val lockVerticalMargin =
            resources.getDimensionPixelSize(R.dimen.sah_home_lock_margin_top)
        val countersVerticalMargin =
            resources.getDimensionPixelSize(R.dimen.sah_home_lock_text_bottom_margin)

        // Top padding and the lock margin shrink in eighths, while the bottom padding and the
        // counters margin shrink in twelfths.
        val paddingStepTop = verticalPaddingTop / 8
        val paddingStepBottom = verticalPaddingBottom / 12
        val lockMarginStepTop = lockVerticalMargin / 8
        val lockTextStepTop = countersVerticalMargin / 12
        val maxSize = binding.svRoot.height
        val contentSize = binding.clRoot.height
        var diffToCut = max(contentSize - maxSize, 0)

        tracker.log(logTag, "MaxSize is $maxSize, " +
                    "contentSize is $contentSize, " +
                    "diff to cut $diffToCut")

        tracker.log(logTag, "Starting with paddingTop $verticalPaddingTop and lockMarginTop $lockVerticalMargin")

        var verticalPaddingTopOut = verticalPaddingTop
        var lockVerticalMarginOut = lockVerticalMargin
        var countersVerticalMarginOut = countersVerticalMargin
        var verticalPaddingBottomOut = verticalPaddingBottom

        // Each pass subtracts one step from every value and the full step sum from diffToCut, even
        // when a value is already clamped at 0. For example, top 80, lock 40, counters 24 and
        // bottom 48 give steps 10, 5, 2 and 4, which sum to 21. A diff of 50 then takes 3 passes
        // and ends at 50, 25, 18 and 36.
        while (diffToCut > 0 && verticalPaddingTopOut > 0 && lockVerticalMarginOut > 0) {
            verticalPaddingTopOut = max(0, verticalPaddingTopOut - paddingStepTop)
            lockVerticalMarginOut = max(0, lockVerticalMarginOut - lockMarginStepTop)
            countersVerticalMarginOut = max(0, countersVerticalMarginOut - lockTextStepTop)
            verticalPaddingBottomOut = max(0, verticalPaddingBottomOut - paddingStepBottom)
            diffToCut -= paddingStepTop +
                         lockMarginStepTop +
                         lockTextStepTop +
                         paddingStepBottom
        }

        tracker.log(logTag, "Ended with paddingTop $verticalPaddingTopOut and lockMarginTop $lockVerticalMarginOut")

        // Both horizontal sides are set from sah_margin_horizontal, and only the vertical padding
        // is shrunk.
        binding.clRoot.setPadding(
            horizontalPadding,
            verticalPaddingTopOut,
            horizontalPaddingEnd,
            verticalPaddingBottomOut,
        )

        // The shrunk margins go to the lock image and the out counter, which both sit inside the
        // ConstraintLayout.
        binding.ivHomeLock.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = lockVerticalMarginOut
        }

        binding.tvOutCounter.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = countersVerticalMarginOut
        }
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out with a
     * non-zero width and height.
     */
    private fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        return bitmap
    }

    private fun saveBitmapToUri(bitmap: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage returns the new entry's URI as a string, which is then parsed into a Uri.
        val path = MediaStore.Images
            .Media
            .insertImage(context!!.contentResolver, bitmap, "Share image", null)

        return Uri.parse(path)
    }

    private fun requestImagePermission() {
        // A grant re-posts share(), which finds the permission present this time. A rejection
        // shows a dialog, and asSettings is passed through to it.
        navigator.requestStoragePermission(object : PermissionHelper.PermissionCallback {
            override fun onPermissionGranted() {
                activeQueue.post { share() }
            }

            override fun onPermissionRejected(asSettings: Boolean) {
                MessageDialog(
                    requireActivity(),
                    R.string.sah_external_write_rejected_body,
                    asSettings
                ).show()
            }
        })
    }

    /**
     * The binding is inflated without attaching it to the container.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHomeBinding {
        return FragmentHomeBinding.inflate(inflater, container, false)
    }
}
