/*
 * Moshi adapter that reads and writes Artist using the snake_case JSON names. Reading walks the
 * object once, matches each key to its index in options, buffers each value in a local and clears
 * a bit in mask for every optional key seen. If every optional key appeared, the primary
 * constructor is called. Otherwise the Kotlin default-arguments constructor is found by
 * reflection, cached in constructorRef and called with mask, so absent parameters take their
 * declared defaults. Writing emits all sixteen keys in a fixed order.
 */
package nl.dalravan.app_core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class ArtistJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Artist>() {

    /**
     * Index order here must match the when branches in fromJson, because optional index n (2 to
     * 15) clears bit n of mask; reordering these names breaks both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "name",
            "description",
            "avatar",
            "type",
            "type_id",
            "genres",
            "occasions",
            "sounds_like",
            "address",
            "video_embed_url",
            "url",
            "covers",
            "euro_price",
            "country",
            "av_color"
        )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Shared by every nullable String property, not only description.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    /**
     * Shared by genres and occasions.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "genres")

    /**
     * Uses the boxed Integer type, so covers can be null, unlike the primitive long used for id.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "coverBand")

    @Volatile
    private var constructorRef: Constructor<Artist>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Artist)"

    override fun fromJson(reader: JsonReader): Artist {
        // Every property is buffered in a nullable local until the whole object is read, because
        // the constructor needs all arguments at once.
        var id: Long? = null
        var name: String? = null
        var description: String? = null
        var avatar: String? = null
        var type: String? = null
        var typeId: String? = null
        var genres: List<String>? = null
        var occasions: List<String>? = null
        var soundsLike: String? = null
        var address: String? = null
        var videoUrl: String? = null
        var url: String? = null
        var coverBand: Int? = null
        var price: String? = null
        var country: String? = null
        var avColor: String? = null
        // Bit n stands for constructor parameter n. All bits start set, meaning "use the default",
        // and a branch clears its bit when its key appears, even if the value is null.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra JSON fields
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null for a required field fails here, while an absent one fails
                    // later through missingProperty.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    // 4.inv() clears bit 2, the description parameter, and each later branch
                    // clears the next power of two.
                    mask = mask and 4.inv()
                    description = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    mask = mask and 8.inv()
                    avatar = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    mask = mask and 16.inv()
                    type = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    mask = mask and 32.inv()
                    typeId = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    mask = mask and 64.inv()
                    genres = nullableListOfStringAdapter.fromJson(reader)
                }
                7 -> {
                    mask = mask and 128.inv()
                    occasions = nullableListOfStringAdapter.fromJson(reader)
                }
                8 -> {
                    mask = mask and 256.inv()
                    soundsLike = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    mask = mask and 512.inv()
                    address = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    mask = mask and 1024.inv()
                    videoUrl = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    mask = mask and 2048.inv()
                    url = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    mask = mask and 4096.inv()
                    coverBand = nullableIntAdapter.fromJson(reader)
                }
                13 -> {
                    mask = mask and 8192.inv()
                    price = nullableStringAdapter.fromJson(reader)
                }
                14 -> {
                    mask = mask and 16384.inv()
                    country = nullableStringAdapter.fromJson(reader)
                }
                15 -> {
                    mask = mask and 32768.inv()
                    avColor = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        // Every optional property was present, so no default values are needed
        if (mask == 0xFFFC.inv()) {
            return Artist(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                description = description,
                avatar = avatar,
                type = type,
                typeId = typeId,
                genres = genres,
                occasions = occasions,
                soundsLike = soundsLike,
                address = address,
                videoUrl = videoUrl,
                url = url,
                coverBand = coverBand,
                price = price,
                country = country,
                avColor = avColor
            )
        } else {
            // For example, JSON with only id, name and genres leaves mask at -1 with bit 6 cleared
            // (-65), which is not 0xFFFC.inv() (-65533), so this branch runs. The parameter list
            // is the sixteen properties in declaration order, followed by the Int mask and the
            // DefaultConstructorMarker that Kotlin adds to a constructor with default arguments.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?:
            Artist::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, List::class.java, List::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Integer::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The trailing null fills the marker parameter. Set bits in mask make the constructor
            // replace those arguments with their defaults, so the nulls passed for absent fields
            // are not used.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                description,
                avatar,
                type,
                typeId,
                genres,
                occasions,
                soundsLike,
                address,
                videoUrl,
                url,
                coverBand,
                price,
                country,
                avColor,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Artist?) {
        // Only non-null values are accepted, so a nullable Artist has to go through nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Keys are written in the same order and with the same JSON names as options, and nullable
        // values are passed to their adapters as they are.
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value.avatar)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("type_id")
        nullableStringAdapter.toJson(writer, value.typeId)
        writer.name("genres")
        nullableListOfStringAdapter.toJson(writer, value.genres)
        writer.name("occasions")
        nullableListOfStringAdapter.toJson(writer, value.occasions)
        writer.name("sounds_like")
        nullableStringAdapter.toJson(writer, value.soundsLike)
        writer.name("address")
        nullableStringAdapter.toJson(writer, value.address)
        writer.name("video_embed_url")
        nullableStringAdapter.toJson(writer, value.videoUrl)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("covers")
        nullableIntAdapter.toJson(writer, value.coverBand)
        writer.name("euro_price")
        nullableStringAdapter.toJson(writer, value.price)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value.country)
        writer.name("av_color")
        nullableStringAdapter.toJson(writer, value.avColor)
        writer.endObject()
    }
}
