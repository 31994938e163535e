/*
 * Declares the backend's endpoints for Retrofit; ApiClient builds the implementation, whose
 * interceptor adds the host, token and device headers to each call. Each method is a suspend call
 * that returns the decoded body, and Retrofit throws an HttpException for a non-2xx answer
 * instead. Paths have no leading slash, so they resolve under the base URL. Methods that take json
 * send it in PAYLOAD_HEADER beside the serialized body, so the caller supplies the request twice.
 */
package network

import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.OcrIdentityCardRequest
import com.eldarel.common.model.network.request.OrderFeeRequest
import com.eldarel.common.model.network.request.OrdersVoucherListRequest
import com.eldarel.common.model.network.request.PinCheckRequest
import com.eldarel.common.model.network.request.PinInfoRequest
import com.eldarel.common.model.network.request.PolicyLinkRequest
import com.eldarel.common.model.network.request.PreRegistrationSubmitRequest
import com.eldarel.common.model.network.request.RequestSubscriptionPending
import com.eldarel.common.model.network.request.ShippingFeeRequest
import com.eldarel.common.model.network.request.ShippingOptionRequest
import com.eldarel.common.model.network.request.PinResetOtpRequest
import com.eldarel.common.model.network.request.LeadGenerationShareRequest
import com.eldarel.common.model.network.request.RequestTransferConversion
import com.eldarel.common.model.network.request.ShareAmbassadorRequest
import com.eldarel.common.model.network.request.SharePlatformTrackerRequest
import com.eldarel.common.model.network.request.RequestTransferProcess
import com.eldarel.common.model.network.request.SearchRegionIdsRequest
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.common.model.network.response.AddressesResponse
import com.eldarel.common.model.network.response.CartResponse
import com.eldarel.common.model.network.response.CreateOrderResult
import com.eldarel.common.model.network.response.CustomerFormResponse
import com.eldarel.common.model.network.response.DistributionResponse
import com.eldarel.common.model.network.response.MerchantInfoResponse
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.common.model.network.response.OpenMembershipSubmitResponse
import com.eldarel.common.model.network.response.ActionResponse
import com.eldarel.common.model.network.response.AmbassadorDetailResponse
import com.eldarel.common.model.network.response.AmbassadorItemsResponse
import com.eldarel.common.model.network.response.OrderFeesResponse
import com.eldarel.common.model.network.response.LeadGenerationItemListResponse
import com.eldarel.common.model.network.response.LeadGenerationShareResponse
import com.eldarel.common.model.network.response.LeadGenerationsSummaryResponse
import com.eldarel.common.model.network.response.LeadsGenerationsDetailResponse
import com.eldarel.common.model.network.response.PinCheckResponse
import com.eldarel.common.model.network.response.PinInfoResponse
import com.eldarel.common.model.network.response.PolicyLinkResponse
import com.eldarel.common.model.network.response.PreRegistrationSubmitResponse
import com.eldarel.common.model.network.response.RegionsResponse
import com.eldarel.common.model.network.response.ShippingFeeResponse
import com.eldarel.common.model.network.response.ShippingOptionsResponse
import com.eldarel.common.model.network.response.VouchersResponse
import com.eldarel.common.model.network.response.PinResetOtpResponse
import com.eldarel.common.model.network.response.ResponseCardDetail
import com.eldarel.common.model.network.response.ResponseGeneralV2
import com.eldarel.common.model.network.response.ResponseShareAmbassador
import com.eldarel.common.model.network.response.ResponseTransferConversion
import com.eldarel.common.model.network.response.ResponseTransferProcess
import com.eldarel.common.model.network.response.ResponseTransferRecipient
import com.eldarel.common.model.network.response.SearchRegionIdsResponse
import com.eldarel.common.model.network.response.UserProfileResponse
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.model.CatalogStore
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The wallet's backend. A request body goes with its JSON text in the PAYLOAD_HEADER, as RequestJson
 * builds it.
 */
interface ApiService {
    /**
     * Sends nothing of its own; only the headers ApiClient adds go with it.
     */
    @GET("users/profile")
    suspend fun getUserProfile(): UserProfileResponse

    /**
     * json goes out as the header text, and request as the body that JsonCodec's converter
     * encodes.
     */
    @PUT("users/profile")
    suspend fun updateUser(
        @Header(PAYLOAD_HEADER) json: String,
        @Body request: UsersProfileRequest,
    ): UserProfileResponse

    @POST("users/push-id")
    suspend fun setPushNotificationId(): ResponseGeneralV2

    /**
     * No body or parameters; the request holds only the interceptor's headers.
     */
    @DELETE("users")
    suspend fun deleteAccount(): ResponseGeneralV2

    /**
     * pinCheckRequest is the String put in PAYLOAD_HEADER; body is the object encoded as the
     * request body.
     */
    @POST("pin/check")
    suspend fun checkPin(
        @Header(PAYLOAD_HEADER) pinCheckRequest: String,
        @Body body: PinCheckRequest,
    ): PinCheckResponse

