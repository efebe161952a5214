package com.obvovo.helper

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvovo.data.entity.Millis

/**
 * Gives the registration steps of one activity the same data: it is kept in a ViewModel of that
 * activity.
 */
class RegistrationHelper(activity: FragmentActivity?) {

    val registrationData: RegistrationData =
        ViewModelProvider(activity!!).get(RegistrationData::class.java)

    class RegistrationData : ViewModel() {
        var nickname: String? = null
        var email: String? = null
        var birthDate: Millis? = null
    }
}
