/*
 * Handles the begin button that starts registration. With permissions already granted it goes
 * straight to the birth date screen; otherwise it fetches the user and opens the permissions
 * screen with the nickname and registerDateFragment as the destination, so both paths end at date
 * entry.
 */
package com.obvovo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.obvovo.AndroidDependencyInjector
import com.obvovo.R
import com.obvovo.helper.PermissionHelper
import com.obvovo.databinding.FragmentStartBinding

class StartFragment : BaseFragment<FragmentStartBinding>() {

    private val tag = "StartFragment"
    override val logTag: String get() = tag

    private val getUserUseCase = AndroidDependencyInjector.getInstance().provideGetUserUseCase()

    private fun onBeginClick() {
        // Captured before the asynchronous lookup so the callback navigates with the controller
        // obtained at click time.
        val navController = findNavController()
        if (PermissionHelper.hasPermissions(requireContext())) {
            navController.navigate(StartDirections.actionToRegisterDate())
        } else {
            // The user is fetched only on this branch, because the permissions screen needs the
            // nickname while the direct path does not.
            getUserUseCase.execute {
                navController.navigate(StartDirections.actionToPermissions(
                    it.nickname,
                    R.id.registerDateFragment
                ))
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnBegin.setOnClickListener { onBeginClick() }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentStartBinding =
            FragmentStartBinding.inflate(inflater, container, false)!!

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
