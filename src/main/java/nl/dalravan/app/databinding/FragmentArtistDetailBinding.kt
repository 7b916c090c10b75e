/*
 * Gives typed access to the artist detail layout. The static inflate builds the view tree and
 * passes its root to the private constructor, which looks up each child by id once. Every field is
 * typed non-null, so a layout without one of these ids makes construction throw a
 * NullPointerException.
 */
package nl.dalravan.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import nl.dalravan.dalravan_android.R

/**
 * View binding of fragment_artist_detail.xml, written by hand in the shape the Android Gradle
 * plugin generates.
 */
class FragmentArtistDetailBinding private constructor(val root: View) {
    val viewToolbar: MaterialToolbar = root.findViewById(R.id.viewToolbar)
    val videoView: YouTubePlayerView = root.findViewById(R.id.videoView)
    val avatarImage: ImageView = root.findViewById(R.id.avatarImage)
    val priceView: TextView = root.findViewById(R.id.priceView)
    val descriptionView: TextView = root.findViewById(R.id.descriptionView)
    val genreView: TextView = root.findViewById(R.id.genreView)
    val profileButton: MaterialButton = root.findViewById(R.id.profileButton)
    val shareButton: MaterialButton = root.findViewById(R.id.shareButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentArtistDetailBinding {
            // Inflation never attaches here, but a non-null parent still supplies the layout
            // parameters; attaching is done by hand on the next line.
            val root = inflater.inflate(R.layout.fragment_artist_detail, parent, false)
            // With a null parent, nothing is added and the root stays detached, even when
            // attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return FragmentArtistDetailBinding(root)
        }
    }
}
