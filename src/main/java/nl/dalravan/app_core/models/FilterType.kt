/*
 * Filter kinds, serialized as the strings given in their @Json names.
 */
package nl.dalravan.app_core.models

import com.squareup.moshi.Json

enum class FilterType {
  @Json(name = "gru")
  Neural,

  @Json(name = "band_type")
  BandType,

  @Json(name = "band_proband")
  ProBand,
}
