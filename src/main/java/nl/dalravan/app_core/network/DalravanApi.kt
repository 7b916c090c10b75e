/*
 * Retrofit service with two suspend calls: a GET for artists that takes caller-supplied query
 * parameters, and a PUT that sends a UserResponseData body to an absolute URL, which overrides the
 * base URL.
 */
package nl.dalravan.app_core.network

import nl.dalravan.app_core.models.ArtistsResponse
import nl.dalravan.app_core.models.UserResponseData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.QueryMap

interface DalravanApi {
    @GET("random-artists.json")
    suspend fun getNewArtists(
        @QueryMap options: Map<String, String>
    ): ArtistsResponse

    @PUT("https://ingest.example/Production/streams/terraform-kinesis-firehose-test-stream/record")
    suspend fun putUserResponse(
        @Body body: UserResponseData
    )
}
