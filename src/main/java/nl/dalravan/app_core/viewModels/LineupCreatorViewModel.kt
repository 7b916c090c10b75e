/*
 * Steps the user through fetched artists one at a time and builds a lineup from the liked ones.
 * Emissions on requestArtistPage fetch a page of artists, which artists folds into a history
 * capped at maxHistoryCount, while requestNextArtist moves currentIndex forward or back.
 * currentArtist combines the history, index and load status, picks the artist at the index shifted
 * by droppedCount, and asks for another page as the end nears. like, dislike and previous move the
 * index and report the choice, while the lineup lives in storage, which the other methods edit.
 */
package nl.dalravan.app_core.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import nl.dalravan.app_core.ArtistService
import nl.dalravan.app_core.LocalStorage
import nl.dalravan.app_core.models.Artist
import nl.dalravan.app_core.models.LocalData
import nl.dalravan.app_core.models.UserResponseData
import nl.dalravan.app_core.network.DalravanApi
import nl.dalravan.app_core.network.RequestStatus
import nl.dalravan.app_core.network.flatMapRequest

class LineupCreatorViewModel(
    val artistService: ArtistService,
    val apiService: DalravanApi,
    val storage: LocalStorage<LocalData>,
) : ViewModel() {
    /**
     * Number of artists left before the end of the history at which the next page is requested.
     */
    val pageOffSet = 10

    // Limits how many artists are kept in the history.
    val maxHistoryCount = 50

    // How many artists the limit has dropped from the front of the history. currentIndex counts
    // from the first artist loaded, so the current artist sits at currentIndex - droppedCount.
    private var droppedCount = 0

    val requestArtistPage = MutableSharedFlow<Boolean>()
    /**
     * Starts as null before any request; each emission on requestArtistPage is mapped to a
     * getNewArtists call.
     */
    val artistsLoadingStatus = requestArtistPage.flatMapRequest {
        apiService.getNewArtists(emptyMap())
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val artists: StateFlow<List<Artist>> = artistsLoadingStatus.runningFold(
        emptyList<Artist>(),
    ) { acc, new ->
        if (new is RequestStatus.Success) {
            val data = new.response.data
            if (data != null) {
                // Counts the overflow before trimming: with 45 kept and a page of 10, 45 + 10 - 50
                // = 5 artists fall off the front, so droppedCount grows by 5.
                droppedCount += (acc.size + data.size - maxHistoryCount).coerceAtLeast(0)
                acc.plus(data).takeLast(maxHistoryCount).distinct()
            } else {
                acc
            }
        } else {
            acc
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val requestNextArtist = MutableSharedFlow<Boolean>()

    /**
     * debounce keeps only the last of emissions arriving within 200 ms, so quick repeated taps
     * move the index by one step; going back stops at 0.
     */
    val currentIndex = requestNextArtist
        .debounce(200)
        .runningFold(0) { acc, isForward ->
            when {
                isForward -> acc + 1
                acc > 0 -> acc - 1
                else -> acc
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Example: with 20 artists kept and index 11, 11 > 20 - 10, so a page is requested; with an
     * empty list, index 0 > -10 also triggers the first load. Skipping while Loading keeps
     * requests from stacking.
     */
    val currentArtist = combine(
        artists,
        currentIndex,
        artistsLoadingStatus,
    ) { artistList, loadedIndex, request ->
        val index = loadedIndex - droppedCount

        // request the next page when the index nears the end of the list and no page is loading
        if (
            index > artistList.size - pageOffSet && request !is RequestStatus.Loading
        ) {
            requestArtistPage.emit(true)
        }

        // Yields null while the index is past the loaded artists, until the next page arrives.
        artistList.getOrNull(index)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)


    val currentArtistLiveData = currentArtist.asLiveData(viewModelScope.coroutineContext)
    val canGoBackLiveData = currentIndex.map {
        // True only when an earlier artist is still in the kept history.
        it > droppedCount
    }.asLiveData(viewModelScope.coroutineContext)

    val lineup = storage.data.map {
        it.lineup
    }

    val lineupLiveData = lineup.asLiveData(viewModelScope.coroutineContext)

    /**
     * distinct keeps an artist liked twice from appearing twice in the lineup.
     */
    fun like(artist: Artist) {
        storage.update { prefData ->
            prefData.copy(
                lineup = prefData.lineup.plus(listOf(artist)).distinct()
            )
        }
        viewModelScope.launch {
            requestNextArtist.emit(true)
            artistService.sendUserResponse(
                artist,
                UserResponseData.Action.Like,
            )
        }
    }

    fun dislike(artist: Artist) {
        viewModelScope.launch {
            requestNextArtist.emit(true)
            artistService.sendUserResponse(
                artist,
                UserResponseData.Action.Dislike,
            )
        }
    }

    fun previous() {
        viewModelScope.launch {
            // Takes the artist before the current one, which the user returns to, out of the
            // lineup so it can be judged again; this changes nothing if that artist was disliked.
            val artistToDelete =
                artists.value.getOrNull(currentIndex.value - droppedCount - 1)
            if(artistToDelete != null){
                removeArtist(artistToDelete)
            }
            requestNextArtist.emit(false)
        }
    }

    fun moveArtist(fromPos: Int, toPos: Int) {
        storage.update { prefData ->
            val dataList = prefData.lineup.toMutableList()
            // fromPos must lie within the lineup and toPos within the list after removal, or
            // removeAt or add throws inside the update.
            val fromValue = dataList.removeAt(fromPos)
            dataList.add(toPos, fromValue)
            prefData.copy(
                lineup = dataList.toList(),
            )
        }
    }

    fun removeArtist(artist: Artist) {
        storage.update { prefData ->
            prefData.copy(
                lineup = prefData.lineup.filter { it != artist }
            )
        }
    }

    fun reset() {
        // Clears only the lineup; the fetched history and currentIndex stay as they are.
        storage.update { prefData ->
            prefData.copy(
                lineup = emptyList()
            )
        }
    }
}
