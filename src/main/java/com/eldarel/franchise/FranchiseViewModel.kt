/*
 * Backs an ambassador screen: it loads the ambassador detail for a wallet id taken from saved
 * state, builds paged item listings per product category, and sends share and share-tracking
 * requests. The detail state feeds ambassadorDetail, whose id the page requests read when they
 * run. Listings are rebuilt whenever the sort filter or the debounced search query changes. Each
 * change creates a data source factory; the paging builder asks it for sources, and the factory
 * publishes each source so the listing's network and refresh states follow the newest one. Share
 * requests run on IO inside viewModelScope and report through LiveData, starting with Loading.
 */
package com.eldarel.franchise

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import network.ApiService
import network.NetworkState
import network.safeApiCall
import card.CardRepo
import com.eldarel.common.model.network.request.ShareAmbassadorRequest
import com.eldarel.common.model.network.request.SharePlatformTrackerRequest
import com.eldarel.common.model.network.response.ActionResponse
import com.eldarel.common.model.network.response.AmbassadorItemsResponse
import com.eldarel.common.model.network.response.ShareAmbassadorResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.AmbassadorItem
import com.eldarel.wallet.datasource.db.cache.entity.AmbassadorItemMapper
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import extensions.debounce
import filter.SortFilter
import livedata.Listing
import livedata.StateLiveData
import sortfilter.SortFilterViewModel
import app.repo.user.UserRepo
import app.core.ImageUrlUtils
import app.core.toShareAmbassadorJson
import app.core.toSharePlatformTrackerJson
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Built through the assisted factory: the sort filter ViewModel and the SavedStateHandle come from
 * the caller, and the rest come from injection.
 */
