package com.eldarel.wallet.ui.pre_registration

import com.eldarel.common.model.network.response.OcrIdentityCardResponse

/** The identity card's reading, and the address of the upload it was read from, that fill the form. */
data class OcrState(val ocrResponse: OcrIdentityCardResponse?, val imageUrl: String?)
