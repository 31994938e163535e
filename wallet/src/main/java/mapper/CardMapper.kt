package mapper

import com.eldarel.common.model.network.response.ResponseCardDetail
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

/** The card of a registration detail as the app's other screens know it. */
fun ResponseCardDetail.toCardModel() = CardDetail(CardDetail.Card(cardId, cardNumber), program ?: CardDetail.Program(), wallet)
