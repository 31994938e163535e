/*
 * Drives a membership detail screen: it loads a membership's detail and its customer form, merges
 * them into one screen state, and posts the filled-in form back. loadDetail must be called by the
 * screen to fetch the detail, while the form loads by itself once formState is observed; both feed
 * uiState through UiStateReducer. Form answers live in the inherited FormViewModel state, are
 * pre-filled by loadForm and read back by generateCustomer when submitForm posts them. submitForm
 * does nothing until the detail has loaded successfully and carries an id.
 */
package com.eldarel.wallet.ui.membership.detail

import app.repo.user.UserRepo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.common.model.network.response.PolicyLinkResponse
import app.form.base.FormViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import livedata.LiveDataCombiner
import result.ApiResult
import model.DistributorOption
import model.LiveDataMappers
import model.MembershipDetail
import model.MembershipDetailBuilder
import model.RuleResult
import state.UiState as ViewState
import network.NetworkState
import policy.OpenMembershipBinder
import app.form.model.FormQuestion
import repository.CountryCodeRepository
import repository.DistributionRepository
import repository.OpenMembershipRepository
import repository.RegionRepository
import repository.SettingRepository
import app.core.AppUtils
import util.getAnswerValue

/**
 * Bound to one openMembershipId for its lifetime. All fetches and the submit use that id, except
 * the submit, which uses the id from the loaded detail.
 */
