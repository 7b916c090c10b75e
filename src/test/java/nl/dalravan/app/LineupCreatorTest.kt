/*
 * Drives the card screen: browsing and paging, liking, disliking by swipe, going back, muting,
 * loading the video and opening an artist. One test builds LineupCreatorViewModel directly on a
 * counting DalravanApi to follow the current artist across 81 likes. The other tests run through
 * the whole app and read what StandIn received.
 */
package nl.dalravan.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.widget.ImageView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import nl.dalravan.app.fragments.ArtistDetailFragment
import nl.dalravan.app.fragments.LineupCreatorFragment
import nl.dalravan.app_core.ArtistService
import nl.dalravan.app_core.models.Artist
import nl.dalravan.app_core.models.ArtistsResponse
import nl.dalravan.app_core.models.UserResponseData
import nl.dalravan.app_core.network.DalravanApi
import nl.dalravan.app_core.viewModels.LineupCreatorViewModel
import nl.dalravan.dalravan_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn
import java.time.Duration
import java.util.concurrent.TimeUnit.SECONDS

class LineupCreatorTest : AppTestBase() {
    @Test
    fun browseShowsTheCurrentArtistAndLoadsMoreNearTheEnd() {
        start()
        val first = vm().artists.value[0]
        assertEquals(first.name, text(R.id.titleView))
        assertEquals(first.genreString, text(R.id.subTitleView))
        // Waits until both the avatar image and the background image are set.
        waitUntil { view<ImageView>(R.id.avatarView).drawable != null && view<ImageView>(R.id.bgView).drawable != null }
        // The number of page requests is taken before answering, so the wait below proves that one
        // answer triggered another page.
        val pages = StandIn.pageRequests.get()
        answer(R.id.noButton)
        waitUntil { StandIn.pageRequests.get() > pages && vm().artists.value.size > 10 }
    }

    @Test
    fun theCurrentArtistStaysInStepWhenTheHistoryDropsOldArtists() {
        val api = object : DalravanApi {
            var loaded = 0L
            // Each page holds ten new artists whose ids count up from loaded, and it arrives 100
            // ms after being asked for.
            override suspend fun getNewArtists(options: Map<String, String>) =
                ArtistsResponse(List(10) { Artist(loaded++, "artist") }, null, null).also { delay(100) }
            override suspend fun putUserResponse(body: UserResponseData) {}
        }
        // MainScope runs the coroutines on the main looper, which step advances by hand.
        val model = LineupCreatorViewModel(ArtistService(MainScope(), api, storage()), api, storage())
        // 250 ms of looper time is more than the 100 ms page delay, so a requested page has
        // arrived after each step.
        val step = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
        // After each like, the current artist's id must equal the number of likes so far, even as
        // the history drops older artists.
        for (expected in 0L..80L) {
            step()
            assertEquals(expected, model.currentArtist.value!!.id)
            model.like(model.currentArtist.value!!)
        }
        repeat(2) { step(); model.previous() }
        step()
        // Liking ids 0 to 80 leaves 81 as current; two previous calls go to 80 and then 79 and
        // take each out of the lineup, so the lineup ends at 78.
        assertEquals(79L, model.currentArtist.value!!.id)
        assertEquals(78L, storage().data.value.lineup.last().id)
    }

    @Test
    fun likeAddsTheArtistToTheLineupAndSendsIt() {
        start()
        val first = vm().artists.value[0]
        answer(R.id.yesButton)
        assertEquals(listOf(first), storage().data.value.lineup)
        val sent = StandIn.userResponses.poll(10, SECONDS)!!
        assertEquals("like", sent["action"])
        assertEquals(first.id.toDouble(), sent["target_id"])
        assertEquals(storage().data.value.userId, sent["user_id"])
        assertEquals(activity.getString(R.string.lineup_button, 1), text(R.id.lineupButton))
    }

    @Test
    fun swipingTheCardLeftDislikesIt() {
        start()
        val (first, second) = vm().artists.value
        val card = view<ImageView>(R.id.avatarView)
        // Drags from the card's right edge 200 px leftwards at its vertical middle, in ten 20 px
        // moves 16 ms apart.
        val y = card.top + card.height / 2f
        for (step in 0..10) {
            val action = if (step == 0) MotionEvent.ACTION_DOWN else if (step == 10) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            touch(view(R.id.rootView), action, card.right - 20f * step, y, wait = 16)
        }
        waitUntil { text(R.id.titleView) == second.name }
        assertEquals(emptyList<Any>(), storage().data.value.lineup)
        val sent = StandIn.userResponses.poll(10, SECONDS)!!
        assertEquals("dislike", sent["action"])
        assertEquals(first.id.toDouble(), sent["target_id"])
    }

    @Test
    fun backReturnsToThePreviousArtistAndTakesItOutOfTheLineup() {
        start()
        // Back is disabled on the first artist and enabled once a previous artist exists.
        assertFalse(view<android.view.View>(R.id.backButton).isEnabled)
        answer(R.id.yesButton)
        assertTrue(view<android.view.View>(R.id.backButton).isEnabled)
        answer(R.id.backButton)
        assertEquals(emptyList<Any>(), storage().data.value.lineup)
        assertFalse(view<android.view.View>(R.id.backButton).isEnabled)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun muteFlipsTheButtonAndThePlayerAndSurvivesRecreation() {
        start()
        // Draws the audio button's icon into a 48 px bitmap and samples one pixel; the native
        // graphics mode draws real colours, so the muted and unmuted icons differ.
        val iconColour = { Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).also { view<MaterialButton>(R.id.audioButton).icon.draw(Canvas(it)) }.getPixel(12, 12) }
        val unmutedColour = iconColour()
        click(R.id.audioButton)
        assertEquals(activity.getString(R.string.lineup_unmute), text(R.id.audioButton))
        assertNotEquals(unmutedColour, iconColour())
        // The mute choice must come back after the activity is recreated.
        activity = controller.recreate().get()
        assertEquals(activity.getString(R.string.lineup_unmute), text(R.id.audioButton))
        val webView = readyPlayer(R.id.videoView)
        click(R.id.audioButton)
        idle(100)
        // Unmuting a ready player sends unMute() to the player page.
        assertEquals("javascript:unMute()", shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getString(R.string.lineup_mute), text(R.id.audioButton))
    }

    @Test
    fun readyPlayerLoadsTheCurrentVideoAt20Seconds() {
        start()
        val webView = readyPlayer(R.id.videoView)
        // The card screen starts the current artist's video at 20 seconds.
        assertEquals("javascript:loadVideo('${vm().currentArtist.value!!.ytVideoId}',20.0)", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tapOnTheAvatarOrTitleOpensTheArtist() {
        start()
        // After one like, the current artist is artists[1], whose name the detail toolbar must
        // show.
        answer(R.id.yesButton)
        for (target in listOf(R.id.avatarView, R.id.titleView)) {
            // The player is readied anew each round because returning builds a new one; the
            // previous WebView must have been destroyed.
            val player = readyPlayer(R.id.videoView)
            tap(target)
            waitUntil { fragment() is ArtistDetailFragment }
            assertEquals(vm().artists.value[1].name, view<androidx.appcompat.widget.Toolbar>(R.id.viewToolbar).title)
            activity.onBackPressedDispatcher.onBackPressed()
            waitUntil { fragment() is LineupCreatorFragment && view<ImageView>(R.id.avatarView).isLaidOut }
            assertTrue(shadowOf(player).wasDestroyCalled())
        }
    }
}
