/*
 * Lets the user pick a birth date on a CalendarView that cannot go past today, then stores
 * nickname, email and that date in RegistrationHelper's registrationData before moving to the
 * count screen. selectedDateMillis is the shared state: onViewCreated seeds it from the calendar,
 * the date change listener overwrites it, and saveRegistrationData reads it when the user callback
 * runs.
 */
package com.obvovo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import androidx.navigation.fragment.findNavController
import com.obvovo.AndroidDependencyInjector
import com.obvovo.data.entity.Millis
import com.obvovo.helper.RegistrationHelper
import com.obvovo.databinding.FragmentRegisterDateBinding
import java.util.Calendar

class RegisterDateFragment : BaseFragment<FragmentRegisterDateBinding>() {

    private val tag = "RegisterDateFragment"
    override val logTag: String get() = tag

    private val getUserUseCase = AndroidDependencyInjector.getInstance().provideGetUserUseCase()

    private lateinit var mRegistrationHelper: RegistrationHelper

    /**
     * Epoch milliseconds; stays 0 only until onViewCreated reads the calendar's date.
     */
    private var selectedDateMillis = 0L

    private fun navigateNext() {
        // Saving is started before navigating; the values reach registrationData whenever
        // getUserUseCase calls back, and RegisterCountFragment later reads them with !!.
        saveRegistrationData()
        findNavController().navigate(RegisterDateDirections.actionToRegisterCount())
    }

    private fun saveRegistrationData() {
        getUserUseCase.execute { user ->
            mRegistrationHelper.registrationData.also {
                it.nickname = user.nickname
                it.email = user.msisdn + "@test.com"
                it.birthDate = Millis(selectedDateMillis)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnContinue.setOnClickListener { navigateNext() }

        mRegistrationHelper = RegistrationHelper(activity)

        binding.cvBirthDate.maxDate = System.currentTimeMillis()
        // Seeding from the displayed date means pressing continue without touching the calendar
        // still stores a date rather than 0.
        selectedDateMillis = binding.cvBirthDate.date;
        binding.cvBirthDate.setOnDateChangeListener { _: CalendarView, year: Int, month: Int, dayOfMonth: Int ->
            val calendar = Calendar.getInstance()
            // CalendarView passes a zero-based month, matching Calendar.set; the time of day is
            // kept from now, so the stored millis carry the current hour and minute.
            calendar.set(year, month, dayOfMonth)
            selectedDateMillis = calendar.timeInMillis
        }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentRegisterDateBinding =
        FragmentRegisterDateBinding.inflate(inflater, container, false)!!

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
