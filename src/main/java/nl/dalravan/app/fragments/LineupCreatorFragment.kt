/*
 * Drives the lineup card screen, where a MotionLayout animates the artist card to a yes, no or
 * back state. On completion the fragment calls like, dislike or previous on the view model, and
 * 250 ms later sends the card on to an end state, after which it jumps back to base with the
 * buttons re-enabled. A YouTube player plays the current artist's clip, gated by videoPlayAllowed,
 * which is cleared while onboarding is shown and set again when navigation returns here. The mute
 * flag survives recreation through the saved-state bundle, and avatars of loaded artists are
 * preloaded while the fragment is started. Binding and player exist only between view creation and
 * onDestroyView, so the fragment reaches them through null-safe calls.
 */
package nl.dalravan.app.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nl.dalravan.app.databinding.FragmentLineupCreatorBinding
import nl.dalravan.app_core.network.RequestStatus
import nl.dalravan.app_core.viewModels.LineupCreatorViewModel
import nl.dalravan.app_core.viewModels.OnboardingViewModel
import nl.dalravan.dalravan_android.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LineupCreatorFragment : Fragment() {

	/**
	 * Both are obtained with Koin's sharedViewModel, so the same instances are seen by other
	 * fragments of the hosting activity.
	 */
	private val lineupCreatorVM: LineupCreatorViewModel by sharedViewModel()
	private val onboardingVM: OnboardingViewModel by sharedViewModel()
	/**
	 * Lives only between onStart and onStop, where it is cancelled and cleared.
	 */
	private var imagePreloaderJob: Job? = null
	private var binding: FragmentLineupCreatorBinding? = null
	/**
	 * Cleared in onResume just before navigating to onboarding, so neither onReady nor an artist
	 * change starts a clip behind it; navListener sets it again.
	 */
	private var videoPlayAllowed = true
	/**
	 * Saved under is_muted and pushed to the player and button by renderMuteButton.
	 */
	var isMuted = false

	@VisibleForTesting
	var youtubePlayer: YouTubePlayer? = null

	@VisibleForTesting
	var videoToPlay: String? = null

	private val ytPlayerListener = object : AbstractYouTubePlayerListener() {
		override fun onReady(youTubePlayer: YouTubePlayer) {
			youtubePlayer = youTubePlayer
			// Mute state is applied before playVideo, so the newly loaded clip follows it.
			renderMuteButton()
			playVideo()
		}
	}

	@VisibleForTesting
	fun playVideo() {
		if (!videoPlayAllowed) return
		youtubePlayer?.play()
		// With no videoToPlay, this play-pause pair leaves the player paused and nothing is
		// loaded.
		youtubePlayer?.pause()
		videoToPlay?.let { videoIdToPlay ->
			// Start the video 20 seconds in
			youtubePlayer?.loadVideo(videoIdToPlay, 20F)
		}

	}

	/**
	 * Added in onResume and removed in onPause; on coming back to this destination, for example
	 * from onboarding or the artist page, it re-allows video and restarts the current clip.
	 */
	private val navListener: NavController.OnDestinationChangedListener =
		NavController.OnDestinationChangedListener { _, destination, _ ->
			if (destination.id == R.id.lineupCreatorFragment) {
				videoPlayAllowed = true
				playVideo()
			}
		}

	private val transitionListener = object : MotionLayout.TransitionListener {
		override fun onTransitionStarted(
			motionLayout: MotionLayout?,
			startId: Int,
			endId: Int
		) {
			// All three buttons are locked for the length of any card animation, so taps cannot
			// start another transition mid-way.
			binding?.let { binding ->
				binding.backButton.isEnabled = false
				binding.yesButton.isEnabled = false
				binding.noButton.isEnabled = false
			}
		}

		override fun onTransitionChange(
			motionLayout: MotionLayout?,
			startId: Int,
			endId: Int,
			progress: Float
		) {
		}

		override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
			when (currentId) {
				R.id.yesState -> {
					// The vote is recorded first; the delayed call then animates to endState over
					// 200 ms, and that completion falls into the else branch below.
					lineupCreatorVM.currentArtist.value?.let {
						lineupCreatorVM.like(it)
					}
					Handler(Looper.getMainLooper()).postDelayed(
						{
							// If the view was destroyed during the 250 ms delay, binding is null
							// and the animation is skipped.
							binding?.rootView?.transitionToState(R.id.endState, 200)
						},
						250
					)
				}
				R.id.noState -> {
					lineupCreatorVM.currentArtist.value?.let {
						lineupCreatorVM.dislike(it)
					}
					Handler(Looper.getMainLooper()).postDelayed(
						{
							binding?.rootView?.transitionToState(R.id.endState, 200)
						},
						250
					)
				}
				R.id.backState -> {
					// The previous artist then reaches the card through ArtistObserver.
					lineupCreatorVM.previous()
					Handler(Looper.getMainLooper()).postDelayed(
						{
							binding?.rootView?.transitionToState(R.id.endState, 200)
						},
						250
					)
				}
				else -> {
					binding?.let { binding ->
						// Reset the card to its base state and re-enable the buttons, back only where
						// the view model allows it
						binding.rootView.jumpToState(R.id.base)
						// A null LiveData value counts as false here.
						binding.backButton.isEnabled = lineupCreatorVM.canGoBackLiveData.value == true
						binding.yesButton.isEnabled = true
						binding.noButton.isEnabled = true
					}
				}
			}
		}

		override fun onTransitionTrigger(
			motionLayout: MotionLayout?,
			triggerId: Int,
			positive: Boolean,
			progress: Float
		) {
		}

	}

	@VisibleForTesting
	fun goToArtist() {
		// Does nothing while no artist is loaded; otherwise the id travels as the artistId
		// argument.
		val artist = lineupCreatorVM.currentArtistLiveData.value ?: return
		NavHostFragment.findNavController(this)
			.navigate(R.id.toArtist, Bundle().apply { putLong("artistId", artist.id) })
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Defaults to unmuted on first creation.
		isMuted = savedInstanceState?.getBoolean("is_muted", false) ?: false
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		binding = FragmentLineupCreatorBinding.inflate(inflater)
		return binding?.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The player belongs to the view being destroyed; a new view's onReady sets it again.
		youtubePlayer = null
		binding = null
	}

	override fun onPause() {
		super.onPause()
		NavHostFragment.findNavController(this)
			.removeOnDestinationChangedListener(navListener)
	}

	override fun onResume() {
		super.onResume()

		NavHostFragment.findNavController(this).addOnDestinationChangedListener(navListener)
		if (onboardingVM.storage.data.value.shouldShowOnboarding) {
			// Navigation happens only when this fragment is the current destination, not when
			// another screen is already on top.
			if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.lineupCreatorFragment) {
				videoPlayAllowed = false
				NavHostFragment.findNavController(this)
					.navigate(R.id.toOnboarding, Bundle())
			}
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putBoolean("is_muted", isMuted)
		super.onSaveInstanceState(outState)
	}

	override fun onStart() {
		super.onStart()
		// Each Success emission preloads every artist's avatar into Glide so later loads can come
		// from cache; other statuses are ignored.
		imagePreloaderJob = lifecycleScope.launch {
			lineupCreatorVM.artistsLoadingStatus.collect {

				(it as? RequestStatus.Success)?.response?.data?.forEach {
					Glide.with(this@LineupCreatorFragment).load(it.avatar).preload()
				}
			}
		}
	}

	override fun onStop() {
		super.onStop()
		imagePreloaderJob?.cancel()
		imagePreloaderJob = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// youtubePlayer is still null here, so only the label and icon change; onReady later
		// applies mute to the player.
		renderMuteButton()
		binding?.let { binding ->
			viewLifecycleOwner.lifecycle.addObserver(binding.videoView)
			// An empty custom layout replaces the player's default controls.
			binding.videoView.inflateCustomPlayerUi(R.layout.ayp_empty_layout)
			binding.videoView.addYouTubePlayerListener(ytPlayerListener)
			binding.titleView.isSelected = true
			binding.audioButton.setOnClickListener(
				LineupCreatorFragmentAudioListener(
					this
				)
			)
			binding.avatarView.setOnClickListener(LineupCreatorFragmentAvatarListener(this))
			binding.titleView.setOnClickListener { goToArtist() }
			// These observers are bound to viewLifecycleOwner, so they are removed with the view
			// that owns the binding they hold.
			lineupCreatorVM.currentArtistLiveData.observe(
				viewLifecycleOwner,
				ArtistObserver(binding, this)
			)
			lineupCreatorVM.lineupLiveData.observe(
				viewLifecycleOwner,
				LineupObserver(binding, this)
			)
			lineupCreatorVM.canGoBackLiveData.observe(viewLifecycleOwner, BackButtonObserver(binding))

			binding.rootView.setTransitionListener(transitionListener)
		}
	}

	/**
	 * Each part is skipped when player or binding is null; the label and icon show what a tap
	 * would do, so a muted state shows unmute.
	 */
	fun renderMuteButton() {
		if (isMuted) {
			youtubePlayer?.mute()
			binding?.audioButton?.setText(R.string.lineup_unmute)
			binding?.audioButton?.setIconResource(R.drawable.ic_mute)
		} else {
			youtubePlayer?.unMute()
			binding?.audioButton?.setText(R.string.lineup_mute)
			binding?.audioButton?.setIconResource(R.drawable.ic_unmute)
		}
	}
}
