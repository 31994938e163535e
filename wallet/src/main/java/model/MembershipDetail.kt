/*
 * Combines an open-membership response's data with a RuleResult worked out separately into the
 * model its screen reads.
 */
package model

import com.eldarel.common.model.network.response.DistributionResponse
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse

/** An open-membership program as its screen shows it. card: the member's card of it, if one is held. */
data class MembershipDetail(
    val id: String?,
    val programName: String?,
    val merchant: String?,
    val isProgram: Boolean,
    val card: OpenMembershipDetailResponse.Card?,
    val subscription: OpenMembershipDetailResponse.Subscription?,
    val ruleResult: RuleResult?,
)

/** The distributors of a program's gift cards: the one, with where it hands them out, or the choice of several. */
sealed class RuleResult {
    /**
     * Single pairs its one distributor with a Distribution, the type getDistribution's response
     * carries.
     */
    class Single(val distributor: DistributorOption, val distribution: DistributionResponse.Distribution) : RuleResult()

    /**
     * Multiple carries only the options and no Distribution.
     */
    class Multiple(val distributors: List<DistributorOption>) : RuleResult()
}

object MembershipDetailBuilder {
    /**
     * Copies the data's fields one to one and passes ruleResult as given, null included.
     */
    fun build(data: OpenMembershipDetailResponse.Data, ruleResult: RuleResult?) = MembershipDetail(
        id = data.id,
        programName = data.programName,
        merchant = data.merchant,
        isProgram = data.isProgram,
        card = data.card,
        subscription = data.subscription,
        ruleResult = ruleResult,
    )
}
