/*
 * Gives typed access to the card screen layout, whose root must be a MotionLayout. inflate builds
 * the tree without a parent, and the private constructor resolves each child by id once. The
 * non-null field types make a missing id fail at construction with a NullPointerException.
 */
package nl.dalravan.app.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.material.button.MaterialButton
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import nl.dalravan.dalravan_android.R

/**
 * View binding of fragment_lineup_creator.xml, written by hand in the shape the Android Gradle
 * plugin generates.
 */
class FragmentLineupCreatorBinding private constructor(val root: MotionLayout) {
    /**
     * The same instance as root, exposed under a second name.
     */
    val rootView: MotionLayout = root
    val titleView: TextView = root.findViewById(R.id.titleView)
    val subTitleView: TextView = root.findViewById(R.id.subTitleView)
    val avatarView: ImageView = root.findViewById(R.id.avatarView)
    val bgView: ImageView = root.findViewById(R.id.bgView)
    val videoView: YouTubePlayerView = root.findViewById(R.id.videoView)
    val backButton: MaterialButton = root.findViewById(R.id.backButton)
    val yesButton: MaterialButton = root.findViewById(R.id.yesButton)
    val noButton: MaterialButton = root.findViewById(R.id.noButton)
    val lineupButton: MaterialButton = root.findViewById(R.id.lineupButton)
    val audioButton: MaterialButton = root.findViewById(R.id.audioButton)

    companion object {
        // No parent is passed, so the XML root's layout parameters are not resolved against a
        // container; the cast throws ClassCastException if the layout's root is not a
        // MotionLayout.
        fun inflate(inflater: LayoutInflater): FragmentLineupCreatorBinding =
            FragmentLineupCreatorBinding(inflater.inflate(R.layout.fragment_lineup_creator, null, false) as MotionLayout)
    }
}
