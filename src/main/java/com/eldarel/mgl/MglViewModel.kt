/*
 * Reads its inputs from a Bundle, loads a lead-generation detail and summary through StateLiveData
 * wrappers, and exposes a paged, searchable list of offer items for each category. The summary
 * response becomes a list of SummaryItem rows: three fixed status counts followed by one row per
 * reward. getMglListing returns a LiveData, cached per category id, that builds a new paged list
 * each time the debounced searchState changes. Each paged list comes from a
 * CategoryDataSourceFactory, whose ItemDataSource instances fetch pages on the IO dispatcher and
 * report loading states. requestShareMessage posts a share request and, on success with an image
 * URL, writes that image to a temporary PNG in the cache directory and emits its path.
 */
package com.eldarel.mgl

import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.paging.Config
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PageKeyedDataSource.LoadCallback
import androidx.paging.PageKeyedDataSource.LoadInitialCallback
import androidx.paging.PageKeyedDataSource.LoadInitialParams
import androidx.paging.PageKeyedDataSource.LoadParams
import network.ApiService
import network.NetworkState
import network.safeApiCall
import card.CardRepo
import com.eldarel.common.model.network.request.LeadGenerationShareRequest
import com.eldarel.common.model.network.response.LeadGenerationItemListResponse
import com.eldarel.common.model.network.response.LeadGenerationShareResponse
import com.eldarel.common.model.network.response.LeadGenerationsSummaryResponse
import com.eldarel.common.model.network.response.LeadsGenerationsDetailResponse
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import extensions.debounce
import offer.OfferItem
import offer.mapToOfferItemWithAnalytics
import livedata.Listing
import livedata.StateLiveData
import app.repo.user.UserRepo
import app.core.ImageUrlUtils
import app.core.toLeadGenerationShareJson
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

