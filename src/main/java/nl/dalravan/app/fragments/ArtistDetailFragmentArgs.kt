/*
 * Carries the artist ID that ArtistDetailFragment reads through navArgs and rebuilds it from a
 * Bundle; two instances are equal exactly when their IDs match.
 */
package nl.dalravan.app.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

class ArtistDetailFragmentArgs(
  val artistId: Long
) : NavArgs {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ArtistDetailFragmentArgs

    if (artistId != other.artistId) return false

    return true
  }

  /**
   * This hash agrees with equals, which compares only artistId.
   */
  override fun hashCode(): Int {
    return artistId.hashCode()
  }

  override fun toString(): String {
    return "ArtistDetailFragmentArgs(artistId=$artistId)"
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ArtistDetailFragmentArgs {
      bundle.classLoader = ArtistDetailFragmentArgs::class.java.classLoader
      val __artistId : Long
      // The key is checked first because getLong returns 0 for a missing key, which would hide the
      // absent argument.
      if (bundle.containsKey("artistId")) {
        __artistId = bundle.getLong("artistId")
      } else {
        throw IllegalArgumentException("Required argument \"artistId\" is missing and does not have an android:defaultValue")
      }
      return ArtistDetailFragmentArgs(__artistId)
    }
  }
}