    /**
     * Body only, with no payload header, unlike checkPin above.
     */
    @POST("pin/info")
    suspend fun getPinInfo(@Body request: PinInfoRequest): PinInfoResponse
    /** Sends a code for resetting the PIN by the request's channel. */
    @POST("pin/reset/otp")
    suspend fun sendPinResetOtp(@Body request: PinResetOtpRequest): PinResetOtpResponse

    /**
     * Decodes straight into the cache entity CardDetail; response fields it lacks are skipped,
     * because JsonCodec ignores unknown keys.
     */
    @GET("cards/detail")
    suspend fun getCardDetail(@Query("cardId") cardId: String): CardDetail

    /** The card's registration: its customer form, lock, status, pictures and note. */
    @GET("cards/{cardId}/registration")
    suspend fun getRegistrationCardDetail(@Path("cardId") cardId: String): ResponseCardDetail

    /**
     * Retrofit URL-encodes path values, so a cardId containing a slash stays in one segment as
     * %2F.
     */
    @POST("cards/{cardId}/customer")
    suspend fun postCustomerForm(
        @Path("cardId") cardId: String,
        @Header(PAYLOAD_HEADER) json: String,
        @Body request: CustomerFormRequest,
    ): CustomerFormResponse

    /** recipient: a phone number or a wallet id. */
    @GET("transfer/recipient")
    suspend fun getTransferRecipient(@Query("cardId") cardId: String, @Query("recipient") recipient: String): ResponseTransferRecipient

    /**
     * Like the other transfer calls, sends its body without a payload header.
     */
    @POST("transfer/conversion")
    suspend fun convertTransferAmount(@Body request: RequestTransferConversion): ResponseTransferConversion

    /** The request carries the user's PIN. */
    @POST("transfer/process")
    suspend fun transferPoint(@Body request: RequestTransferProcess): ResponseTransferProcess

    /**
     * MembershipDetailBuilder takes this response's Data together with a RuleResult to make the
     * screen's MembershipDetail.
     */
    @GET("open-memberships/{id}")
    suspend fun getOpenMembershipDetail(@Path("id") id: String): OpenMembershipDetailResponse

    /**
     * postOpenMembership sends a CustomerFormRequest to the same id, the body type
     * postCustomerForm also uses.
     */
    @GET("open-memberships/{id}/form")
    suspend fun getOpenMembershipForm(@Path("id") id: String): OpenMembershipFormResponse

    /**
     * Same path as getOpenMembershipDetail; only POST versus GET tells the two apart.
     */
    @POST("open-memberships/{id}")
    suspend fun postOpenMembership(
        @Path("id") id: String,
        @Header(PAYLOAD_HEADER) json: String,
        @Body request: CustomerFormRequest,
    ): OpenMembershipSubmitResponse

    /**
     * Answers with the same response type as postOpenMembership.
     */
    @POST("subscriptions")
    suspend fun postSubscription(
        @Header(PAYLOAD_HEADER) json: String,
        @Body request: RequestSubscriptionPending,
    ): OpenMembershipSubmitResponse

    /**
     * Its Distribution is what RuleResult.Single keeps beside its one DistributorOption.
     */
    @GET("distributors/{id}/distribution")
    suspend fun getDistribution(@Path("id") id: String): DistributionResponse

    /**
     * Retrofit leaves a null parent out of the URL rather than sending it empty.
     */
    @GET("regions")
    suspend fun getRegions(@Query("type") type: String, @Query("parent") parent: String?): RegionsResponse

    /**
     * A lookup sent as a POST body, without a payload header.
     */
    @POST("regions/search")
    suspend fun searchRegionIds(@Body request: SearchRegionIdsRequest): SearchRegionIdsResponse

    /**
     * Takes the payload text and the body, like the other json calls.
     */
    @POST("policy-link")
    suspend fun getPolicyLink(@Header(PAYLOAD_HEADER) json: String, @Body request: PolicyLinkRequest): PolicyLinkResponse
    /** The franchise store that the wallet runs. */
    @GET("ambassadors/detail")
    suspend fun getAmbassadorDetail(@Query("walletId") walletId: String): AmbassadorDetailResponse

    /**
     * A null filter is left out of the query; page, ambassadorId and pageSize are always sent. A
     * Double bound is written as Kotlin prints it, so 5000 goes out as priceMin=5000.0.
     */
    @GET("ambassadors/items")
    suspend fun getAmbassadorItems(
        @Query("page") page: Int,
        @Query("ambassadorId") ambassadorId: String,
        @Query("productCategoryId") productCategoryId: String?,
        @Query("priceMin") priceMin: Double?,
        @Query("priceMax") priceMax: Double?,
        @Query("sort") sort: String?,
        @Query("search") search: String?,
        @Query("pageSize") pageSize: Int,
    ): AmbassadorItemsResponse

