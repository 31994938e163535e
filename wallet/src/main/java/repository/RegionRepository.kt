package repository

import com.eldarel.common.model.network.request.SearchRegionIdsRequest
import com.eldarel.common.model.network.response.RegionsResponse
import com.eldarel.common.model.network.response.SearchRegionIdsResponse
import network.ApiService
import result.ApiResult

/** The countries and the regions within them, as the backend knows them. */
class RegionRepository(private val api: ApiService) {
    /** type: a region field type (Countries, Provinces, Cities, Suburbs, Areas); parent: the region above. */
    suspend fun getRegions(type: String, parent: String?): ApiResult<RegionsResponse> = apiResult { api.getRegions(type, parent) }

    /** The ids of regions given by name. */
    suspend fun searchRegionIds(request: SearchRegionIdsRequest): ApiResult<SearchRegionIdsResponse> =
        apiResult { api.searchRegionIds(request) }
}
