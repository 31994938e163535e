/*
 * Drives a task detail form. loadTaskDetail fetches the task on IO and publishes Loading, then
 * Success or Error, into state. Each successful detail flows through formList, which builds the
 * form questions and seeds the inherited answers the first time. formListData pairs that list with
 * the card. submitTask turns the answers into submission records, sends them, and reports the
 * outcome through a callback. Nothing reaches the form until loadTaskDetail or refresh has run.
 */
package com.eldarel.wallet.ui.home.detail.missionActivities.task.detail

import androidx.lifecycle.SavedStateHandle
import com.eldarel.common.model.network.request.SubmitTaskRequest
import com.eldarel.common.model.network.response.SubmitTaskResponse
import com.eldarel.common.model.network.response.TaskDetailResponse
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.home.detail.missionActivities.MissionActivityRepository
import form.FormQuestion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.ProcessState
import state.UiState
import model.UiState.UiError
import model.UiState.UiSuccess
import model.successes
import repository.CardRepository
import repository.CountryCodeRepository
import repository.RegionRepository
import strings.StringUtils
import util.nameOf
import app.form.base.FormViewModel

class TaskViewModel(
    val cardId: String,
    merchantCountry: String?,
    savedStateHandle: SavedStateHandle,
    private val application: TadaApp,
    private val repo: MissionActivityRepository,
    cardRepo: CardRepository,
    countryCodeRepo: CountryCodeRepository,
    regionRepo: RegionRepository,
) : FormViewModel(countryCodeRepo, regionRepo) {

    /**
     * Both ids must be in the saved state arguments, or the non-null assertion throws when the
     * view model is built.
     */
    val missionId: String = savedStateHandle["arg_mission_id"]!!
    val taskId: String = savedStateHandle["arg_task_id"]!!

    private val _state = MutableStateFlow<UiState<TaskDetailResponse>>(UiState.Loading)
    val state: StateFlow<UiState<TaskDetailResponse>> = _state

    val taskDetail = state.successes()

    private val formList = taskDetail.mapNotNull {
        if (it == null) return@mapNotNull null

        val status = it.missionTask?.status
        // The flag is true when the reason is not blank or the status is "approved" or "pending".
        // A null reason with status "rejected" gives false.
        val isCompulsory = (it.reason?.let { reason -> StringUtils.isNotBlank(reason) } ?: false) ||
                status == "approved" || status == "pending"

        val questions = FormQuestion.fromResponse(
            it, isCompulsory, merchantCountry, application
        ).toMap().autoFillFormRegionID()
        // Answers are seeded only while empty, so later emissions, such as after a refresh, keep
        // the answers already held.
        questions.apply {
            if (answers.isEmpty()) {
                setAnswers(this)
            }
        }.keys.toList()
    }

    /**
     * combine emits only after both the form list and the card have emitted, then emits again
     * whenever either changes.
     */
    val formListData: Flow<Pair<List<FormQuestion>, CardDetail>> = combine(
        formList, cardRepo.getCard(cardId)
    ) { formList, card ->
        Pair(formList, card)
    }

    fun submitTask(callback: (UiState<SubmitTaskResponse>) -> Unit) {
        // Loading is delivered on the caller's thread before any background work starts.
        callback.invoke(UiState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            val assignments = mutableListOf<SubmitTaskRequest.Submission>()
            answers.forEach {
                val fieldName = it.nameOf()
                // Answers for which nameOf() returns null are left out of the request.
                if (fieldName != null) {
                    val submission = SubmitTaskRequest.Submission(
                        fieldName,
                        it.key.id,
                        it.key.title,
                        it.key.type.name.lowercase()
                    )
                    assignments.add(submission)
                }
            }

            val result = repo.submit(
                cardId,
                missionId,
                taskId,
                assignments
            )
            val uiResult: UiState<SubmitTaskResponse> = when (result) {
                is ProcessState.Success -> {
                    UiSuccess(result.data)
                }

                else -> {
                    UiError((result as ProcessState.Failed).responseDetail)
                }
            }
            // The result is handed back on the main thread, so the callback can update views.
            launch(Dispatchers.Main) {
                callback.invoke(uiResult)
            }
        }
    }

    fun loadTaskDetail() {
        // Resetting to Loading first lets collectors show progress again on a refresh.
        _state.update { UiState.Loading }
        viewModelScope.launch(Dispatchers.IO) {
            val result = repo.fetchTaskDetail(cardId, missionId, taskId)
            // The state is updated from the main thread once the IO fetch returns.
            viewModelScope.launch(Dispatchers.Main) {
                when (result) {
                    is ProcessState.Success -> {
                        _state.update { UiSuccess(result.data) }
                    }

                    else -> {
                        _state.update { UiError((result as ProcessState.Failed).responseDetail) }
                    }
                }
            }
        }
    }

    fun refresh() {
        // A refresh is a full reload, so the state passes through Loading again.
        loadTaskDetail()
    }

    /**
     * The creation method takes the card id and the optional merchant country.
     */
    interface TaskViewModelFactory {
        fun create(
            cardId: String,
            merchantCountry: String?,
        ): TaskViewModel
    }
}
