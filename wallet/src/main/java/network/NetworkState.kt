/*
 * Models the result of one backend call as a closed set of states: Loading, Success with data, or
 * one of two ApiError kinds that each carry a message.
 */
package network

/**
 * The state of one call to the backend, as safeApiCall gives it.
 */
sealed class NetworkState<out T> {
    /** The same state, its data (on success) transformed. */
    fun <R> map(transform: (T) -> R): NetworkState<R> = when (this) {
        is Success -> Success(transform(data))
        is ApiError -> this
        // Loading and the errors are NetworkState<Nothing>, so with the covariant T they pass
        // through map unchanged. For example, Success(3).map { it * 2 } gives Success(6), while
        // ResponseError(404, m) stays itself.
        Loading -> Loading
    }

    object Loading : NetworkState<Nothing>()

    data class Success<out T>(val data: T) : NetworkState<T>()

    sealed class ApiError : NetworkState<Nothing>() {
        abstract val message: String

        /** Failed before or without an answer of the backend, or refused by the app itself. */
        data class ErrorMessage(override val message: String) : ApiError()

        /** The backend answered with an error status; message is the one it gave. */
        data class ResponseError(val code: Int, override val message: String) : ApiError()
    }
}
