/*
 * Checks which screen the app opens on, depending on the stored onboarding flag.
 */
package nl.dalravan.app

import nl.dalravan.app.fragments.LineupCreatorFragment
import nl.dalravan.app.fragments.OnboardingFragment
import nl.dalravan.dalravan_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTestBase() {
    @Test
    fun firstStartShowsOnboardingUntilItsButtonIsTapped() {
        // The artist is not awaited, because the card screen is not shown yet.
        start(onboardingDone = false, waitForArtist = false)
        assertTrue(fragment() is OnboardingFragment)
        click(R.id.startButton)
        waitUntil { fragment() is LineupCreatorFragment && text(R.id.titleView).isNotEmpty() }
        assertFalse(storage().data.value.shouldShowOnboarding)
        val video = vm().currentArtist.value!!.ytVideoId
        // Once onboarding is done, the card screen's player loads the video at 20 seconds.
        assertEquals("javascript:loadVideo('$video',20.0)", shadowOf(readyPlayer(R.id.videoView)).lastLoadedUrl)
    }

    @Test
    fun laterStartStaysOnTheCardScreen() {
        start()
        assertTrue(fragment() is LineupCreatorFragment)
    }
}
