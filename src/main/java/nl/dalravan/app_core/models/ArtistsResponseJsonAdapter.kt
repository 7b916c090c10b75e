/*
 * Converts ArtistsResponse to and from a JSON object with the keys data, next and filter_type,
 * handing each value to an adapter taken from the given Moshi. fromJson reads the object once,
 * matches keys by their index in options, skips unknown ones and leaves any missing field null.
 * toJson writes all three keys in a fixed order, nulls included.
 */
package nl.dalravan.app_core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ArtistsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ArtistsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "next", "filter_type")

  private val nullableListOfArtistAdapter: JsonAdapter<List<Artist>?> =
      moshi.adapter<List<Artist>?>(Types.newParameterizedType(List::class.java, Artist::class.java), emptySet(),
      "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "next")

  private val nullableFilterTypeAdapter: JsonAdapter<FilterType?> =
      moshi.adapter<FilterType?>(FilterType::class.java, emptySet(), "filterType")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ArtistsResponse").append(')') }

  override fun fromJson(reader: JsonReader): ArtistsResponse {
    var data: List<Artist>? = null
    var next: String? = null
    var filterType: FilterType? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, so 0, 1 and 2 stand for data, next and
      // filter_type, and -1 for any other key; the branches must keep that order.
      when (reader.selectName(options)) {
        0 -> data = nullableListOfArtistAdapter.fromJson(reader)
        1 -> next = nullableStringAdapter.fromJson(reader)
        2 -> filterType = nullableFilterTypeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ArtistsResponse(
        data = data,
        next = next,
        filterType = filterType
    )
  }

  override fun toJson(writer: JsonWriter, value: ArtistsResponse?) {
    // A null response throws instead of becoming JSON null; callers that need null must use
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableListOfArtistAdapter.toJson(writer, value.data)
    writer.name("next")
    nullableStringAdapter.toJson(writer, value.next)
    writer.name("filter_type")
    nullableFilterTypeAdapter.toJson(writer, value.filterType)
    writer.endObject()
  }
}
