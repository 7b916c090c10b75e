/*
 * Mirrors the view model's can-go-back flag onto the back button's enabled state on each change.
 */
package nl.dalravan.app.fragments

import androidx.lifecycle.Observer
import nl.dalravan.app.databinding.FragmentLineupCreatorBinding

class BackButtonObserver(private val binding: FragmentLineupCreatorBinding) : Observer<Boolean> {
    override fun onChanged(canGoBack: Boolean) {
        binding.backButton.isEnabled = canGoBack
    }
}