    /**
     * Returns an ActionResponse, while the two share calls below return ResponseShareAmbassador.
     */
    @POST("ambassadors/share-tracker")
    suspend fun postSharePlatformTracker(
        @Header(PAYLOAD_HEADER) json: String,
        @Body request: SharePlatformTrackerRequest,
    ): ActionResponse

    /** The text and link that share the store (id). */
    @POST("ambassadors/share")
    suspend fun shareAmbassador(
        @Header(PAYLOAD_HEADER) json: String,
        @Query("id") id: String,
        @Body request: ShareAmbassadorRequest,
    ): ResponseShareAmbassador

    /** The same for one item of the store, named by imageUrl. */
    @POST("ambassadors/share")
    suspend fun shareAmbassadorWithImage(
        @Header(PAYLOAD_HEADER) json: String,
        @Query("id") id: String,
        @Query("imageUrl") imageUrl: String,
        @Body request: ShareAmbassadorRequest,
    ): ResponseShareAmbassador

    /** The card's cart of a catalog (type) and store. */
    @GET("carts/{number}")
    suspend fun getCart(@Path("number") cardNumber: String, @Query("type") type: String, @Query("store") storeId: String?): CartResponse

    /**
     * Same path and queries as getCart, but under DELETE and with no body; a null storeId leaves
     * store out.
     */
    @DELETE("carts/{number}")
    suspend fun clearCart(@Path("number") cardNumber: String, @Query("type") type: String, @Query("store") storeId: String?): ResponseGeneralV2

    /**
     * Decodes into CatalogStore itself, with no response wrapper.
     */
    @GET("stores/{id}")
    suspend fun getStore(@Path("id") storeId: String): CatalogStore

    /**
     * No parameters beyond the headers ApiClient adds.
     */
    @GET("users/addresses")
    suspend fun getAddresses(): AddressesResponse

    /**
     * The shipping and order lookups below POST their request as a JSON body rather than as query
     * parameters, without a payload header.
     */
    @POST("shipping/options")
    suspend fun getShippingOptions(@Body request: ShippingOptionRequest): ShippingOptionsResponse

    /**
     * Takes a ShippingFeeRequest the same way.
     */
    @POST("shipping/fee")
    suspend fun getShippingFee(@Body request: ShippingFeeRequest): ShippingFeeResponse

    /**
     * Same pattern, with an OrdersVoucherListRequest.
     */
    @POST("orders/vouchers")
    suspend fun getOrderVouchers(@Body request: OrdersVoucherListRequest): VouchersResponse

    /**
     * Same pattern, with an OrderFeeRequest.
     */
    @POST("orders/fee")
    suspend fun getOrderFee(@Body request: OrderFeeRequest): OrderFeesResponse

    /**
     * Unlike the order lookups above, creating the order also sends the payload header.
     */
    @POST("orders")
    suspend fun createOrder(@Header(PAYLOAD_HEADER) json: String, @Body request: CreateOrderRequest): CreateOrderResult

    /**
     * No parameters; only the headers go with it.
     */
    @GET("merchant/info")
    suspend fun getMerchantInfo(): MerchantInfoResponse

    /** Reads the identity card whose photo was uploaded. */
    @POST("registration/ocr")
    suspend fun ocrIdentityCard(@Body request: OcrIdentityCardRequest): OcrIdentityCardResponse

    /**
     * Body only, with no payload header, like the OCR call.
     */
    @POST("registration/pre-registration")
    suspend fun preRegister(@Body request: PreRegistrationSubmitRequest): PreRegistrationSubmitResponse
    /** A lead-generation program's store for one of its redemptions. */
    @GET("leads/detail")
    suspend fun getLeadGenerationDetail(
        @Query("programId") programId: String,
        @Query("leadGenerationId") leadGenerationId: String,
    ): LeadsGenerationsDetailResponse

    /**
     * Needs only programId, whereas getLeadGenerationDetail also needs a leadGenerationId.
     */
    @GET("leads/summary")
    suspend fun getLeadGenerationSummary(@Query("programId") programId: String): LeadGenerationsSummaryResponse

    /** A page (from 1) of the store's offers, of a category and matching a query where given. */
    @GET("leads/items")
    suspend fun getLeadGenerationItems(
        @Query("programId") programId: String,
        @Query("redemptionId") redemptionId: String,
        @Query("categoryId") categoryId: String?,
        @Query("query") query: String?,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): LeadGenerationItemListResponse

    /** The text and link that share the store (maskedProgramId), or its offer that the request names. */
    @POST("leads/share")
    suspend fun shareLeadGeneration(
        @Header(PAYLOAD_HEADER) json: String,
        @Query("programId") programId: String,
        @Query("maskedProgramId") maskedProgramId: String,
        @Body request: LeadGenerationShareRequest,
    ): LeadGenerationShareResponse

    /** Answers with the HTTP status given as code, for testing the app's error handling. */
    @GET("error-test")
    suspend fun getErrorTest(@Query("code") code: String): ResponseGeneralV2

    companion object {
        const val PAYLOAD_HEADER = "X-Payload"
    }
}
