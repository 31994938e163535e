/*
 * Runs a suspending backend call and catches exactly two kinds of failure. An HttpException
 * becomes a ResponseError with the status code, and an IOException becomes an ErrorMessage. Any
 * other exception propagates, and Loading is never returned.
 */
package network

import java.io.IOException
import json.JsonCodec
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

/**
 * Runs one backend call and turns its answer or failure into a NetworkState.
 */
suspend fun <T> safeApiCall(call: suspend () -> T): NetworkState<T> {
    return try {
        NetworkState.Success(call())
    } catch (e: HttpException) {
        NetworkState.ApiError.ResponseError(e.code(), errorMessageOf(e))
    } catch (e: IOException) {
        NetworkState.ApiError.ErrorMessage(e.message ?: "No connection")
    }
}

/** The "message" of the backend's error body, else the HTTP status text. */
private fun errorMessageOf(e: HttpException): String {
    val body = e.response()?.errorBody()?.string()
    val message = try {
        // A body that is not a JSON object with a primitive "message" gives null here. For
        // example, {"message":"Card blocked"} on a 400 yields ResponseError(400, "Card blocked").
        body?.let { JsonCodec.json().parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.content }
    } catch (ignored: Exception) {
        null
    }
    return message ?: e.message()
}