class MglViewModel(
    bundle: Bundle,
    private val application: TadaApp,
    private val network: ApiService,
    cardRepo: CardRepo,
    userRepo: UserRepo
) : BaseViewModel() {

    /**
     * The bundle must contain "program-id" and "arg-mgl"; if either is missing, the `!!` on these
     * two lines throws while the view model is being constructed.
     */
    val programId: String = bundle.getString("program-id")!!
    val leadGeneration: CardDetail.LeadGeneration = bundle.getParcelable("arg-mgl")!!
    /**
     * A missing "name" falls back to an empty string, and this value seeds nameState.
     */
    private val name = bundle.getString("name", "")
    val currency = bundle.getString("currency", "")
    val leadGenerationId: String = leadGeneration.id

    /**
     * Eagerly starts collecting in viewModelScope at construction, so both flows hold null only
     * until their repository emits a first value.
     */
    val cardFlow = cardRepo.observeCardDetail(programId).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val userFlow = userRepo.observeCurrentUserFlow().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val mglNetworkState = StateLiveData(viewModelScope) {
        network.getLeadGenerationDetail(programId, leadGeneration.id)
    }

    /**
     * Yields null both before any state exists and when the state carries no data.
     */
    val detailData = mglNetworkState.map {
        it?.data
    }

    val summaryRequest = StateLiveData(viewModelScope) {
        network.getLeadGenerationSummary(programId = programId)
    }

    /**
     * Rows keep a fixed order: pending, approved, rejected, then rewards in response order, with
     * null counts shown as 0.0. For example, pending=3, approved=1, rejected=null and one WALLET
     * reward worth 5.0 give four rows: 3.0, 1.0, 0.0 and 5.0 with the wallet icon.
     */
    val summaryItems = summaryRequest.map {
        if (it == null) {
            return@map null
        }

        val data = it.data
        val summary = mutableListOf<SummaryItem>()
        summary.add(
            SummaryItem(
                application.getString(R.string.pending),
                data?.pending?.toDouble() ?: 0.0,
                R.drawable.ic_summary1
            )
        )
        summary.add(
            SummaryItem(
                application.getString(R.string.label_approved),
                data?.approved?.toDouble() ?: 0.0,
                R.drawable.ic_summary2
            )
        )
        summary.add(
            SummaryItem(
                application.getString(R.string.label_rejected),
                data?.rejected?.toDouble() ?: 0.0,
                R.drawable.ic_summary3
            )
        )

        // The label falls back from name to type to an empty string, and any reward type other
        // than the three listed gets a null icon.
        data?.rewards?.forEach { reward ->
            summary.add(
                SummaryItem(
                    reward?.name
                        ?: reward?.type
                        ?: "",
                    reward?.value ?: 0.0,
                    when (reward?.type) {
                        "WALLET" -> {
                            R.drawable.ic_summary_wallet
                        }
                        "EGIFT" -> {
                            R.drawable.ic_summary_egift
                        }
                        "BALANCE" -> {
                            R.drawable.ic_summary_balance
                        }
                        else -> {
                            null
                        }
                    }
                )
            )
        }

        summary
    }

    data class SummaryItem(val name: String, val value: Double, val iconRes: Int?) {
        override fun toString(): String {
            return "Summary(name=$name, value=$value, iconRes=$iconRes)"
        }
    }

    val nameState: MutableLiveData<String> = MutableLiveData(name)

    val searchState = MutableLiveData("")

    /**
     * Keyed only by category id (null is a valid key), so a later call for the same category
     * returns the cached LiveData even if showSearchOnly differs from the first call.
     */
    private val listingCache =
        mutableMapOf<String?, LiveData<Listing<OfferItem, LeadGenerationItemListResponse>>>()

    fun getMglListing(
        showSearchOnly: Boolean,
        categoryId: String?
    ): LiveData<Listing<OfferItem, LeadGenerationItemListResponse>> {
        val cachedListing = listingCache[categoryId]
        if (cachedListing != null) return cachedListing

        val pageSize = 15
        // With a page size of 15, integer division gives a prefetch distance of 7 items.
        val config = Config(
            pageSize = pageSize,
            prefetchDistance = pageSize / 2,
            enablePlaceholders = true,
            initialLoadSizeHint = pageSize
        )
        // Identical consecutive queries are dropped before debouncing, and every query that gets
        // through creates a fresh factory and PagedList, which restarts loading from the first
        // page.
        val listingLiveData = searchState.distinctUntilChanged().debounce(viewModelScope)
            .map { query ->
                val dataSourceFactory =
                    CategoryDataSourceFactory(categoryId, (query ?: ""))
                val data = LivePagedListBuilder(dataSourceFactory, config).setInitialLoadKey(0).build()
                // Outside search mode a non-blank query yields an empty listing
                if (!showSearchOnly && !query.isNullOrBlank()) {
                    Listing<OfferItem, LeadGenerationItemListResponse>(
                        liveData { },
                        liveData { },
                        { },
                        liveData { }
                    )
                } else {
                    // The state LiveData use switchMap to follow whichever ItemDataSource the
                    // factory created last. The lambda invalidates that source, which makes the
                    // paging library ask the factory for a new one and load again from the start.
                    Listing(
                        data,
                        dataSourceFactory.sourceState.switchMap { it.afterState },
                        { dataSourceFactory.sourceState.value?.invalidate() },
                        dataSourceFactory.sourceState.switchMap { it.initialState }
                    )
                }
            }.distinctUntilChanged()

        // Stored before returning, so a repeated call for this category returns this same
        // instance.
        listingCache[categoryId] = listingLiveData
        return listingLiveData
    }

    inner class CategoryDataSourceFactory(
        private val categoryId: String?,
        private val searchQuery: String
    ) : DataSource.Factory<Int, OfferItem>() {
        /**
         * Set with postValue because create() may run off the main thread, so observers see the
         * new source only after the main thread handles the post.
         */
        val sourceState = MutableLiveData<ItemDataSource>()
        override fun create(): DataSource<Int, OfferItem> {
            val source = ItemDataSource(categoryId, searchQuery)
            sourceState.postValue(source)
            return source
        }
    }

    inner class ItemDataSource(
        val categoryId: String?,
        val searchQuery: String
    ) : PageKeyedDataSource<Int, OfferItem>() {

        val initialState = MutableLiveData<NetworkState<LeadGenerationItemListResponse>>()
        val afterState = MutableLiveData<NetworkState<LeadGenerationItemListResponse>>()

        /**
         * Holds the most recently delivered page; loadAfter compares each new page against it.
         */
        private var items: List<OfferItem> = emptyList()

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, OfferItem>
        ) {
            // Loading is posted before the request starts, so the UI can show progress until the
            // result replaces it.
            initialState.postValue(NetworkState.Loading)
            viewModelScope.launch(Dispatchers.IO) {
                // safeApiCall wraps the outcome in a NetworkState. Only a Success calls the
                // callback; any other state is just posted to initialState.
                val resource = safeApiCall {
                    network.getLeadGenerationItems(
                        programId = programId,
                        redemptionId = leadGeneration.id,
                        categoryId = categoryId,
                        query = searchQuery.takeIf { it.isNotBlank() },
                        page = 1,
                        pageSize = params.requestedLoadSize
                    )
                }
                initialState.postValue(resource)
                if (resource is NetworkState.Success) {
                    // Null entries, and entries that map to null, are dropped; a null item list
                    // becomes an empty page.
                    items = resource.data.items?.mapNotNull {
                        it?.mapToOfferItemWithAnalytics(leadGeneration.id, categoryId)
                    } ?: emptyList()
                    // The initial request always asks for page 1, so the next key is 2 and the
                    // first loadAfter fetches page 2.
                    callback.onResult(items, 0, 2)
                }
            }
        }

        /**
         * No page comes before page 1, so nothing is loaded in this direction.
         */
        override fun loadBefore(
            params: LoadParams<Int>,
            callback: LoadCallback<Int, OfferItem>
        ) {

        }

        override fun loadAfter(
            params: LoadParams<Int>,
            callback: LoadCallback<Int, OfferItem>
        ) {
            afterState.postValue(NetworkState.Loading)
            viewModelScope.launch(Dispatchers.IO) {
                // The key is the value given to the previous callback: 2 after the initial load,
                // then 3, 4 and so on.
                val nextPage = params.key
                val resource = safeApiCall {
                    network.getLeadGenerationItems(
                        programId = programId,
                        redemptionId = leadGeneration.id,
                        categoryId = categoryId,
                        query = searchQuery.takeIf { it.isNotBlank() },
                        page = nextPage,
                        pageSize = params.requestedLoadSize
                    )
                }
                afterState.postValue(resource)
                if (resource is NetworkState.Success) {
                    val mappedItems = resource.data.items?.mapNotNull {
                        it?.mapToOfferItemWithAnalytics(leadGeneration.id, categoryId)
                    } ?: emptyList()
                    // If a page repeats the previous one exactly (for example, page 3 comes back
                    // equal to page 2), the callback is skipped and no further pages are
                    // requested.
                    if (mappedItems == items) {
                        return@launch
                    }
                    items = mappedItems
                    // Advancing the key by one moves the next load to the following page number.
                    callback.onResult(items, nextPage + 1)
                }
            }
        }
    }

    interface MglViewModelFactory {
        fun create(bundle: Bundle): MglViewModel
    }

    var page: Int? = null

    /**
     * imagePath is null whenever no image file was written.
     */
    class ShareState(val state: NetworkState<LeadGenerationShareResponse>, val imagePath: String?)

    /**
     * The liveData block runs on the IO dispatcher and is cancelled with viewModelScope. It emits
     * Loading first and then exactly one final ShareState.
     */
    fun requestShareMessage(
        maskedProgramId: String,
        itemId: String?,
        imageUrl: String? = null
    ) = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(ShareState(NetworkState.Loading, null))

        /**
         * The same request object is passed both as its JSON form and as the request body.
         */
        val body = LeadGenerationShareRequest(id = itemId)
        val response = safeApiCall {
            network.shareLeadGeneration(
                body.toLeadGenerationShareJson(),
                this@MglViewModel.programId,
                maskedProgramId,
                request = body
            )
        }
        var path: String? = null
        if (response is NetworkState.Success && !imageUrl.isNullOrBlank()) {
            try {
                val imageFile = File.createTempFile("share_", ".png", application.cacheDir)
                imageFile.mkdir()

                // Loading the bitmap here keeps the network fetch on the IO dispatcher.
                val bitmap: Bitmap? = ImageUrlUtils.loadBitmap(imageUrl)
                val fos = FileOutputStream(imageFile)
                // PNG is lossless, so the quality value of 100 is ignored. If no bitmap loads, the
                // file stays empty and no path is returned.
                try {
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                } finally {
                    fos.close()
                    // The bitmap is recycled after compression to free its pixel memory, since it
                    // is no longer needed.
                    bitmap?.recycle()
                }
                path = imageFile.absolutePath.takeIf { bitmap != null }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        emit(ShareState(response, path))
    }
}
