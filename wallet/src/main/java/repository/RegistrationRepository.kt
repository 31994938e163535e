/*
 * Wraps four registration endpoints, each as one call inside apiResult. They cover a card's
 * registration detail, the customer form submission for that card, the reading of an identity
 * card, and pre-registration.
 */
package repository

import app.core.toCustomerFormJson
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.OcrIdentityCardRequest
import com.eldarel.common.model.network.request.PreRegistrationSubmitRequest
import com.eldarel.common.model.network.response.CustomerFormResponse
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.common.model.network.response.PreRegistrationSubmitResponse
import com.eldarel.common.model.network.response.ResponseCardDetail
import network.ApiService
import result.ApiResult

/** The reading of identity cards, the pre-registration of members, and a card's registration with its customer form. */
class RegistrationRepository(private val api: ApiService) {
    suspend fun getCardDetail(cardId: String): ApiResult<ResponseCardDetail> = apiResult { api.getRegistrationCardDetail(cardId) }

    /**
     * The request goes out twice: as the JSON that toCustomerFormJson builds, and as the object
     * itself.
     */
    suspend fun submitCustomerForm(cardId: String, request: CustomerFormRequest): ApiResult<CustomerFormResponse> =
        apiResult { api.postCustomerForm(cardId, request.toCustomerFormJson(), request) }

    suspend fun ocrIdentityCard(request: OcrIdentityCardRequest): ApiResult<OcrIdentityCardResponse> =
        apiResult { api.ocrIdentityCard(request) }

    suspend fun submit(request: PreRegistrationSubmitRequest): ApiResult<PreRegistrationSubmitResponse> =
        apiResult { api.preRegister(request) }
}
