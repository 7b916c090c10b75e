/*
 * ViewModel that only exposes a LocalStorage of LocalData; it adds no state or logic.
 */
package nl.dalravan.app_core.viewModels

import androidx.lifecycle.ViewModel
import nl.dalravan.app_core.LocalStorage
import nl.dalravan.app_core.models.LocalData

class OnboardingViewModel(
    val storage: LocalStorage<LocalData>
) : ViewModel()
