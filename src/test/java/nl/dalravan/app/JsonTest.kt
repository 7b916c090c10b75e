/*
 * Checks the Moshi adapters held by Koin. Artist pages get defaults but require an id,
 * LocalStorage persists LocalData and starts fresh on unreadable JSON, and user responses are
 * written with their wire names.
 */
package nl.dalravan.app

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import nl.dalravan.app_core.LocalStorage
import nl.dalravan.app_core.models.Artist
import nl.dalravan.app_core.models.ArtistsResponse
import nl.dalravan.app_core.models.FilterType
import nl.dalravan.app_core.models.LocalData
import nl.dalravan.app_core.models.UserResponseData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import java.time.LocalDateTime

class JsonTest : AppTestBase() {
    private val moshi: Moshi get() = GlobalContext.get().get()

    @Test
    fun artistPageGetsDefaultsButNeedsAnId() {
        // The unknown field x is skipped, the missing artist fields take their defaults, and the
        // wire value of filter_type maps to FilterType.BandType.
        val page = moshi.adapter(ArtistsResponse::class.java)
            .fromJson("""{"data":[{"id":1,"name":"A","x":[1]}],"filter_type":"band_type"}""")
        assertEquals(ArtistsResponse(listOf(Artist(1, "A")), null, FilterType.BandType), page)
        // An artist without an id cannot be read.
        assertThrows(JsonDataException::class.java) { moshi.adapter(Artist::class.java).fromJson("""{"name":"A"}""") }
    }

    @Test
    fun localDataRoundTripsThroughLocalStorageAndUnreadableDataStartsFresh() {
        val context = RuntimeEnvironment.getApplication()
        val data = LocalData("user-1", listOf(Artist(2, "B", genres = listOf("pop"), coverBand = 1)), false)
        storage().update { data }
        // A new LocalStorage on the same context reads back the written data, so it is persisted
        // rather than only held in memory.
        assertEquals(data, LocalStorage(LocalData::class.java, context, moshi).data.value)
        // commit writes synchronously, so the next LocalStorage reads the broken JSON and must
        // start fresh, which shows as a different userId.
        context.getSharedPreferences("dalravan_settings", 0).edit().putString("settings", "{broken").commit()
        assertNotEquals(data.userId, LocalStorage(LocalData::class.java, context, moshi).data.value.userId)
    }

    @Test
    fun userResponseIsWrittenWithItsWireNames() {
        val response = UserResponseData(
            "?", "/random-artists.json", 3, "u", UserResponseData.UserType.Session,
            UserResponseData.Interaction.Click, UserResponseData.Action.Dislike, FilterType.Neural,
            LocalDateTime.of(2026, 1, 2, 3, 4, 5)
        )
        // Properties and enums are written under their wire names, and the LocalDateTime is
        // written in ISO-8601 form without a zone.
        assertEquals(
            """{"source_id":"?","current_url":"/random-artists.json","target_id":3,"user_id":"u","user_id_type":"open",""" +
                """"interaction":"click","action":"dislike","filter_type":"gru","timestamp":"2026-01-02T03:04:05"}""",
            moshi.adapter(UserResponseData::class.java).toJson(response)
        )
    }
}
