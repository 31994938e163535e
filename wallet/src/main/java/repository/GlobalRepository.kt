package repository

import com.eldarel.common.model.network.response.MerchantInfoResponse
import network.ApiService
import result.ApiResult

/** What the backend tells of the app's merchant. */
class GlobalRepository(private val api: ApiService) {
    /** Null when it cannot be loaded. */
    suspend fun getMerchantInfo(): MerchantInfoResponse? = (apiResult { api.getMerchantInfo() } as? ApiResult.Success)?.data
}
