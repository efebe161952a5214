/*
 * Picks the app's first screen once a user lookup finishes. A found user with permissions goes
 * home; a found user without them goes to the permissions screen, which is told to continue to
 * homeFragment; a null user goes to the start screen. isDone makes onResume start this lookup only
 * once per fragment instance.
 */
package com.obvovo.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.obvovo.R
import com.obvovo.helper.PermissionHelper
import com.obvovo.databinding.FragmentSplashBinding
import com.obvovo.usesCase.GetStayAtHomeUserUseCase

class SplashFragment : BaseFragment<FragmentSplashBinding>() {

    private val tag = "SplashFragment"
    override val logTag: String get() = tag

    /**
     * Stays true after the first onResume, so later resumes, e.g. after returning from the
     * background, do not repeat the lookup and navigation.
     */
    private var isDone = false
    private val mGetStayAtHomeUserUseCase: GetStayAtHomeUserUseCase = createUseCase { provideGetStayAtHomeUserUseCase() }

    private fun loginOrRegister() {
        mGetStayAtHomeUserUseCase.execute {
            val navController = findNavController()
            // A null result means no user is stored, which sends the flow to StartFragment's
            // registration path.
            if (it != null) {
                if (PermissionHelper.hasPermissions(requireContext())) {
                    navController.navigate(SplashDirections.actionToHome())
                } else {
                    navController.navigate(
                        SplashDirections.actionToPermissions(
                            it.name,
                            R.id.homeFragment
                        )
                    )
                }
            } else {
                navController.navigate(SplashDirections.actionToStart())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isDone == false) {
            isDone = true
            loginOrRegister()
        }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSplashBinding =
        FragmentSplashBinding.inflate(inflater, container, false)!!

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
