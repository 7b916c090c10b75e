package nl.dalravan.app_core.viewModels

import nl.dalravan.app_core.models.LocalData

/**
 * Update function for LocalData that sets shouldShowOnboarding to the captured value and keeps every
 * other field.
 */
class ShowOnboardingUpdate(private val value: Boolean): (LocalData) -> LocalData {
    override fun invoke(data: LocalData): LocalData {
        return data.copy(shouldShowOnboarding = value)
    }
}
