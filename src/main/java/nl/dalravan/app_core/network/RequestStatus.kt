/*
 * Sealed states of a request: still in progress, succeeded with a response, or failed with a
 * throwable.
 */
package nl.dalravan.app_core.network

public sealed class RequestStatus<T> {
    public class Loading<T> : RequestStatus<T>()
    public data class Success<T>(val response: T) : RequestStatus<T>()
    public data class Error<T>(val error: Throwable) : RequestStatus<T>()
}
