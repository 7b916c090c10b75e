/*
 * Opens the detail screen from a one-artist lineup and checks its fields, the cued video, and the
 * profile and share intents. A further test checks that the lineup and the user id survive a full
 * restart of the app and Koin.
 */
package nl.dalravan.app

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import nl.dalravan.app.fragments.ArtistDetailFragment
import nl.dalravan.app.fragments.LineupListFragment
import nl.dalravan.app_core.models.Artist
import nl.dalravan.dalravan_android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

class ArtistDetailTest : AppTestBase() {
    /**
     * description is empty while soundsLike is set; descriptionView is expected to show
     * soundsLike.
     */
    private val artist = Artist(
        id = 7, name = "Test Duo", description = "", soundsLike = "Sounds like a duo", price = "€ 500",
        avatar = "https://www.bookingsite.example/avatars/test-duo.png", genres = listOf("pop", "jazz"),
        videoUrl = "https://youtu.be/abcdefghijk", url = "https://www.bookingsite.example/artists/test-duo"
    )

    private fun openFromLineup() {
        // Stored before start, so the lineup list opened next holds exactly this artist as its
        // only row.
        storage().update { it.copy(lineup = listOf(artist)) }
        start()
        click(R.id.lineupButton)
        waitUntil { fragment() is LineupListFragment && view<RecyclerView>(R.id.recyclerView).childCount == 1 }
        view<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        waitUntil { fragment() is ArtistDetailFragment }
    }

    @Test
    fun detailShowsTheArtistCuesItsVideoAndGoesBack() {
        openFromLineup()
        val toolbar = view<Toolbar>(R.id.viewToolbar)
        assertEquals(artist.name, toolbar.title)
        assertEquals(artist.price, text(R.id.priceView))
        assertEquals(artist.soundsLike, text(R.id.descriptionView))
        assertEquals("#pop #jazz", text(R.id.genreView))
        waitUntil { view<ImageView>(R.id.avatarImage).drawable != null }
        // The detail player cues the video from 0 instead of loading it at 20 seconds as the card
        // screen does; the id comes from the short YouTube URL.
        assertEquals("javascript:cueVideo('abcdefghijk',0.0)", shadowOf(readyPlayer(R.id.videoView)).lastLoadedUrl)
        navigateUp()
        waitUntil { fragment() is LineupListFragment }
    }

    @Test
    fun profileOpensTheArtistsPage() {
        openFromLineup()
        click(R.id.profileButton)
        // nextStartedActivity removes and returns the oldest intent started.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(artist.url), view.data)
    }

    @Test
    fun shareSendsTheArtist() {
        openFromLineup()
        click(R.id.shareButton)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(activity.getString(R.string.share_chooser), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(activity.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text is the formatted message, then a blank line, then the artist's URL.
        assertEquals(activity.getString(R.string.share_message_artist, artist.name) + "\n\n" + artist.url, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun lineupAndUserSurviveARestart() {
        start()
        answer(R.id.yesButton)
        answer(R.id.yesButton)
        val before = storage().data.value
        // Destroys the activity, stops Koin and reruns the application's onCreate, so the second
        // start must read everything back from persisted storage.
        controller.pause().stop().destroy()
        stopKoin()
        activity.application.onCreate()
        start()
        assertEquals(before.lineup, storage().data.value.lineup)
        assertEquals(before.userId, storage().data.value.userId)
        // The lineup button counts the two restored likes.
        assertEquals(activity.getString(R.string.lineup_button, 2), text(R.id.lineupButton))
    }
}
