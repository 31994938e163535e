/*
 * Stand-in for androidx.paging:paging-common-ktx 2.1.2, which no registry serves: its Config(...) function, which
 * builds a PagedList.Config through paging-common's PagedList.Config.Builder.
 */
package androidx.paging

/**
 * All arguments are required here; the library gives defaults for the last three.
 */
fun Config(
    pageSize: Int,
    prefetchDistance: Int,
    enablePlaceholders: Boolean,
    initialLoadSizeHint: Int,
): PagedList.Config = PagedList.Config.Builder()
    .setPageSize(pageSize)
    .setPrefetchDistance(prefetchDistance)
    .setEnablePlaceholders(enablePlaceholders)
    .setInitialLoadSizeHint(initialLoadSizeHint)
    .build()
