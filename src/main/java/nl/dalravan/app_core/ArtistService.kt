/*
 * Turns each page link emitted into requestArtistPage into a call to getNewArtists, and shares the
 * resulting request statuses eagerly in the given scope. Three views are built from that one
 * shared stream: the latest status, a bounded history of successful responses, and a flat list of
 * the artists in that history. sendUserResponse reads the history to report what the user did with
 * an artist. It fills in the page link and filter type from the newest response that contains that
 * artist.
 */
package nl.dalravan.app_core

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import nl.dalravan.app_core.models.Artist
import nl.dalravan.app_core.models.ArtistsResponse
import nl.dalravan.app_core.models.FilterType
import nl.dalravan.app_core.models.LocalData
import nl.dalravan.app_core.models.UserResponseData
import nl.dalravan.app_core.network.DalravanApi
import nl.dalravan.app_core.network.RequestStatus
import nl.dalravan.app_core.network.flatMapRequest

class ArtistService(scope: CoroutineScope,
                    private val api: DalravanApi,
                    private val storage: LocalStorage<LocalData>,
                    private val maxHistoryCount: Int = 20) {

    val requestArtistPage = MutableSharedFlow<String?>()
    val artistsLoader: SharedFlow<RequestStatus<ArtistsResponse>> = requestArtistPage.flatMapRequest { next ->
        // Forward the query parameters of the "next" page url to the api
        val query = if (next == null) emptyMap()
        else {
            val uri = Uri.parse(next)
            val params = HashMap<String, String>()
            for (key in uri.queryParameterNames) {
                if (key != null) {
                    // Keys with no value are skipped. For a repeated key, getQueryParameter
                    // returns its first value.
                    val value = uri.getQueryParameter(key)
                    if (value != null) {
                        params[key] = value
                    }
                }
            }
            params
        }

        api.getNewArtists(query)
    }.shareIn(scope, SharingStarted.Eagerly)

    val artistsLoadingStatus: StateFlow<RequestStatus<ArtistsResponse>?> =
        artistsLoader.stateIn(scope, SharingStarted.Eagerly, null)
    /**
     * Only successful responses are kept, and the list starts empty. With maxHistoryCount 20, a
     * 21st success drops the oldest page.
     */
    val resultHistory: StateFlow<List<ArtistsResponse>> =
        artistsLoader
            .mapNotNull { (it as? RequestStatus.Success<ArtistsResponse>)?.response }
            .runningFold(listOf<ArtistsResponse>()) { accumulator, value ->
                (accumulator + value).takeLast(maxHistoryCount)
            }.stateIn(scope, SharingStarted.Eagerly, listOf())

    val artists: StateFlow<List<Artist>> = resultHistory
        .map {
            // Concatenates the pages in the order they arrived, so the list holds only artists
            // from the retained pages. A page whose data is null adds nothing.
            it.flatMap { it.data ?: listOf() }
        }.stateIn(scope, SharingStarted.Eagerly, listOf())

    suspend fun sendUserResponse(artist: Artist, action: UserResponseData.Action) {
        // lastOrNull picks the newest page containing the artist, matched with Artist equality. If
        // no page matches, the default link and the Neural filter are used.
        val mostRecentResponse =
            resultHistory.value.lastOrNull { it.data?.contains(artist) ?: false }
        val userResponse = UserResponseData(
            sourceId = "?",
            currentUrl = mostRecentResponse?.next ?: "/random-artists.json",
            targetId = artist.id,
            userId = storage.data.value.userId,
            userIdType = UserResponseData.UserType.Session,
            interaction = UserResponseData.Interaction.Click,
            action = action,
            filterType = (mostRecentResponse?.filterType ?: FilterType.Neural)
        )
        api.putUserResponse(userResponse)
    }

}
