/*
 * Checks Artist's derived fields and the error handling of flatMapRequest, without starting the
 * app.
 */
package nl.dalravan.app

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import nl.dalravan.app_core.models.Artist
import nl.dalravan.app_core.network.RequestStatus
import nl.dalravan.app_core.network.flatMapRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class RulesTest {
    @Test
    fun videoIdIsCutFromYouTubeUrlsOnly() {
        // Only YouTube URLs yield an id, whether an embed path or the short host without a scheme.
        // The query is cut off, and other hosts or a missing URL give null.
        assertEquals("abc", Artist(1, "A", videoUrl = "https://www.youtube.com/embed/abc?rel=0").ytVideoId)
        assertEquals("abc", Artist(1, "A", videoUrl = "youtu.be/abc").ytVideoId)
        assertNull(Artist(1, "A", videoUrl = "https://vimeo.com/abc").ytVideoId)
        assertNull(Artist(1, "A").ytVideoId)
    }

    @Test
    fun genreStringTagsAtMostSixGenres() {
        // A seventh genre is dropped, and an artist without genres gives an empty string.
        assertEquals("#a #b #c #d #e #f", Artist(1, "A", genres = listOf("a", "b", "c", "d", "e", "f", "g")).genreString)
        assertEquals("", Artist(1, "A").genreString)
    }

    @Test
    fun aFailedRequestBecomesAnErrorStatus() = runBlocking {
        // The thrown IOException is not rethrown; the flow emits Loading and then an Error
        // carrying it.
        val statuses = flowOf(Unit).flatMapRequest { throw IOException("down") }.toList()
        assertTrue(statuses[0] is RequestStatus.Loading)
        assertEquals("down", (statuses[1] as RequestStatus.Error).error.message)
    }
}
