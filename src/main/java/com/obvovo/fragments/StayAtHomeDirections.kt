package com.obvovo.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.obvovo.R

// The navigation actions of res/navigation/nav_stay_at_home.xml, one class per screen, written by
// hand in the shape the Safe Args plugin generates.

/**
 * To the location-permission screen: the name is shown in its intro; nextDestination is where it
 * goes once the permission is granted, unless popBack sends it back to the screen that opened it.
 */
class ToPermissionsDirections(
    private val actionId: Int,
    private val name: String,
    private val nextDestination: Int,
    private val popBack: Boolean = false
) : NavDirections {
    override fun getActionId(): Int = actionId

    override fun getArguments(): Bundle = Bundle().apply {
        putString(LocationFragmentArgs.ARG_NAME, name)
        putInt(LocationFragmentArgs.ARG_NEXT_DESTINATION, nextDestination)
        putBoolean(LocationFragmentArgs.ARG_POP_BACK, popBack)
    }
}

class SplashDirections private constructor() {
    companion object {
        fun actionToHome(): NavDirections = ActionOnlyNavDirections(R.id.action_splash_to_home)

        fun actionToStart(): NavDirections = ActionOnlyNavDirections(R.id.action_splash_to_start)

        fun actionToPermissions(name: String, nextDestination: Int): NavDirections =
            ToPermissionsDirections(R.id.action_splash_to_permissions, name, nextDestination)
    }
}

class StartDirections private constructor() {
    companion object {
        fun actionToRegisterDate(): NavDirections = ActionOnlyNavDirections(R.id.action_start_to_register_date)

        fun actionToPermissions(name: String, nextDestination: Int): NavDirections =
            ToPermissionsDirections(R.id.action_start_to_permissions, name, nextDestination)
    }
}

class RegisterDateDirections private constructor() {
    companion object {
        fun actionToRegisterCount(): NavDirections = ActionOnlyNavDirections(R.id.action_register_date_to_register_count)
    }
}

class RegisterCountDirections private constructor() {
    companion object {
        fun actionContinue(): NavDirections = ActionOnlyNavDirections(R.id.action_register_count_continue)
    }
}

class HomeFragmentDirections private constructor() {
    companion object {
        fun actionHomeFragmentToLocationFragment(name: String, nextDestination: Int, popBack: Boolean): NavDirections =
            ToPermissionsDirections(R.id.action_homeFragment_to_locationFragment, name, nextDestination, popBack)
    }
}
