/*
 * Inflates the onboarding layout and wires its start button. OnboardingViewModel is scoped to the
 * activity, so the flag written through its storage is read from the same store by the other
 * screens.
 */
package nl.dalravan.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import nl.dalravan.app_core.viewModels.OnboardingViewModel
import nl.dalravan.app_core.viewModels.ShowOnboardingUpdate
import nl.dalravan.dalravan_android.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Explains the app on a first start. Its button stores that onboarding is done and returns to the
 * card screen.
 */
class OnboardingFragment : Fragment() {

    /**
     * sharedViewModel scopes the instance to the host activity, not to this fragment.
     */
    private val onboardingVM: OnboardingViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.startButton).setOnClickListener {
            // The flag is stored before leaving, so the screen returned to already reads
            // onboarding as done.
            onboardingVM.storage.update(ShowOnboardingUpdate(false))
            findNavController().popBackStack()
        }
    }
}
