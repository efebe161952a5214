/*
 * Introduces the user by name and asks for location permission, then leaves this screen as its nav
 * arguments direct. checkLocation goes straight to navigateAfterLocation when the permission is
 * already held. Otherwise it asks the hosting activity, cast to StayAtHomeNavigatorImpl, and posts
 * the result through activeQueue before any UI work. Leaving either pops back to the previous
 * screen or moves forward while removing this screen from the back stack.
 */
package com.obvovo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import com.obvovo.R
import com.obvovo.databinding.FragmentLocationBinding
import com.obvovo.dialog.MessageDialog
import com.obvovo.helper.PermissionHelper
import com.obvovo.navigator.StayAtHomeNavigatorImpl

class LocationFragment : BaseFragment<FragmentLocationBinding>() {
    private val tag = "LocationFragment"
    private val navArgs by navArgs<LocationFragmentArgs>()
    private val args get() = navArgs

    override val logTag get() = tag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvIntro.text = getString(R.string.sah_location_intro, args.introName())
        binding.btnCheck.setOnClickListener { checkLocation() }
    }

    private fun checkLocation() {
        // The cast assumes the hosting activity is a StayAtHomeNavigatorImpl. Both callbacks post
        // their work so that it runs on the fragment's queue.
        if (!hasLocationPermission()) {
            (activity as StayAtHomeNavigatorImpl).requestLocationPermission(object : PermissionHelper.PermissionCallback {
                override fun onPermissionRejected(asSettings: Boolean) {
                    activeQueue.post { showRejectedDialog(asSettings) }
                }

                override fun onPermissionGranted() {
                    activeQueue.post { navigateAfterLocation() }
                }
            })
        } else {
            navigateAfterLocation()
        }
    }

    private fun hasLocationPermission(): Boolean {
        return PermissionHelper.hasLocationPermission(requireContext())
    }

    private fun showRejectedDialog(asSettings: Boolean) {
        MessageDialog(
            requireActivity(),
            R.string.sah_location_rejected_body,
            asSettings
        ).show()
    }

    private fun navigateAfterLocation() {
        // Popping back returns to whichever screen opened this one, which in HomeFragment's case
        // is the home screen.
        if (args.shouldPopBack()) {
            findNavController().popBackStack()
        } else {
            // Setting popUpTo this screen with inclusive removes LocationFragment, so pressing
            // back from the next screen skips the permission screen.
            findNavController().navigate(
                args.nextDirections(),
                null,
                navOptions { popUpTo(R.id.locationFragment) { inclusive = true } }
            )
        }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLocationBinding {
        return FragmentLocationBinding.inflate(inflater, container, false)
    }
}
