/*
 * Drives a pre-registration form. On creation it fetches merchant info, checks the template for a
 * KTP question, and resolves a phone number from the craftsman number or the current user.
 * formListData combines merchant info, OCR state and the KTP flag into the answer map the screen
 * shows, and stores that map through setAnswers. OCR and submission calls run on the IO
 * dispatcher; each callback gets Loading first, then a success or error state on the main
 * dispatcher. When the KTP answer goes from filled to blank, setAnswers clears the OCR state,
 * which runs the combine again.
 */
package com.eldarel.wallet.ui.pre_registration

import policy.OpenMembershipBinder
import com.eldarel.common.model.network.request.OcrIdentityCardRequest
import com.eldarel.common.model.network.request.PreRegistrationSubmitRequest
import com.eldarel.common.model.network.response.MerchantInfoResponse
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.common.model.network.response.PreRegistrationSubmitResponse
import com.eldarel.common.model.network.response.RegistrationForm
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.model.PhoneNumber
import util.getAnswerValue
import app.form.base.FormViewModel
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkState
import app.model.User
import app.form.model.FormQuestion
import app.form.model.buildAnswers
import app.form.model.fieldTypeOf
import app.form.model.fillAnswers
import card.CardRepo as CardRepository
import repository.CountryCodeRepository
import repository.GlobalRepository
import repository.LocationRepository
import repository.RegionRepository
import repository.RegistrationRepository
import result.ApiResult
import state.UiState
import app.repo.user.UserRepo

/**
 * The first four parameters describe this screen's input. The rest are dependencies, and the
 * country-code and region repositories are handed to the base form model.
 */
