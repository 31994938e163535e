package repository

import com.eldarel.common.model.network.request.OcrIdentityCardRequest
import com.eldarel.common.model.network.request.PreRegistrationSubmitRequest
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.common.model.network.response.PreRegistrationSubmitResponse
import network.ApiService
import result.ApiResult

/** The reading of identity cards and the pre-registration of members. */
class RegistrationRepository(private val api: ApiService) {
    suspend fun ocrIdentityCard(request: OcrIdentityCardRequest): ApiResult<OcrIdentityCardResponse> =
        apiResult { api.ocrIdentityCard(request) }

    suspend fun submit(request: PreRegistrationSubmitRequest): ApiResult<PreRegistrationSubmitResponse> =
        apiResult { api.preRegister(request) }
}
