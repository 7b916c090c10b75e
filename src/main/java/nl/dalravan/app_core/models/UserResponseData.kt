/*
 * Records one user interaction: the acting user, the target, the action and the filter, each keyed
 * in JSON by its @Json name. The nested enums limit interaction, action and user_id_type to the
 * listed strings.
 */
package nl.dalravan.app_core.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.LocalDateTime

/**
 * A missing timestamp defaults to the current local time when the object is created.
 */
@JsonClass(generateAdapter = true)
data class UserResponseData(
    @Json(name = "source_id")
    val sourceId: String,

    @Json(name = "current_url")
    val currentUrl: String,

    @Json(name = "target_id")
    val targetId: Long,

    @Json(name = "user_id")
    val userId: String,

    @Json(name = "user_id_type")
    val userIdType: UserType,

    val interaction: Interaction,
    val action: Action,

    @Json(name = "filter_type")
    val filterType: FilterType,

    val timestamp: LocalDateTime = LocalDateTime.now()
) {
  enum class Interaction {
    @Json(name = "click")
    Click
  }

  enum class Action {
    @Json(name = "like")
    Like,

    @Json(name = "dislike")
    Dislike
  }

  enum class UserType {
    @Json(name = "open")
    Session,

    @Json(name = "user_account")
    Account
  }
}