class PreRegistrationFormViewModel(
    private val cardId: String?,
    val craftmanPhoneNumber: String?,
    identityImage: String?,
    ocrResponse: OcrIdentityCardResponse?,

    private val application: TadaApp,
    private val userRepo: UserRepo,
    private val locationRepo: LocationRepository,
    private val globalRepo: GlobalRepository,
    private val registrationRepo: RegistrationRepository,
    private val cardRepo: CardRepository,
    countryCodeRepo: CountryCodeRepository,
    regionRepo: RegionRepository
) : FormViewModel(countryCodeRepo, regionRepo),
    OpenMembershipBinder {

    /**
     * Holds the questions mapped to their current answers, plus the merchant's default country
     * code. The defaults give an empty form before merchant info arrives.
     */
    data class FormListData(
        val formAnswerMap: Map<FormQuestion, FormQuestion.FormAnswer?> = mapOf(),
        val defaultCountryCode: String? = null
    )

    /**
     * Takes only the four per-screen arguments; the constructor's dependency parameters are not
     * part of this signature.
     */
    interface ViewModelFactory {
        fun create(
            cardId: String?,
            craftmanPhoneNumber: String?,
            identityImage: String?,
            ocrResponse: OcrIdentityCardResponse?
        ): PreRegistrationFormViewModel
    }

    /**
     * Null until a card detail arrives. A null or blank cardId gives an empty inner flow, so the
     * value then stays null. Eager sharing starts collecting at construction.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val cardDetailFlow: StateFlow<CardDetail?> =
        flowOf(cardId)
            .flatMapLatest {
                if (it.isNullOrBlank()) {
                    emptyFlow()
                } else {
                    cardRepo.observeCardDetail(it)
                }
            }
            .stateIn(scope, SharingStarted.Eagerly, null)
    /**
     * Null until the repository's first emission; shared eagerly like the card detail.
     */
    val userFlow: StateFlow<User?> = userRepo.observeCurrentUserFlow()
        .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Fixed at construction and sent as has_craftsman_number, even when init falls back to the
     * user's own phone.
     */
    val hasCraftsmanPhone: Boolean = craftmanPhoneNumber != null

    /**
     * False until init finds a KTP question in the template. Each change runs the formListData
     * combine again.
     */
    val hasKtp: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * The combine reads this value but does not observe it, so setting it alone does not rebuild
     * the form.
     */
    val phoneNumber: MutableStateFlow<PhoneNumber?> = MutableStateFlow(null)
    /**
     * Starts from the OCR result and image passed in. setAnswers sets it to null when the KTP
     * answer is cleared.
     */
    val ocrState: MutableStateFlow<OcrState?> = MutableStateFlow(
        OcrState(
            ocrResponse = ocrResponse,
            imageUrl = identityImage
        )
    )

    /**
     * Null until init fetches merchant info. filterNotNull holds back formListData until then.
     */
    val merchantInfo: MutableStateFlow<MerchantInfoResponse?> = MutableStateFlow(null)

    /**
     * After merchant info is non-null, each change of the three inputs builds fresh answers from
     * the template and the user. The result is either shown as it is while restoring, or filled,
     * auto-filled and stored. Collection stops while nothing subscribes, and FormListData() is
     * shown before the first result.
     */
    val formListData: StateFlow<FormListData> = combine(
        merchantInfo.filterNotNull(),
        ocrState,
        hasKtp,
        transform = { merchantInfoResponse,
                      ocrState,
                      hasKtp ->

            val user: User? = userRepo.getCurrentUser()
            val countryCode: String = application.getCountryCode()
            val formData = merchantInfoResponse.preRegistrationTemplateForm?.forms ?: listOf()

            val formAnswerMap =
                FormQuestion.buildAnswers(
                    formData,
                    user,
                    scannedIdentityData = null,
                    identityNumberScanned = false,
                    languageCode = Locale.getDefault().displayLanguage,
                    provinceList = locationRepo.getLocations(),
                    countryCode = countryCode,
                    hasKtp = hasKtp,
                    dateTimeFormatProvider = application,
                    mayOverrideDefaults = true
                )

            // While answers are being restored, the built answers are shown without being stored.
            val resultAnswers = if (restoringAnswers) {
                // The flag is cleared here, so only the first result after a restore skips filling
                // and storage.
                restoringAnswers = false
                formAnswerMap
            } else {
                // fillAnswers merges the stored answers with the OCR data, image URL and phone.
                // Without a KTP question the built answers are used unfilled, so OCR data is
                // ignored.
                val finalFormAnswerMap = if (hasKtp) {
                    FormQuestion.fillAnswers(
                        formAnswerMap,
                        answers,
                        ocrState?.ocrResponse?.data,
                        ocrState?.imageUrl,
                        phoneNumber.value?.number,
                        countryCode,
                        application
                    )
                } else {
                    formAnswerMap
                }.toMutableMap()

                // Region IDs are filled before storing, so the stored map and the displayed map
                // are the same.
                val autoFilledAnswers: Map<FormQuestion, FormQuestion.FormAnswer?> =
                    autoFillFormRegionID(finalFormAnswerMap)
                // Goes through the override below. If the stored KTP text was filled and this
                // map's is blank, ocrState becomes null and the combine runs again with null OCR
                // data.
                setAnswers(autoFilledAnswers)
                autoFilledAnswers
            }

            FormListData(
                resultAnswers,
                merchantInfoResponse.defaultCountryCode
            )

        })
        .stateIn(
            scope,
            SharingStarted.WhileSubscribed(),
            FormListData()
        )

    /**
     * Runs once on IO. merchantInfo is set before hasKtp, so the combine may emit with hasKtp
     * false and then again once the flag flips. The phone is parsed last and does not trigger a
     * rebuild by itself.
     */
    init {
        scope.launch(Dispatchers.IO) {
            val merchantInfoResponse = globalRepo.getMerchantInfo()
            merchantInfo.value = merchantInfoResponse

            // The KTP question is matched by type and name through fieldTypeOf. A null response or
            // a missing template leaves hasKtp false.
            val ktpForm: RegistrationForm? = merchantInfoResponse?.preRegistrationTemplateForm?.forms?.firstOrNull {
                FormQuestion.FieldType.KTP == FormQuestion.fieldTypeOf(
                    it.type,
                    it.name
                )
            }
            hasKtp.value = ktpForm != null

            // Shadows the property: the passed craftsman number wins, and the current user's phone
            // is the fallback.
            val craftmanPhoneNumber = craftmanPhoneNumber ?: userRepo.getCurrentUser()?.phone
            craftmanPhoneNumber?.let {
                // A parse failure is printed and leaves phoneNumber null, so fillAnswers gets no
                // number.
                phoneNumber.value = try {
                    PhoneNumber.parse(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }

    /**
     * A blank image fails synchronously with an error state and makes no network call. Otherwise
     * Loading is reported on the caller's thread, the base64 image is sent on IO, and the result
     * is delivered on Main. The response only reaches the callback; ocrState is not updated here.
     */
    fun ocrIdentityCardImage(
        identityCardImage: String,
        callback: (UiState<OcrIdentityCardResponse>) -> Unit
    ) {
        if (identityCardImage.isBlank()) {
            callback(
                UiState.UiError(
                    NetworkState.ApiError.ErrorMessage("Identity card image not valid")
                )
            )
        } else {

            callback(UiState.Loading)
            scope.launch(Dispatchers.IO) {
                val ocrIdentityCardRequest = OcrIdentityCardRequest(
                    identityCardInBase64 = identityCardImage
                )
                // Success maps to UiSuccess with the response data, and ApiError maps to UiError
                // with its error.
                val uiState = when (val result =
                    registrationRepo.ocrIdentityCard(ocrIdentityCardRequest)) {
                    is ApiResult.Success -> {
                        UiState.UiSuccess(result.data)
                    }
                    is ApiResult.ApiError -> UiState.UiError(result.error)
                }

                withContext(Dispatchers.Main) {
                    callback(uiState)
                }
            }
        }
    }

    /**
     * Loading is reported first. The request is then built on IO from the answers stored at that
     * moment. The callback runs in a child launch on Main rather than through withContext, so the
     * IO block does not suspend waiting for it.
     */
    fun register(callback: (UiState<PreRegistrationSubmitResponse>) -> Unit) {

        callback(UiState.Loading)
        scope.launch(Dispatchers.IO) {

            val request = buildSubmitRequest(answers)
            val uiState = when (val result = registrationRepo.submit(request)) {
                is ApiResult.Success -> UiState.UiSuccess(result.data)
                is ApiResult.ApiError -> UiState.UiError(result.error)
            }

            launch(Dispatchers.Main) {
                callback(uiState)
            }
        }
    }

    /**
     * Only a KTP answer going from filled to blank clears ocrState. For example, "123" to ""
     * clears it, while "" to "123" or "123" to "456" leaves it.
     */
    override fun setAnswers(newAnswers: Map<FormQuestion, FormQuestion.FormAnswer?>) {

        val nik = answers.entries
            .firstOrNull { it.key.type == FormQuestion.FieldType.KTP }
            ?.value?.text
        val newNik = newAnswers.entries
            .firstOrNull { it.key.type == FormQuestion.FieldType.KTP }
            ?.value?.text

        if (!nik.isNullOrBlank() && newNik.isNullOrBlank()) {
            ocrState.value = null
        }

        // Stored only after the check, so answers still holds the old KTP text during the
        // comparison.
        super.setAnswers(newAnswers)
    }

    /**
     * Answers whose codes appear in dataMap go to dedicated request fields. Every other answer
     * whose getAnswerValue is non-null goes into other_information_field under its code. All
     * dedicated values except phone_number are trimmed.
     */
    private fun buildSubmitRequest(answerMap: Map<FormQuestion, FormQuestion.FormAnswer?>): PreRegistrationSubmitRequest {
        val additionalQuestions: MutableList<PreRegistrationSubmitRequest.Data> =
            mutableListOf()
        // Questions sent as dedicated request fields rather than as other information.
        val dataMap: Map<String, Int> = mapOf(
            "address" to 1,
            "birthday" to 1,
            "city" to 1,
            "name" to 1,
            "phone" to 1,
            "sex" to 1
        )

        answerMap.forEach { entry ->
            val item = entry.key
            // The code is lowercased before the check, so "Address" is skipped here while
            // "Occupation" is added. Only the map's keys matter; its values are never read.
            if (item.code.lowercase() !in dataMap) {
                getAnswerValue(
                    entry
                )
                    ?.let { value ->
                        additionalQuestions.add(
                            PreRegistrationSubmitRequest.Data(
            name = item.code,
            value = value
        )
                        )
                    }
            }
        }

        // Reflects the template, not what the user entered: document_type is "ktp" whenever the
        // template has a KTP question.
        val isKtpChecked: Boolean = hasKtp.value

        return PreRegistrationSubmitRequest(
            address = findAnswerValue(
                answerMap,
                "address"
            )?.let {
                it.trim()
            },
            birthday = findAnswerValue(
                answerMap,
                "birthday"
            )?.let {
                it.trim()
            },
            city = findAnswerValue(
                answerMap,
                "city"
            )?.let {
                it.trim()
            },
            document_type = if (isKtpChecked) "ktp" else null,
            nik_number = findAnswerValue(
                answerMap,
                "nik"
            )?.let {
                it.trim()
            },
            other_information_field = additionalQuestions,
            name = findAnswerValue(
                answerMap,
                "name"
            )?.let {
                it.trim()
            },
            phone_number = findAnswerValue(
                answerMap,
                "phone"
            ),
            has_craftsman_number = hasCraftsmanPhone,
            sex = findAnswerValue(
                answerMap,
                "sex"
            )?.let {
                it.trim()
            }
        )
    }

    /**
     * Returns the answer text of the first entry whose code equals name, ignoring case, or null if
     * there is no such question or answer. With duplicate codes, map iteration order decides which
     * entry wins.
     */
    private fun findAnswerValue(
        answerMap: Map<FormQuestion, FormQuestion.FormAnswer?>,
        name: String
    ): String? {
        return answerMap.entries.firstOrNull { it.key.code.equals(name, true) }
            ?.value
            ?.text
    }
}
