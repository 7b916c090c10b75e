/*
 * Pushes each non-null artist into the card: name and genre text, a circle-cropped avatar and a
 * blurred copy of the same image as background, then hands the artist's video id to the fragment
 * and asks it to play. A null value leaves the views unchanged.
 */
package nl.dalravan.app.fragments

import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import nl.dalravan.app.databinding.FragmentLineupCreatorBinding
import nl.dalravan.app_core.models.Artist

class ArtistObserver(private val binding: FragmentLineupCreatorBinding, private val fragment: LineupCreatorFragment) : Observer<Artist?> {
    override fun onChanged(artist: Artist?) {
        if (artist != null) {
            binding.titleView.text = artist.name
            binding.subTitleView.requestLayout()
            binding.subTitleView.text = artist.genreString
            binding.subTitleView.requestLayout()
            Glide.with(fragment).load(artist.avatar)
                .circleCrop()
                .into(binding.avatarView)

            Glide.with(fragment).load(artist.avatar)
                .apply(RequestOptions().transform(
                    BlurTransformation(
                        25,
                        3
                    )))
                .into(binding.bgView)
            // videoToPlay is set before playVideo, which reads it; if no player is ready yet,
            // onReady plays the stored id later.
            fragment.videoToPlay = artist.ytVideoId
            fragment.playVideo()
        }
    }
}
