/*
 * Converts UserResponseData to and from a JSON object with snake_case keys using Moshi. Each of
 * the nine fields is read and written through a per-type adapter taken from the Moshi instance
 * once, at construction. Reading matches key names against a prebuilt options table, rejects
 * explicit nulls and absent required keys, and tracks in a bitmask whether timestamp appeared.
 * When timestamp is absent, the object is built through a defaults constructor that is found by
 * reflection and cached after its first use; writing emits all nine keys in a fixed order.
 */
package nl.dalravan.app_core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.LocalDateTime

/**
 * Moshi is used only to resolve the field adapters below, so any adapter registered there for
 * these types is the one that gets used.
 */
class UserResponseDataJsonAdapter(moshi: Moshi) : JsonAdapter<UserResponseData>() {

    /**
     * Order matters here: selectName returns a key's position in this list, so 0 is source_id and
     * 8 is timestamp, matching the when branches in fromJson. Reordering this list without
     * renumbering those branches would put values into the wrong fields.
     */
    val options: JsonReader.Options = JsonReader.Options.of(
        "source_id", "current_url",
        "target_id",
        "user_id", "user_id_type",
        "interaction",
        "action", "filter_type", "timestamp"
    )

    /**
     * One String adapter serves source_id, current_url and user_id; the last argument is only the
     * property name used in error messages.
     */
    val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "sourceId")
    /**
     * This adapter is requested for the primitive long type, but fromJson reads into a nullable
     * Long, so the value is boxed there and unboxed again by the constructor call.
     */
    val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType, emptySet(), "targetId"
    )
    val userTypeAdapter: JsonAdapter<UserResponseData.UserType> =
        moshi.adapter(UserResponseData.UserType::class.java, emptySet(), "userIdType")
    val interactionAdapter: JsonAdapter<UserResponseData.Interaction> =
        moshi.adapter(UserResponseData.Interaction::class.java, emptySet(), "interaction")
    val actionAdapter: JsonAdapter<UserResponseData.Action> =
        moshi.adapter(UserResponseData.Action::class.java, emptySet(), "action")
    val filterTypeAdapter: JsonAdapter<FilterType> =
        moshi.adapter<FilterType>(FilterType::class.java, emptySet(), "filterType")
    val localDateTimeAdapter: JsonAdapter<LocalDateTime> =
        moshi.adapter<LocalDateTime>(LocalDateTime::class.java, emptySet(), "timestamp")

    /**
     * Caches the defaults constructor after its first reflective lookup; Volatile makes a stored
     * value visible to other threads, and concurrent first calls at worst repeat the lookup.
     */
    @Volatile
    var constructorRef: Constructor<UserResponseData>? = null

    override fun fromJson(reader: JsonReader): UserResponseData {
        reader.beginObject()
        // Every bit starts set. Bit 8 (0x100) stands for the ninth constructor parameter,
        // timestamp, and is cleared once that key is read, which turns -1 into -257.
        var mask = -1
        var sourceId: String? = null
        var currentUrl: String? = null
        var targetId: Long? = null
        var userId: String? = null
        var userIdType: UserResponseData.UserType? = null
        var interaction: UserResponseData.Interaction? = null
        var action: UserResponseData.Action? = null
        var filterType: FilterType? = null
        var timestamp: LocalDateTime? = null
        // Keys may arrive in any order, and a repeated key overwrites the earlier value. An
        // explicit JSON null for a known key fails at once with unexpectedNull and never reaches
        // the missing-property checks.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    sourceId = stringAdapter.fromJson(reader)
                    if (sourceId == null) {
                        throw Util.unexpectedNull("sourceId", "source_id", reader)
                    }
                }

                1 -> {
                    currentUrl = stringAdapter.fromJson(reader)
                    if (currentUrl == null) {
                        throw Util.unexpectedNull("currentUrl", "current_url", reader)
                    }
                }

                2 -> {
                    targetId = longAdapter.fromJson(reader)
                    if (targetId == null) {
                        throw Util.unexpectedNull("targetId", "target_id", reader)
                    }
                }

                3 -> {
                    userId = stringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("userId", "user_id", reader)
                    }
                }

                4 -> {
                    userIdType = userTypeAdapter.fromJson(reader)
                    if (userIdType == null) {
                        throw Util.unexpectedNull("userIdType", "user_id_type", reader)
                    }
                }

                5 -> {
                    interaction = interactionAdapter.fromJson(reader)
                    if (interaction == null) {
                        throw Util.unexpectedNull("interaction", "interaction", reader)
                    }
                }

                6 -> {
                    action = actionAdapter.fromJson(reader)
                    if (action == null) {
                        throw Util.unexpectedNull("action", "action", reader)
                    }
                }

                7 -> {
                    filterType = filterTypeAdapter.fromJson(reader)
                    if (filterType == null) {
                        throw Util.unexpectedNull("filterType", "filter_type", reader)
                    }
                }

                8 -> {
                    timestamp = localDateTimeAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    }

                    // The timestamp was given, so its constructor default must not be used
                    mask = mask and 0x100.inv()
                }

                -1 -> {
                    // An unmatched key and its whole value, nested objects or arrays included, are
                    // skipped, so unknown fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -257 means the timestamp bit was cleared, so timestamp was present and the ordinary
        // constructor can be called. Otherwise mask is still -1 and the defaults path runs.
        return if (mask == -257) {
            if (sourceId == null) {
                throw Util.missingProperty("sourceId", "source_id", reader)
            }
            if (currentUrl == null) {
                throw Util.missingProperty("currentUrl", "current_url", reader)
            }
            if (targetId == null) {
                throw Util.missingProperty("targetId", "target_id", reader)
            }
            if (userId == null) {
                throw Util.missingProperty("userId", "user_id", reader)
            }
            if (userIdType == null) {
                throw Util.missingProperty("userIdType", "user_id_type", reader)
            }
            if (interaction == null) {
                throw Util.missingProperty("interaction", "interaction", reader)
            }
            if (action == null) {
                throw Util.missingProperty("action", "action", reader)
            }
            if (filterType == null) {
                throw Util.missingProperty("filterType", "filter_type", reader)
            }
            // The cast cannot fail here, because reaching this branch required timestamp to be
            // read and checked non-null.
            UserResponseData(
                sourceId,
                currentUrl,
                targetId,
                userId,
                userIdType,
                interaction,
                action,
                filterType,
                timestamp as LocalDateTime
            )
        } else {
            // The lookup uses the nine field types plus an int mask and Moshi's
            // default-constructor marker type, which is the shape Kotlin gives constructors that
            // have default parameter values.
            val localConstructor: Constructor<UserResponseData> = this.constructorRef
                ?: UserResponseData::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    UserResponseData.UserType::class.java,
                    UserResponseData.Interaction::class.java,
                    UserResponseData.Action::class.java,
                    FilterType::class.java,
                    LocalDateTime::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // Required fields are still checked for absence here. timestamp is passed as null and
            // the mask tells the constructor to use its default for it; for example, a body
            // without timestamp leaves mask at -1.
            localConstructor.newInstance(
                sourceId ?: throw Util.missingProperty("sourceId", "source_id", reader),
                currentUrl ?: throw Util.missingProperty("currentUrl", "current_url", reader),
                targetId ?: throw Util.missingProperty("targetId", "target_id", reader),
                userId ?: throw Util.missingProperty("userId", "user_id", reader),
                userIdType ?: throw Util.missingProperty("userIdType", "user_id_type", reader),
                interaction ?: throw Util.missingProperty("interaction", "interaction", reader),
                action ?: throw Util.missingProperty("action", "action", reader),
                filterType ?: throw Util.missingProperty("filterType", "filter_type", reader),
                timestamp,
                mask,
                null /* DefaultConstructorMarker */
            )
        }
    }

    /**
     * Writes every field, timestamp included, through the same adapters used for reading, so an
     * object read by fromJson is written back with the same keys.
     */
    override fun toJson(writer: JsonWriter, value: UserResponseData?) {
        if (value == null) {
            // A null top-level value is rejected here; Moshi's nullSafe() wrapper writes JSON null
            // before this adapter is ever called.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("source_id")
        stringAdapter.toJson(writer, value.sourceId)
        writer.name("current_url")
        stringAdapter.toJson(writer, value.currentUrl)
        writer.name("target_id")
        longAdapter.toJson(writer, value.targetId)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("user_id_type")
        userTypeAdapter.toJson(writer, value.userIdType)
        writer.name("interaction")
        interactionAdapter.toJson(writer, value.interaction)
        writer.name("action")
        actionAdapter.toJson(writer, value.action)
        writer.name("filter_type")
        filterTypeAdapter.toJson(writer, value.filterType)
        writer.name("timestamp")
        localDateTimeAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }

    /**
     * Names the handled type in logs and error messages.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(UserResponseData)"
    }
}
