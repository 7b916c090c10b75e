package nl.dalravan.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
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
import stubs.StandIn
import java.time.Duration

/** The tests' one helper: starts the app against the stand-in and drives its looper. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var activity: MainActivity
    private val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    @After
    fun stopApp() = stopKoin()

    fun storage(): LocalStorage<LocalData> = GlobalContext.get().get()

    fun vm(): LineupCreatorViewModel = activity.getViewModel()

    /** Starts MainActivity; with [onboardingDone] the stored flag is cleared first. */
    fun start(onboardingDone: Boolean = true, waitForArtist: Boolean = true): MainActivity {
        StandIn.start()
        StandIn.userResponses.clear()
        if (onboardingDone) storage().update(ShowOnboardingUpdate(false))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (waitForArtist) waitUntil { vm().currentArtist.value != null && text(R.id.titleView).isNotEmpty() }
        return activity
    }

    fun fragment(): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int): String = view<android.widget.TextView>(id).text.toString()

    fun click(id: Int) = view<View>(id).performClick()

    /** Runs the main looper in real time, drawing each frame, until [done] holds. */
    fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.draw(canvas)
            Thread.sleep(16)
        }
        fail("condition not met in $seconds s")
    }

    /** Lets [ms] of looper time pass, in frames. */
    fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() >= end }
    }
}
