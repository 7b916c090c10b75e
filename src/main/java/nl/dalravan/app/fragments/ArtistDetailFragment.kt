package nl.dalravan.app.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import nl.dalravan.app.databinding.FragmentArtistDetailBinding
import nl.dalravan.app_core.viewModels.LineupCreatorViewModel
import nl.dalravan.dalravan_android.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The [Fragment] used for displaying details of an artist.
 */
class ArtistDetailFragment: Fragment() {

    /**
     * Used to open this fragment with an artist ID.
     */
    private val args: ArtistDetailFragmentArgs by navArgs()

    /**
     * Binds the ArtistDetailFragment class to the fragment_artist_detail.xml
     * layout file that is inflated in its [onCreateView] method.
     */
    private var binding: FragmentArtistDetailBinding? = null

    /**
     * Gets or creates the shared lineup creator viewmodel.
     */
    private val lineupCreatorVM: LineupCreatorViewModel by sharedViewModel()

    /**
     * The video ID to cue once the YouTube player is ready.
     */
    private var videoToPlay: String? = null

    /**
     * A reference to the YouTube player.
     */
    private var youtubePlayer: YouTubePlayer? = null

    /**
     * Stores the player once it is ready and cues any video requested before then, so a video
     * chosen earlier is not lost.
     */
    private val ytPlayerListener = object : AbstractYouTubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) {
            this@ArtistDetailFragment.youtubePlayer = youTubePlayer
            if (videoToPlay != null) {
                youTubePlayer.cueVideo(videoToPlay!!, 0F)
                // Cleared so the pending video is cued only once.
                videoToPlay = null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View{
        // Inflated with no parent and not attached; the returned root is what the fragment shows
        // as its view.
        binding = FragmentArtistDetailBinding.inflate(inflater, null, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This player belongs to the destroyed view. Dropping it makes the next view queue its
        // video in videoToPlay until its own player reports ready.
        binding?.videoView?.release()
        youtubePlayer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.apply {
            videoView.addYouTubePlayerListener(ytPlayerListener)

            // Look the artist up in the lineup first, then in all loaded artists.
            val artist = lineupCreatorVM.storage.data.value.lineup.firstOrNull {
                it.id == args.artistId
            } ?: lineupCreatorVM.artists.value.firstOrNull {
                it.id == args.artistId
            } ?: return

            // Reached only when the artist was found; otherwise the views keep their layout
            // defaults and no click listeners are set.
            Glide.with(this@ArtistDetailFragment)
                .load(artist.avatar)
                .into(avatarImage)

            if (artist.ytVideoId != null) {
                // Set up the YouTube video after it gets ready,
                // or if it was already ready, set the video to be cued as it will not
                // automatically start playing.
                if (youtubePlayer != null) {
                    youtubePlayer?.cueVideo(artist.ytVideoId!!, 0f)
                } else {
                    videoToPlay = artist.ytVideoId
                }
            }

            priceView.text = artist.price

            // Shows soundsLike when the description is null or empty.
            descriptionView.text =
                if (artist.description.isNullOrEmpty())
                    artist.soundsLike
                else artist.description

            genreView.text = artist.genreString

            viewToolbar.title = artist.name

            viewToolbar.setNavigationOnClickListener {
                findNavController().popBackStack()
            }

            profileButton.setOnClickListener {
                startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(artist.url)
                ))
            }

            shareButton.setOnClickListener {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.share_subject)
                )
                // The text is the formatted message with the artist name, a blank line, then the
                // artist URL.
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    String.format(
                            getString(R.string.share_message_artist),
                            artist.name
                        ) + "\n\n${artist.url}")
                // The chooser asks for an app every time instead of using a remembered default.
                startActivity(Intent.createChooser(share, getString(R.string.share_chooser)))
            }
        }
    }
}
