/*
 * Toggles the fragment's isMuted first and only then redraws the mute button, so the button shows
 * the new value.
 */
package nl.dalravan.app.fragments

import android.view.View

/**
 * Flips the card screen's mute choice and shows it on the button and the player.
 */
class LineupCreatorFragmentAudioListener(private val fragment: LineupCreatorFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.isMuted = !fragment.isMuted
        fragment.renderMuteButton()
    }
}
