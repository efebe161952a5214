/*
 * Collects the last registration value, a count from 0 to 50, and submits it with the nickname,
 * email and birth date already held in RegistrationHelper through RegisterUserUseCase.
 * onViewCreated creates the helper, fills the spinner and wires the button, so those steps run
 * before any click can reach onContinueClick. The register callback adds geofences first, then
 * navigates onward on Success or only logs on Failure, leaving the user on this screen.
 */
package com.obvovo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import androidx.navigation.fragment.findNavController
import com.obvovo.geofence.GeofenceHelper
import com.obvovo.helper.RegistrationHelper
import com.obvovo.domain.result.Failure
import com.obvovo.domain.result.Success
import com.obvovo.databinding.FragmentRegisterCountBinding
import com.obvovo.domain.RegisterUserUseCase

class RegisterCountFragment : BaseFragment<FragmentRegisterCountBinding>() {

    private val tag = "RegisterCountFragment"
    override val logTag: String get() = tag

    /**
     * Created once through createUseCase and passed to bindUseCase before each register call in
     * onContinueClick.
     */
    private val mRegisterUserUseCase: RegisterUserUseCase = createUseCase { provideRegisterUserUseCase() }
    /**
     * Assigned in onViewCreated; onContinueClick relies on it, which holds because the button
     * listener is attached in that same method.
     */
    private lateinit var mRegistrationHelper: RegistrationHelper

    // Spinner entries "0" to "50"
    private fun createCountAdapter(): SpinnerAdapter {
        val items = ArrayList<String>(50)
        // The range is inclusive, so there are 51 entries and the entry at position i is the text
        // of i, e.g. position 7 holds "7".
        for (i in 0..50) {
            items.add(i.toString())
        }
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item , items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return adapter
    }

    private fun getSelectedCount(): Int {
        // The cast holds because the adapter only contains Strings; selecting "12" returns 12, and
        // with no user choice the first entry "0" is returned.
        return (binding.sCount.selectedItem as String).toInt()
    }

    private fun onContinueClick() {
        val userData = mRegistrationHelper.registrationData

        val useCase = mRegisterUserUseCase

        bindUseCase(useCase)
        // nickname and email use !!, so this throws NullPointerException unless
        // RegisterDateFragment's saveRegistrationData callback has already filled them.
        useCase.register(
            userData.nickname!!,
            userData.email!!,
            userData.birthDate,
            getSelectedCount()
        ) {

            // TODO : Do we need this?
            GeofenceHelper(navigator).addGeofences()

            // Geofences are added before this branch, so they are set up whether registration
            // succeeded or failed.
            when(it) {
                is Success -> {
                    findNavController().navigate(
                        RegisterCountDirections.actionContinue()
                    )
                }
                is Failure -> {
                    logError(it.exception)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mRegistrationHelper = RegistrationHelper(activity)
        binding.btnContinue.setOnClickListener { onContinueClick() }
        binding.sCount.adapter = createCountAdapter()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentRegisterCountBinding =
        FragmentRegisterCountBinding.inflate(inflater, container, false)!!

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
