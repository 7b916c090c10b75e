/*
 * Base for the Robolectric UI tests. start brings up MainActivity, and the helpers read views,
 * send taps and touches, answer cards and ready the video player. All waiting goes through
 * waitUntil, which advances the main looper in 16 ms frames, draws the window and sleeps in real
 * time, so animations, image loads and coroutines progress between checks. controller and activity
 * are set only by start, so every view helper needs start to have run.
 */
package nl.dalravan.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import nl.dalravan.app_core.LocalStorage
import nl.dalravan.app_core.models.LocalData
import nl.dalravan.app_core.viewModels.LineupCreatorViewModel
import nl.dalravan.app_core.viewModels.ShowOnboardingUpdate
import nl.dalravan.dalravan_android.R
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import stubs.StandIn
import java.time.Duration

/** The tests' one helper: starts the app against the stand-in and drives its looper. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var controller: ActivityController<MainActivity>
    lateinit var activity: MainActivity

    /**
     * Stops the global Koin context after each test, so the app can start it afresh for the next
     * one.
     */
    @After
    fun stopApp() = stopKoin()

    /**
     * Resolved from the global Koin context, so this works only while Koin is running.
     */
    fun storage(): LocalStorage<LocalData> = GlobalContext.get().get()

    fun vm(): LineupCreatorViewModel = activity.getViewModel()

    /** Starts MainActivity; with [onboardingDone] the stored flag is cleared first. */
    fun start(onboardingDone: Boolean = true, waitForArtist: Boolean = true): MainActivity {
        // StandIn's recorded user responses are cleared before the activity exists, so any
        // response polled later comes from this test.
        StandIn.start()
        StandIn.userResponses.clear()
        // Written before the activity is built, so the first screen is chosen with onboarding
        // already marked done.
        if (onboardingDone) storage().update(ShowOnboardingUpdate(false))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // Waits for both the view model's artist and the bound title, so tests begin on a
        // filled-in card.
        if (waitForArtist) waitUntil { vm().currentArtist.value != null && text(R.id.titleView).isNotEmpty() }
        return activity
    }

    fun fragment(): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int): String = view<android.widget.TextView>(id).text.toString()

    fun click(id: Int) = view<View>(id).performClick()

    /**
     * Set on each ACTION_DOWN and reused by the MOVE and UP events that follow, so all events of
     * one gesture share one down time.
     */
    private var downTime = 0L

    /** Sends [target] one finger event at ([x], [y]) in its own coordinates, then lets [wait] ms pass. */
    fun touch(target: View, action: Int, x: Float, y: Float, wait: Long = 20) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
        idle(wait)
    }

    /** Taps the middle of view [id] with a finger, through the window, as a user would. */
    fun tap(id: Int) {
        // getLocationInWindow gives the view's top-left corner in window coordinates; for example,
        // an 80×40 view at (100, 200) is tapped at (140, 220).
        val at = IntArray(2).also(view<View>(id)::getLocationInWindow)
        val (x, y) = at[0] + view<View>(id).width / 2f to at[1] + view<View>(id).height / 2f
        // Dispatched from the decor view, so the whole hierarchy handles the touch as a real tap
        // rather than only the target's click listener.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) touch(activity.window.decorView, action, x, y)
    }

    /** Taps the toolbar's navigation (up) button. */
    fun navigateUp() = view<Toolbar>(R.id.viewToolbar).let { bar -> (0 until bar.childCount).map(bar::getChildAt) }
        .first { it is ImageButton }.performClick()

    /** Taps a card button and waits until the card is back at base with the artist it leads to. */
    fun answer(button: Int) {
        // Read before the click: back leads to index − 1 and any other button to index + 1, so yes
        // on index 0 waits for artists[1]; an index out of range throws.
        val next = vm().artists.value[vm().currentIndex.value + if (button == R.id.backButton) -1 else 1]
        click(button)
        // Also waits for the MotionLayout to reach its base state, so the card transition has
        // finished.
        waitUntil { text(R.id.titleView) == next.name && view<MotionLayout>(R.id.rootView).currentState == R.id.base }
        idle(300)
    }

    /**
     * Reports the network, then the player in the YouTubePlayerView [id], ready, as the host and the
     * player's page would; returns the player's WebView.
     */
    fun readyPlayer(id: Int): WebView {
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        idle(100)
        // Walks the view tree level by level, stops at the first empty level and takes the first
        // WebView found; if there is none, NoSuchElementException is thrown.
        val webView = generateSequence(listOf(view<View>(id))) { views ->
            views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<WebView>().first()
        (shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge).sendReady()
        idle(100)
        return webView
    }

    /** Runs the main looper in real time, drawing each frame, until [done] holds. */
    fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            if (done()) return
            // Each frame advances the looper by 16 ms and draws into a bitmap one pixel larger
            // than the view, because createBitmap rejects a zero size. The real sleep lets other
            // threads move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width + 1, it.height + 1, Bitmap.Config.ARGB_8888))) }
            Thread.sleep(16)
        }
        fail("condition not met in $seconds s")
    }

    /** Lets [ms] of looper time pass, in frames. */
    fun idle(ms: Long) {
        // Uses waitUntil's ten-second default, so waiting longer than that fails the test.
        val end = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() >= end }
    }
}
