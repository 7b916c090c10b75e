/*
 * Moshi-read response holding a nullable artist list, a nullable next string and a filter type.
 */
package nl.dalravan.app_core.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArtistsResponse(
    val data: List<Artist>?,
    val next: String?,
    @Json(name = "filter_type")
    val filterType: FilterType?
)
