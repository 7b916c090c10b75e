/*
 * Forwards any click to the fragment's goToArtist, whichever view received it.
 */
package nl.dalravan.app.fragments

import android.view.View

/**
 * Opens the detail of the card screen's current artist.
 */
class LineupCreatorFragmentAvatarListener(private val fragment: LineupCreatorFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.goToArtist()
    }
}
