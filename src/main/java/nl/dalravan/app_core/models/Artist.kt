/*
 * Immutable artist record that Moshi reads from JSON, mapping snake_case keys onto properties,
 * with everything except id and name defaulting to null. Two computed properties derive display
 * text and a video id. The companion's DiffUtil callback treats artists with the same id as the
 * same item and compares all fields for content changes.
 */
package nl.dalravan.app_core.models

import androidx.recyclerview.widget.DiffUtil
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Artist(
    val id: Long,
    val name: String,

    val description: String? = null,
    val avatar: String? = null,
    val type: String? = null,
    @Json(name = "type_id") val typeId: String? = null,
    val genres: List<String>? = null,
    val occasions: List<String>? = null,
    @Json(name = "sounds_like") val soundsLike: String? = null,
    val address: String? = null,
    @Json(name = "video_embed_url") val videoUrl: String? = null,
    val url: String? = null,
    @Json(name = "covers") val coverBand: Int? = null,
    @Json(name = "euro_price") val price: String? = null,
    val country: String? = null,
    @Json(name = "av_color") val avColor: String? = null
) {
    val genreString: String
        get() {
            // Joins at most six genres as hashtags, so [rock, pop] gives "#rock #pop", and null
            // genres give an empty string.
            return genres?.take(6)?.joinToString(" #", prefix = "#") ?: ""
        }

    val ytVideoId: String?
        get() {
            // The query string is dropped before matching, and a null videoUrl returns null.
            val pureUrl = videoUrl?.split("?")?.firstOrNull() ?: return null
            val regex = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+".toRegex()
            // For a YouTube-style URL the id is the last path segment, so a path ending in
            // /embed/abc gives abc.
            if (pureUrl.matches(regex)) {
                return pureUrl
                    .split("/")
                    .lastOrNull()
            }
            return null
        }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<Artist>() {
            override fun areItemsTheSame(oldItem: Artist, newItem: Artist): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Artist, newItem: Artist): Boolean =
                oldItem == newItem
        }
    }
}
