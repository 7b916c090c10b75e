package nl.dalravan.app_core.network

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

// Runs the request for the latest value, emitting Loading, then Success or Error
@OptIn(ExperimentalCoroutinesApi::class)
public fun <T, R> Flow<T>.flatMapRequest(
    requestFunc: suspend (T) -> R
): Flow<RequestStatus<R>> = flatMapLatest {
    // A new flow is built for each upstream value. flatMapLatest cancels the previous one,
    // including a request still in progress.
    flow {
        emit(RequestStatus.Loading<R>())

        val response = requestFunc(it)

        emit(RequestStatus.Success(response))
    }.catch { e -> emit(RequestStatus.Error(e)) }
}
