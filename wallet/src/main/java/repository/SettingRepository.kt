/*
 * Fetches a policy's link page. getPolicyLink builds one PolicyLinkRequest and sends it twice,
 * once as toPolicyLinkJson's form and once as the object, then wraps the answer through apiResult.
 */
package repository

import app.core.toPolicyLinkJson
import com.eldarel.common.model.network.request.PolicyLinkRequest
import com.eldarel.common.model.network.response.PolicyLinkResponse
import network.ApiService
import result.ApiResult

class SettingRepository(private val api: ApiService) {
    /** The terms and privacy page of a policy. */
    suspend fun getPolicyLink(policyId: String): ApiResult<PolicyLinkResponse> {
        val request = PolicyLinkRequest(policyId)
        return apiResult { api.getPolicyLink(request.toPolicyLinkJson(), request) }
    }
}
