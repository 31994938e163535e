package util

import app.form.model.FormQuestion
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse

/** What a request sends for an answer: its stored value; nothing for no answer. */
fun getAnswerValue(entry: Map.Entry<FormQuestion, FormQuestion.FormAnswer?>): String? = entry.value?.value

/** The program of the subscription's plan, if the subscription offers it. */
fun getSubscriptionProgram(subscription: OpenMembershipDetailResponse.Subscription): OpenMembershipDetailResponse.Program? =
    subscription.programs.firstOrNull { it.id == subscription.plan }