class MembershipDetailViewModel(
    val openMembershipId: String,
    private val userRepo: UserRepo,
    private val repo: OpenMembershipRepository,
    private val distributionRepo: DistributionRepository,
    private val settingRepo: SettingRepository,
    countryCodeRepo: CountryCodeRepository,
    regionRepo: RegionRepository,
) : FormViewModel(countryCodeRepo, regionRepo),
    OpenMembershipBinder {

    // ---- Loaded detail --------------------------------------------------
    private val mutableDetailState = MutableLiveData<ViewState<MembershipDetail>>()
    /**
     * Written only by loadDetail, always from a background thread through postValue, so it stays
     * empty until loadDetail runs.
     */
    val detailResource: LiveData<ViewState<MembershipDetail>> = mutableDetailState

    /**
     * Starts as true, so submit is enabled until setSubmitEnabled posts false.
     */
    private val mutableSubmitEnabled = MutableLiveData(true)

    /**
     * Collected eagerly in viewModelScope from construction onward, holding null until the
     * repository emits a user.
     */
    private val userFlow = userRepo.observeCurrentUserFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Exposes only the loaded detail; Loading and error states carry no detail for it to take.
     */
    val detail: LiveData<MembershipDetail> =
        LiveDataMappers.mapToData(detailResource)

    /**
     * Recomputed whenever either the detail state or the manual flag changes.
     */
    val submitEnabled: LiveData<Boolean> = LiveDataCombiner.combine(
        detailResource,
        mutableSubmitEnabled,
        SubmitEnabledReducer,
    )

    /**
     * The liveData block runs only once this LiveData gets an active observer, which is after
     * construction, so the mutablePolicyLinkState field declared below is already set when the
     * block posts to it.
     */
    val formState: LiveData<ViewState<OpenMembershipRepository.FormData>> = loadForm(openMembershipId)
    private val mutablePolicyLinkState = MutableLiveData<ApiResult<PolicyLinkResponse>>()
    val policyLinkState: LiveData<ApiResult<PolicyLinkResponse>> = mutablePolicyLinkState

    /**
     * Emits Loading, then either the form data or the API error. On success it also fetches and
     * posts the policy link before pre-filling answers. An ApiResult that is neither Success nor
     * ApiError leaves the state at Loading.
     */
    private fun loadForm(openMembershipId: String): LiveData<ViewState<OpenMembershipRepository.FormData>> =
        liveData(viewModelScope.coroutineContext) {
            emit(ViewState.Loading)
            val formResult = repo.fetchForm(openMembershipId)
            if (formResult is ApiResult.Success) {
                val policyId = formResult.data.response.data.policyId ?: ""
                val policyLink = settingRepo.getPolicyLink(policyId)
                // The policy link result is posted as-is, whether it succeeded or failed, and does
                // not affect the form state emitted below.
                mutablePolicyLinkState.postValue(policyLink)

                val mutableResponse = formResult.data.answers.toMutableMap()
                // Region answers are auto-filled on a mutable copy of the fetched answers, so the
                // fetched FormData itself keeps its original answers.
                val answer = autoFillFormRegionID(mutableResponse)

                // Pre-fills only when no answers are held yet, so answers the user has already
                // entered are not replaced if the form is fetched again.
                if (answers.isEmpty()) {
                    setAnswers(answer)
                }
                emit(ViewState.UiSuccess(formResult.data))
            } else if (formResult is ApiResult.ApiError) {
                emit(ViewState.UiError(formResult.error))
            }
        }

    /**
     * Screen state combined from the detail and form states. ProceedToCard is emitted
     * when the loaded detail already carries a card.
     */
    val uiState: LiveData<UiState> = LiveDataCombiner.combine(
        detailResource,
        formState,
        UiStateReducer,
    )

    /**
     * Reconstruct the screen UiState from (detail, form).
     */
    private object UiStateReducer :
        (
        ViewState<MembershipDetail>?,
        ViewState<OpenMembershipRepository.FormData>?,
    ) -> UiState {
        // Order of checks matters: Loading on either side wins, then a detail error, then a card
        // on the detail. A membership that already has a card goes to ProceedToCard even when the
        // form failed or is still null. A form error shows only if the detail loaded without a
        // card.
        private fun reduce(
            detail: ViewState<MembershipDetail>?,
            form: ViewState<OpenMembershipRepository.FormData>?,
        ): UiState = when {
            detail is ViewState.Loading || form is ViewState.Loading -> UiState.Idle
            detail is ViewState.UiError -> UiState.Error(detail.error)
            detail is ViewState.UiSuccess -> {
                val member = detail.data
                when {
                    member.card != null ->
                        UiState.ProceedToCard(member.card.cardNo, member.card.walletId)

                    form is ViewState.UiError -> UiState.Error(form.error)
                    form is ViewState.UiSuccess -> UiState.Content(
                        responseDetail = member,
                        responseForm = form.data.response,
                        listForm = form.data.questions,
                    )

                    else -> UiState.Idle
                }
            }

            else -> UiState.Idle
        }

        // Makes the object usable directly as the combiner's function argument.
        override fun invoke(
            detail: ViewState<MembershipDetail>?,
            form: ViewState<OpenMembershipRepository.FormData>?,
        ): UiState {
            return reduce(detail, form)
        }
    }

    /** Submit stays enabled while the detail is loading; otherwise it follows [mutableSubmitEnabled]. */
    private object SubmitEnabledReducer :
        (ViewState<MembershipDetail>?, Boolean?) -> Boolean? {
        /**
         * For example, detail Loading with the flag false gives true, while detail UiSuccess with
         * the flag false gives false. It gives null until both sources hold a value.
         */
        override fun invoke(first: ViewState<MembershipDetail>?, second: Boolean?): Boolean? {
            first ?: return null
            second ?: return null

            return (first is ViewState.Loading) || second
        }
    }

    /**
     * Creates a view model bound to the given membership id.
     */
    interface Factory {
        fun create(openMembershipId: String): MembershipDetailViewModel
    }

    /** Convert a giftcard rule distributor to a [DistributorOption], given the options collected so far. */
    private fun buildDistributor(
        distributor: OpenMembershipDetailResponse.GiftcardRule.Distributor,
        distributors: MutableList<DistributorOption>,
    ): DistributorOption? =
        AppUtils.findOrCreateEntry(distributor.id, distributor.name, distributor.code, distributors)

    /**
     * Matches on the question code and returns the first match's text, or null when no answer with
     * that code is held.
     */
    private fun findAnswer(key: String): String? {
        val entry = answers.entries.firstOrNull { (q, _) -> q.code == key }
        return entry?.value?.text
    }

    // ---- Loaded detail -------------------------------------------------

    /** Kick off the detail fetch + (if single distributor) the distribution fetch. */
    fun loadDetail() {
        // Runs on the IO dispatcher, so every state change goes through postValue rather than
        // setValue.
        viewModelScope.launch(Dispatchers.IO) {
            mutableDetailState.postValue(ViewState.Loading)

            when (val result = repo.fetchDetail(openMembershipId)) {
                is ApiResult.Success -> {
                    val membership = result.data.data
                    // ruleResult stays null when the membership has no giftcard rule.
                    val ruleResult = membership.giftcardRule?.let { rule ->
                        val distributors = mutableListOf<DistributorOption>()
                        // Regular distributors are processed before the alternative ones, and each
                        // call sees the options collected so far. Options for which
                        // buildDistributor returns null are dropped.
                        for (distributor in rule.distributors.orEmpty()) {
                            buildDistributor(distributor, distributors)?.let {
                                distributors.add(it)
                            }
                        }
                        for (distributor in rule.altDistributors.orEmpty()) {
                            buildDistributor(distributor, distributors)?.let {
                                distributors.add(it)
                            }
                        }
                        // Options are ordered by name only when there is more than one, since a
                        // single one needs no ordering.
                        if (distributors.size > 1) {
                            distributors.sortWith(
                                compareBy<DistributorOption> { it.name },
                            )
                        }

                        // With exactly one option, the distribution is fetched at once so the
                        // screen can skip the choice. With zero or several options, the list is
                        // passed on without any distribution fetch.
                        if (distributors.size == 1) {
                            val single = distributors.first()
                            val distribution = distributionRepo.getDistribution(single)
                            if (distribution is DistributionRepository.Result.Success) {
                                RuleResult.Single(
                                    distributor = single,
                                    distribution = distribution.value,
                                )
                            } else {
                                // Any failure to resolve the distribution yields an empty result.
                                RuleResult.Multiple(emptyList())
                            }
                        } else {
                            RuleResult.Multiple(distributors.toList())
                        }
                    }

                    // Built from the raw membership plus the rule result, which may be null.
                    val detail = MembershipDetailBuilder.build(membership, ruleResult)
                    mutableDetailState.postValue(ViewState.UiSuccess(detail))
                }
                is ApiResult.ApiError -> {
                    mutableDetailState.postValue(ViewState.UiError(result.error))
                }
            }
        }
    }

    // ---- Form ---------------------------------------------------------

    /** Sets whether submitting the form is enabled. */
    fun setSubmitEnabled(enabled: Boolean) {
        // Uses postValue, so it may be called from any thread. The value lands on the main thread
        // later, not at once.
        mutableSubmitEnabled.postValue(enabled)
    }

    // ---- Form POST ----------------------------------------------------

    /**
     * Submit the customer form. On success, report [SubmitResult.CardSuccess] when the
     * membership is not a program and card data is returned, otherwise
     * [SubmitResult.ProgramSuccess]. Failures are reported via [ViewState.UiError].
     */
    fun submitForm(callback: (ViewState<SubmitResult>) -> Unit) {
        // Returns without calling the callback at all when the detail is not a loaded UiSuccess or
        // has no id. Otherwise Loading is reported synchronously before the request starts.
        val state = detailResource.value as? ViewState.UiSuccess<MembershipDetail> ?: return
        val detail = state.data ?: return
        val id = detail.id ?: return
        callback.invoke(ViewState.Loading)

        viewModelScope.launch(Dispatchers.IO) {
            // The customer is built inside the coroutine because generateCustomer suspends to read
            // the current user. It is built with the default addCountry, so country is null.
            when (val result = repo.postMembership(id, generateCustomer())) {
                is ApiResult.Success -> {
                    val response = result.data
                    // Results are handed back on the main thread so the callback can touch UI
                    // directly.
                    launch(context = Dispatchers.Main) {
                        if (response.success) {
                            val card = response.data
                            // A card result needs both a non-program membership and returned card
                            // data. For example, a program membership that returns a card still
                            // reports ProgramSuccess, with an empty name when programName is null.
                            val submitResult = if (!detail.isProgram && card != null) {
                                SubmitResult.CardSuccess(card.cardNo!!, card.walletId)
                            } else {
                                SubmitResult.ProgramSuccess(detail.programName ?: "")
                            }
                            callback.invoke(ViewState.UiSuccess(submitResult))
                        } else {
                            // A response that arrived but reports success false is turned into a
                            // response error with status 200 and the server message, or empty
                            // text.
                            callback.invoke(
                                ViewState.UiError(
                                    NetworkState.ApiError.ResponseError(200, response.message.orEmpty()),
                                ),
                            )
                        }
                    }
                }
                is ApiResult.ApiError -> {
                    launch(context = Dispatchers.Main) {
                        callback.invoke(ViewState.UiError(result.error))
                    }
                }
            }
        }
    }

    /**
     * Idle covers both loading and any combination the reducer does not map to content, an error
     * or a card.
     */
    sealed class UiState {
        object Idle : UiState()
        class Error(val error: NetworkState.ApiError) : UiState()
        class ProceedToCard(val cardNo: String, val walletId: String?) : UiState()
        class Content(
            val responseDetail: MembershipDetail,
            val responseForm: OpenMembershipFormResponse,
            val listForm: List<FormQuestion>,
        ) : UiState()
    }

    /**
     * Outcome of a form submission.
     */
    sealed class SubmitResult {
        /**
         * Emitted only after a successful submit for a non-program membership that returned card
         * data.
         */
        class CardSuccess(val cardNo: String, val walletId: String?) : SubmitResult()
        class ProgramSuccess(val programName: String) : SubmitResult()
    }

    suspend fun generateCustomer(
        addCountry: Boolean = false,
    ): CustomerFormRequest {
        // Only the keys are used; the values are never read. Answers with these codes go into the
        // dedicated request fields instead of customField.
        val listStatic = mapOf(
            "name" to 1,
            "email" to 1,
            "phone" to 1,
            "birthday" to 1,
            "sex" to 1,
            "city" to 1,
            "address" to 1,
        )

        val customFields = ArrayList<CustomerFormRequest.ValueCustomerData>()
        // Every other answer becomes a custom field keyed by its question code. Answers whose
        // value getAnswerValue cannot produce are skipped.
        answers.entries.forEach { entry ->
            val key = entry.key.code
            if (listStatic.containsKey(key)) {
                // Skip this field as it's handled separately
            } else {
                val answerValue = getAnswerValue(entry) ?: return@forEach
                customFields.add(
                    CustomerFormRequest.ValueCustomerData(
                        key = entry.key.code,
                        value = answerValue,
                    ),
                )
            }
        }

        // Read even when addCountry is false, although only the country field uses it.
        val user = userRepo.getCurrentUser()
        return CustomerFormRequest(
            name = findAnswer("name")?.trim(),
            email = findAnswer("email")?.trim(),
            phone = findAnswer("phone")?.trim(),
            birthday = findAnswer("birthday")?.trim(),
            sex = findAnswer("sex")?.trim(),
            country = if (addCountry) {
                // Falls back to "ID" when there is no current user or the user's country code is
                // null or blank.
                if (user?.countryCode.isNullOrBlank()) "ID" else user?.countryCode
            } else {
                null
            },
            city = findAnswer("city")?.trim(),
            address = findAnswer("address")?.trim(),
            customField = customFields,
        )
    }
}
