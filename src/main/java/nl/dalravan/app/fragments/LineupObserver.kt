/*
 * Shows the number of artists in each emitted lineup on the lineup button, formatted through the
 * lineup_button string, and makes a tap navigate to the lineup list.
 */
package nl.dalravan.app.fragments

import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import nl.dalravan.app.databinding.FragmentLineupCreatorBinding
import nl.dalravan.app_core.models.Artist
import nl.dalravan.dalravan_android.R

class LineupObserver (private val binding: FragmentLineupCreatorBinding, private val fragment: LineupCreatorFragment) : Observer<List<Artist>> {
    override fun onChanged(artistList: List<Artist>) {
        binding.lineupButton.text =
            String.format(
                fragment.getString(R.string.lineup_button),
                artistList.size
            )
        // setOnClickListener replaces the previous handler, so repeated emissions leave a single
        // listener.
        binding.lineupButton.setOnClickListener {
            NavHostFragment.findNavController(fragment)
                .navigate(R.id.toLineupList, null)
        }
    }
}
