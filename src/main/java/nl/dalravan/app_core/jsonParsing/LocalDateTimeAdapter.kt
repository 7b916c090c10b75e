/*
 * Moshi adapter for LocalDateTime: writing formats it as an ISO date-time, and reading expects a
 * string with an offset, then converts that instant into the device's default time zone.
 */
package nl.dalravan.app_core.jsonParsing

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object LocalDateTimeAdapter {
    val formatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

    @ToJson
    fun toJson(date: LocalDateTime): String =
        date.format(formatter)

    @FromJson
    fun fromJson(date: String): LocalDateTime =
        OffsetDateTime.parse(date, formatter).atZoneSameInstant(ZoneId.systemDefault())
            .toLocalDateTime()
}
