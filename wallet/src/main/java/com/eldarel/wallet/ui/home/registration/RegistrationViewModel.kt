/*
 * Backs a card's registration form. On creation it loads the card's detail and turns the stored
 * answers into a question-to-answer map in form order. It also fills that map from an ID card
 * reading whenever one is set. The fragment reads and writes the answers, asks for a reading
 * through scanKtp and sends the map through submit, which splits it into named and custom fields;
 * results come back through the callbacks passed in.
 */
package com.eldarel.wallet.ui.home.registration

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FormAnswer
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.OcrIdentityCardRequest
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.common.model.network.response.PolicyLinkResponse
import com.eldarel.common.model.network.response.ResponseCardDetail
import com.eldarel.wallet.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import policy.OpenMembershipBinder
import repository.RegistrationRepository
import repository.SettingRepository
import result.ApiResult
import state.UiState
import usecase.LogoutUseCase

/**
 * A card's registration form (RegistrationFormFragment), shared by its activity: the card's detail, the answers,
 * an ID card's reading that fills them, the answers sent, and logging out.
 */
class RegistrationViewModel(
    private val cardId: String?,
    private val repo: RegistrationRepository,
    private val settingRepo: SettingRepository,
    private val logoutUseCase: LogoutUseCase,
) : BaseViewModel(), OpenMembershipBinder {

    sealed class SubmitState {
        object Loading : SubmitState()
        class Error(val message: String?) : SubmitState()

        /** isUpdate: the account had sent the card's form before. */
        class Success(val request: CustomerFormRequest?, val isUpdate: Boolean) : SubmitState()
    }

    private var loading = true

    /** An empty detail while loading; one whose form failed when it cannot be loaded. */
    private val cardDetail = MutableStateFlow<ResponseCardDetail?>(ResponseCardDetail())
    private val answers = MutableStateFlow<Map<FormQuestion, FormAnswer?>>(emptyMap())
    private val policyLink = MutableLiveData<ApiResult<PolicyLinkResponse>>()
    private val ocrValue = MutableStateFlow<String?>(null)
    private val ocrResult = MutableStateFlow<OcrIdentityCardResponse?>(null)

    init {
        scope.launch { load() }
        // An ID card's reading fills the answers of the questions it knows.
        scope.launch { ocrResult.filterNotNull().collect { fillFromIdentity(it) } }
    }

    private suspend fun load() {
        // Without a card id no request is made, and the form is marked as failed.
        val result = cardId?.let { repo.getCardDetail(it) }
        // Cleared before cardDetail changes, so a collector of the new detail already reads
        // isLoading as false.
        loading = false
        if (result !is ApiResult.Success) {
            cardDetail.value = ResponseCardDetail(formFailed = true)
            return
        }
        val detail = result.data
        cardDetail.value = detail
        // Keeps the form's question order, and a question with no stored answer maps to null. With
        // questions name and email and stored answers {name: Ana}, the map is name to
        // FormAnswer(Ana, Ana) and email to null.
        answers.value = detail.customerForm.associateWithTo(LinkedHashMap()) { question ->
            detail.answers[question.code]?.let { FormAnswer(it, it) }
        }
        // The policy link is fetched only when the detail names a policy, and only after the
        // answers are published.
        detail.policyId?.let { policyLink.value = settingRepo.getPolicyLink(it) }
    }

    private fun fillFromIdentity(response: OcrIdentityCardResponse) {
        val data = response.data ?: return
        val read = mapOf(
            "nik" to data.nik,
            "name" to data.name,
            "birthday" to data.birthday,
            "sex" to data.sex,
            "address" to data.address,
            "city" to data.city,
        )
        // Only questions already in the map are filled, in their order. A question whose code the
        // reading lacks, or whose read value is null, keeps its answer. With answers nik to null
        // and email to X, a reading of nik 123 sets nik to FormAnswer(123, 123) and leaves email
        // as X.
        answers.value = answers.value.mapValuesTo(LinkedHashMap()) { (question, answer) ->
            read[question.code]?.let { FormAnswer(it, it) } ?: answer
        }
    }

    fun cardDetail(): StateFlow<ResponseCardDetail?> = cardDetail

    fun isLoading() = loading

    fun answers(): StateFlow<Map<FormQuestion, FormAnswer?>> = answers

    fun currentAnswers(): Map<FormQuestion, FormAnswer?> = answers.value

    fun setAnswers(newAnswers: Map<FormQuestion, FormAnswer?>) {
        // Copied into a new LinkedHashMap, so later changes to the caller's map do not reach the
        // state.
        answers.value = LinkedHashMap(newAnswers)
    }

    fun policyLink(): LiveData<ApiResult<PolicyLinkResponse>> = policyLink

    fun termsObserver(textView: TextView, fragment: Fragment) = bindPolicyLink(textView, fragment)

    /** The address of the ID card's picture that was read last. */
    fun ocrValue(): MutableStateFlow<String?> = ocrValue

    fun ocrResultFlow(): StateFlow<OcrIdentityCardResponse?> = ocrResult

    /** Reads the identity on the ID card whose picture the address points at. */
    fun scanKtp(image: String?, callback: (UiState<OcrIdentityCardResponse>) -> Unit) {
        // A null or blank address returns without calling the callback at all, not even with
        // Loading.
        if (image.isNullOrBlank()) return
        callback(UiState.Loading)
        scope.launch {
            // The reading goes only to the callback; this method neither sets ocrResult nor fills
            // the answers.
            when (val result = repo.ocrIdentityCard(OcrIdentityCardRequest(image))) {
                is ApiResult.Success -> callback(UiState.UiSuccess(result.data))
                is ApiResult.ApiError -> callback(UiState.UiError(result.error))
            }
        }
    }

    /** Sends the answers as the card's customer form. */
    fun submit(form: Map<FormQuestion, FormAnswer?>, callback: (SubmitState) -> Unit) {
        // Without a card id nothing is sent and the callback is never called.
        val id = cardId ?: return
        val request = customerRequest(form)
        callback(SubmitState.Loading)
        scope.launch {
            // On success the callback gets the request that was sent and whether the backend
            // counted it as an update.
            when (val result = repo.submitCustomerForm(id, request)) {
                is ApiResult.Success -> callback(SubmitState.Success(request, result.data.isUpdate))
                is ApiResult.ApiError -> callback(SubmitState.Error(result.error.message))
            }
        }
    }

    /** The named answers at the top of the request, the others as its custom fields. */
    private fun customerRequest(form: Map<FormQuestion, FormAnswer?>): CustomerFormRequest {
        // Answers that are null or have no value are dropped, and when two questions share a code
        // the later one wins.
        val values = form.entries.mapNotNull { (question, answer) -> answer?.value?.let { question.code to it } }.toMap()
        val named = listOf("name", "email", "phone", "birthday", "sex", "city", "address")
        // Named fields are trimmed but custom ones are not: name " Ana " and shoe "42" give name
        // Ana and one custom field shoe with 42. Named keys with no answer stay null.
        return CustomerFormRequest(
            name = values["name"]?.trim(),
            email = values["email"]?.trim(),
            phone = values["phone"]?.trim(),
            birthday = values["birthday"]?.trim(),
            sex = values["sex"]?.trim(),
            city = values["city"]?.trim(),
            address = values["address"]?.trim(),
            customField = values.filterKeys { it !in named }.map { CustomerFormRequest.ValueCustomerData(it.key, it.value) },
        )
    }

    fun logout(callback: (LogoutUseCase.LogoutResult) -> Unit) {
        // Logout runs on the IO dispatcher and the callback on Main, so the callback may touch
        // views.
        scope.launch(Dispatchers.IO) {
            val result = logoutUseCase.logout()
            withContext(Dispatchers.Main) { callback(result) }
        }
    }
}
