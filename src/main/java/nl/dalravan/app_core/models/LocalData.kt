/*
 * Locally stored app data mapped to JSON; keys absent when read take the defaults, so a missing
 * user_id gets a fresh random UUID.
 */
package nl.dalravan.app_core.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class LocalData(
    @Json(name = "user_id")
    val userId: String = UUID.randomUUID().toString(),

    @Json(name = "lineup")
    val lineup: List<Artist> = emptyList(),

    @Json(name = "should_show_onboarding")
    val shouldShowOnboarding: Boolean = true
)