open class FranchiseViewModel @AssistedInject constructor(
        @Assisted sortFilterVm: SortFilterViewModel,
        @Assisted private val savedStateHandle: SavedStateHandle,
        private val context: Context,
        private val network: ApiService,
        userRepo: UserRepo,
        cardRepo: CardRepo)
    : BaseViewModel() {
    @AssistedFactory
    interface FranchiseViewModelFactory {
        /**
         * The parameter order differs from the constructor's; Dagger matches assisted parameters
         * by type, and the two types here are distinct.
         */
        fun create(savedStateHandle: SavedStateHandle, sortFilterVm: SortFilterViewModel): FranchiseViewModel
    }

    /**
     * A missing argument falls back to an empty string, so the detail request then goes out with
     * an empty wallet id.
     */
    private val walletId = savedStateHandle.get<String>("wallet-id") ?: ""
    private val name = savedStateHandle.get<String>("name") ?: ""

    /**
     * ambassadorDetail and summary below derive from this state, and the listing code reads
     * ambassadorDetail.value for the ambassador id.
     */
    val ambassadorNetworkState = StateLiveData(viewModelScope) { network.getAmbassadorDetail(walletId = walletId) }
    val ambassadorDetail = ambassadorNetworkState.map { it?.data }
    val summary = ambassadorDetail.map { it?.summary }

    val nameState = MutableLiveData(name)
    val sortFilter = sortFilterVm.sortFilter
    val searchQuery = MutableLiveData<String?>(null)
    /**
     * Holds one listing LiveData per category id, with null as its own key. Each listing is built
     * on the first request and returned unchanged afterwards.
     */
    private val listingCache = mutableMapOf<String?, LiveData<Listing<AmbassadorItem, AmbassadorItemsResponse>>>()

    /**
     * Both flows start eagerly, so collection begins with the ViewModel and the value stays null
     * until the first emission.
     */
    val userState = userRepo.observeCurrentUserFlow().stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val cardDetail = cardRepo.observeCardDetail(walletId).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Stored for callers only; nothing in this class reads it.
     */
    private var currentPage: Int? = null

    fun getCurrentPage() = currentPage
    fun setCurrentPage(page: Int?) {
        this.currentPage = page
    }

    /**
     * Returns the cached listing for categoryId when there is one, so refresh only takes effect
     * the first time a category is requested. Otherwise it builds a chain: each distinct sort
     * filter switches to the debounced search query, and each query value maps to a new Listing.
     */
    fun getAmbassadorListing(refresh: Boolean, categoryId: String?): LiveData<Listing<AmbassadorItem, AmbassadorItemsResponse>> {
        return listingCache[categoryId] ?: run {
            val sort = sortFilter.distinctUntilChanged().switchMap { sortFilter ->
                searchQuery.distinctUntilChanged()
                        .debounce(viewModelScope)
                        .map {
                                // With refresh true, every query, blank or not, gets a real paged
                                // listing. With refresh false, only a null or blank query does;
                                // "shoe" without refresh falls to the empty branch.
                                if (refresh || it == null || it.isNullOrBlank()) {
                                    // The ambassador id is read from the detail's current value
                                    // each time this map runs, and is empty if the detail has not
                                    // arrived. A null filter becomes the default filter and a null
                                    // query becomes an empty string.
                                    val sourceFactory = AmbasItemDataSourceFactory(ambassadorDetail.value?.id
                                            ?: "", categoryId, sortFilter
                                            ?: SortFilter.default(), it
                                            ?: "")
                                    // Pages hold 15 items, prefetching starts 7 items from the
                                    // end, placeholders are on, and the first load is hinted at
                                    // 15. params.requestedLoadSize in the source comes from these
                                    // values.
                                    val livePagedList = LivePagedListBuilder(sourceFactory, Config(15, 7, true, 15))
                                            .setInitialLoadKey(0)
                                            .build()
                                    // Invalidating the current source makes the paged list ask the
                                    // factory for a new one. The factory posts it to
                                    // getSourceLiveData, so the switchMaps below move to the new
                                    // source's states.
                                    val refreshCallback: () -> Unit = { sourceFactory.getSourceLiveData().value?.invalidate() }
                                    Listing(
                                            pagedList = livePagedList,
                                            networkState = sourceFactory.getSourceLiveData().switchMap { it.getAfterState() },
                                            retry = refreshCallback,
                                            refreshState = sourceFactory.getSourceLiveData().switchMap { it.getInitialState() })
                                } else {
                                    // A non-blank query without refresh yields an empty listing
                                    Listing<AmbassadorItem, AmbassadorItemsResponse>(
                                            pagedList = liveData {},
                                            networkState = liveData {},
                                            retry = {},
                                            refreshState = liveData {})
                                }
                        }
            }
            // Repeated identical Listing values are dropped by distinctUntilChanged, and the
            // result is cached before it is returned.
            sort.distinctUntilChanged().also { listingCache[categoryId] = it }

        }
    }

    /**
     * Emits Loading, then the outcome of the tracking call as wrapped by safeApiCall; runs on
     * Dispatchers.IO within the ViewModel's scope.
     */
    fun postShareTrack(platform: String, ambassadorCode: String?, ambassadorId: String): LiveData<NetworkState<ActionResponse>> = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(NetworkState.Loading)
        val param = SharePlatformTrackerRequest(
            1,
            platform,
            ambassadorCode,
            ambassadorId)
        emit(safeApiCall { network.postSharePlatformTracker(param.toSharePlatformTrackerJson(), request = param) })
    }

    fun requestShareMessage(id: String, imageUrl: String?, url: String? = null): LiveData<ShareMessageResult> = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(ShareMessageResult(NetworkState.Loading, null))
        val param = ShareAmbassadorRequest(walletId)
        // A null or blank imageUrl picks the endpoint without an image; either way the response is
        // reduced to its data field.
        val res = if (imageUrl.isNullOrBlank()) {
            safeApiCall { network.shareAmbassador(param.toShareAmbassadorJson(), id = id, request = param) }.map { it.data }
        } else {
            safeApiCall { network.shareAmbassadorWithImage(param.toShareAmbassadorJson(), id = id, imageUrl = imageUrl, request = param) }.map { it.data }
        }
        val imagePath = try {
            // An image is saved only after a successful share and only when url is non-blank;
            // otherwise imagePath stays null.
            if (res is NetworkState.Success && !url.isNullOrBlank()) {
                // Each call makes a new uniquely named share_*.png file in the app cache
                // directory, and nothing here deletes it.
                val imageFile: File = File.createTempFile("share_", ".png", context.cacheDir)
                imageFile.mkdir()
                val image: Bitmap? = ImageUrlUtils.loadBitmap(url)
                val fos = FileOutputStream(imageFile)
                // If the bitmap fails to load, the temp file stays empty and no path is returned.
                try {
                    image?.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                } finally {
                    // Closing and recycling sit in finally, so the stream and the bitmap are
                    // released even if compress throws.
                    fos.close()
                    image?.recycle()
                }
                // The path is returned only when a bitmap was loaded and written.
                imageFile.absolutePath.takeIf { image != null }
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        emit(ShareMessageResult(res, imagePath))

    }


    /**
     * Pairs the share response state with the optional local image path produced by
     * requestShareMessage.
     */
    class ShareMessageResult(val state: NetworkState<ShareAmbassadorResponse>, val imagePath: String?)

    /**
     * Declared inner so it can read ambassadorDetail and launch in viewModelScope. Loads run on
     * IO, so results go out through postValue.
     */
    inner class AmbasItemDataSource(private val id: String, private val categoryId: String?, private val sortFilter: SortFilter, private val searchQuery: String) : PageKeyedDataSource<Int, AmbassadorItem>() {
        private val state = MutableLiveData<NetworkState<AmbassadorItemsResponse>>()
        private val initialState = MutableLiveData<NetworkState<AmbassadorItemsResponse>>()
        /**
         * After-loads and the initial load keep separate states, exposed to the listing as
         * networkState and refreshState.
         */
        fun getAfterState() = state
        fun getInitialState() = initialState

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, AmbassadorItem>) {
            initialState.postValue(NetworkState.Loading)
            viewModelScope.launch(Dispatchers.IO) {
                // As in loadAfter, the detail id is read when the load runs, not the id captured
                // when the factory was built. An empty string goes out if the detail has not
                // loaded yet.
                val ambassadorId = ambassadorDetail.value?.id ?: ""
                val res = safeApiCall {
                    // Non-positive prices are sent as no bound
                    network.getAmbassadorItems(page = 1, ambassadorId = ambassadorId, productCategoryId = categoryId, priceMin = sortFilter.minPrice?.takeIf { it > 0 }, priceMax = sortFilter.maxPrice?.takeIf { it > 0 }, sort = sortFilter.sortBy, search = if (searchQuery.isBlank()) null else searchQuery, pageSize = params.requestedLoadSize)
                }
                initialState.postValue(res)
                // Page 1 fills the list with previous key 0 and next key 2, so the first loadAfter
                // asks for page 2. A failed call or an empty or null data list skips onResult.
                if (res is NetworkState.Success) {
                    val items = res.data.data?.takeIf { it.isNotEmpty() }?.map { AmbassadorItemMapper.map(it, ambassadorId, categoryId) }
                    items?.let { callback.onResult(items, 0, 2) }
                }
            }
        }

        /**
         * Earlier pages are never requested, and the callback is not invoked.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, AmbassadorItem>) {
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, AmbassadorItem>) {
            state.postValue(NetworkState.Loading)
            viewModelScope.launch(Dispatchers.IO) {
                val page = params.key
                // The detail id as loadInitial reads it; the factory's id is empty when the
                // listing was built before the detail loaded.
                val ambassadorId = ambassadorDetail.value?.id ?: id
                val res = safeApiCall {
                    network.getAmbassadorItems(page = page, ambassadorId = ambassadorId, productCategoryId = categoryId, priceMin = sortFilter.minPrice?.takeIf { it > 0 }, priceMax = sortFilter.maxPrice?.takeIf { it > 0 }, sort = sortFilter.sortBy, pageSize = params.requestedLoadSize, search = if (searchQuery.isBlank()) null else searchQuery)
                }
                state.postValue(res)
                if (res is NetworkState.Success) {
                    val items = res.data.data?.takeIf { it.isNotEmpty() }?.map { AmbassadorItemMapper.map(it, ambassadorId, categoryId) }
                    // Each page hands on its successor as the next key; page 2 yields key 3. An
                    // empty page or a failed call skips onResult.
                    items?.let { callback.onResult(items, page + 1) }
                }
            }
        }

    }


    /**
     * Created once per Listing. Each create() call, the first and each one after an invalidation,
     * makes a new source with the same arguments and posts it to sources.
     */
    inner class AmbasItemDataSourceFactory(private val id: String, private val categoryId: String?, private val sortFilter: SortFilter, private val searchQuery: String) : DataSource.Factory<Int, AmbassadorItem>() {
        private val sources = MutableLiveData<AmbasItemDataSource>()
        fun getSourceLiveData() = sources
        override fun create(): DataSource<Int, AmbassadorItem> {
            return AmbasItemDataSource(id, categoryId, sortFilter, searchQuery).also {
                sources.postValue(it)
            }
        }

    }

}
