package nl.dalravan.app_core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LocalDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LocalData>() {
  /**
   * These names share their order with the when indices and with mask0 bits 0, 1 and 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "lineup", "should_show_onboarding")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "userId")

  private val listOfArtistAdapter: JsonAdapter<List<Artist>> =
      moshi.adapter<List<Artist>>(Types.newParameterizedType(List::class.java, Artist::class.java),
      emptySet(), "lineup")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "shouldShowOnboarding")

  /**
   * Concurrent first calls may each look the constructor up; any of them is the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<LocalData>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("LocalData").append(')') }

  override fun fromJson(reader: JsonReader): LocalData {
    var userId: String? = null
    var lineup: List<Artist>? = null
    // This value is never used as is: a read replaces it, or the set bit makes the constructor use
    // the default.
    var shouldShowOnboarding: Boolean? = false
    // All bits start set; each property read clears its bit. Reading only user_id leaves
    // 0xfffffffe, so lineup and the flag take their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here; only an absent key gets the default.
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id",
              reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          lineup = listOfArtistAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lineup",
              "lineup", reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          shouldShowOnboarding = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("shouldShowOnboarding", "should_show_onboarding", reader)
          // $mask = $mask and (1 shl 2).inv()
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // All three properties were read, so no defaults are needed
    if (mask0 == 0xfffffff8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      // Kotlin won't be able to figure out that we've just performed all the null checks above
      // (NPEs will be thrown if there missing values)
      return LocalData(
          userId = userId as String,
          lineup = lineup as List<Artist>,
          shouldShowOnboarding = shouldShowOnboarding as Boolean
      )
    }
    // Reflectively invoke the (cached) synthetic constructor, which fills in the default values
    // for the properties whose bits are still set in mask0.
    val localConstructor: Constructor<LocalData> = this.constructorRef
        ?: LocalData::class.java.getDeclaredConstructor(String::class.java,
        List::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also {
          this.constructorRef = it
        }
    // The mask tells the synthetic constructor which defaults to apply; the trailing null fills
    // the marker parameter.
    return localConstructor.newInstance(userId, lineup, shouldShowOnboarding, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: LocalData?) {
    if (value == null) {
      // This adapter rejects a null root value instead of writing JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    stringAdapter.toJson(writer, value.userId)
    writer.name("lineup")
    listOfArtistAdapter.toJson(writer, value.lineup)
    writer.name("should_show_onboarding")
    booleanAdapter.toJson(writer, value.shouldShowOnboarding)
    writer.endObject()
  }
}
