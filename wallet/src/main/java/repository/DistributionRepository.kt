/*
 * Flattens the distribution call into its own Result. It gives Success with the inner
 * distribution, or Failure with the ApiError's message.
 */
package repository

import com.eldarel.common.model.network.response.DistributionResponse
import model.DistributorOption
import network.ApiService
import result.ApiResult

/** Where a distributor hands out its cards. */
class DistributionRepository(private val api: ApiService) {
    sealed class Result {
        class Success(val value: DistributionResponse.Distribution) : Result()

        class Failure(val message: String) : Result()
    }

    suspend fun getDistribution(distributor: DistributorOption): Result {
        // A distributor without an id fails at once, with no backend call.
        val id = distributor.id ?: return Result.Failure("No distributor id")
        return when (val result = apiResult { api.getDistribution(id) }) {
            is ApiResult.Success -> Result.Success(result.data.data)
            is ApiResult.ApiError -> Result.Failure(result.error.message)
        }
    }
}
