/*
 * Wraps the open-membership endpoints in ApiResult. fetchForm joins the form's questions with the
 * answers the backend already holds for them, keyed by question code, into FormData. The two
 * submissions send the request both as JSON and as the object itself.
 */
package repository

import android.content.Context
import app.core.toCustomerFormJson
import app.core.toSubscriptionPendingJson
import app.form.model.FormQuestion
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.RequestSubscriptionPending
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.common.model.network.response.OpenMembershipSubmitResponse
import network.ApiService
import result.ApiResult

/** The open-membership programs of the backend: a program, its application form, the application and the subscription. */
class OpenMembershipRepository(private val context: Context, private val api: ApiService) {

    /** questions: the form's rows; answers: each question's earlier answer, or null, in the questions' order. */
    class FormData(
        val response: OpenMembershipFormResponse,
        val answers: Map<FormQuestion, FormQuestion.FormAnswer?>,
        val questions: List<FormQuestion>,
    )

    suspend fun fetchDetail(id: String): ApiResult<OpenMembershipDetailResponse> = apiResult { api.getOpenMembershipDetail(id) }

    suspend fun fetchForm(id: String): ApiResult<FormData> = when (val result = apiResult { api.getOpenMembershipForm(id) }) {
        is ApiResult.Success -> {
            // data is the inner payload, while FormData still keeps the whole response,
            // result.data.
            val data = result.data.data
            // A LinkedHashMap keeps insertion order, so the answers iterate in the forms' order.
            // Equal questions collapse into one key, while questions keeps them all.
            val answers = LinkedHashMap<FormQuestion, FormQuestion.FormAnswer?>()
            data.forms.forEach { question ->
                answers[question] = data.answers[question.code]?.let {
                    // The stored value stays the answer's raw value. Its display text comes from
                    // displayText, or is the raw value when displayText gives null.
                    FormQuestion.FormAnswer(it, FormQuestion.displayText(context, question.type, it) ?: it)
                }
            }
            ApiResult.Success(FormData(result.data, answers, data.forms))
        }
        is ApiResult.ApiError -> result
    }

    suspend fun postMembership(id: String, request: CustomerFormRequest): ApiResult<OpenMembershipSubmitResponse> =
        apiResult { api.postOpenMembership(id, request.toCustomerFormJson(), request) }

    /** After the payment: the member's subscription, which gives the program's card. */
    suspend fun postSubscription(request: RequestSubscriptionPending): ApiResult<OpenMembershipSubmitResponse> =
        apiResult { api.postSubscription(request.toSubscriptionPendingJson(), request) }
}
