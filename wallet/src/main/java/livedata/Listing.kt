package livedata

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import network.NetworkState

/** A paged list, the state of its first page (refreshState) and of the pages after it, and how to load it anew. */
class Listing<T, R>(
    val pagedList: LiveData<PagedList<T>>,
    val networkState: LiveData<NetworkState<R>>,
    val retry: () -> Unit,
    val refreshState: LiveData<NetworkState<R>>,
)
