/*
 * Holds a form's answers keyed by question and fills region answers with ids that a remote region
 * search returns. autoFillFormRegionID loads country codes once, gathers region answers that have
 * text but no parcelable, and sends them in one request. On success it keeps the response in
 * searchResponse. It then walks those answers in the map's order and attaches a Country, Province,
 * City, District or SubDistrict built from the first name match. Each of these is linked to the
 * parent entity found just before it in the same map.
 */
package app.form.base

import repository.CountryCodeRepository
import repository.RegionRepository
import result.ApiResult
import com.eldarel.common.model.network.request.SearchRegionIdsRequest
import com.eldarel.common.model.network.response.SearchRegionIdsResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.CountryCode
import com.eldarel.wallet.datasource.db.cache.entity.District
import com.eldarel.wallet.datasource.db.cache.entity.Province
import com.eldarel.wallet.datasource.db.cache.entity.SubDistrict
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FieldType
import app.form.model.FormQuestion.FormAnswer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class FormViewModel(
    private val countryCodeRepo: CountryCodeRepository,
    private val regionRepo: RegionRepository
) : BaseViewModel() {
    /**
     * Country codes loaded on the first autoFillFormRegionID call and reused later; looked up by
     * country name to fill Country.countryCode.
     */
    private var countryCodes: List<CountryCode>? = null

    /**
     * The last search's answer. Matched entries are removed once used, so another question of the
     * same call cannot match them again.
     */
    private var searchResponse: SearchRegionIdsResponse? = null

    /**
     * Current answer per question; anyone can read it, but only clearAnswers and setAnswers
     * replace it, each time with a new HashMap.
     */
    var answers = HashMap<FormQuestion, FormAnswer?>()
        private set

    var restoringAnswers = false

    /**
     * Keeps every question as a key but sets each answer to null, e.g. {q1=a, q2=b} becomes
     * {q1=null, q2=null}.
     */
    fun clearAnswers() {
        answers = HashMap(answers.mapValues { null })
    }

    /**
     * Copies the given map, so later changes to newAnswers do not reach answers; subclasses may
     * override it.
     */
    open fun setAnswers(newAnswers: Map<FormQuestion, FormAnswer?>) {
        answers = HashMap(newAnswers)
    }

    /**
     * Updates formAnswerMap in place and returns that same map, unchanged when nothing needs a
     * search or the search fails. Answers that already carry a parcelable are left alone, so a
     * repeated call only searches for what is still missing.
     */
    suspend fun autoFillFormRegionID(formAnswerMap: MutableMap<FormQuestion, FormAnswer?>): Map<FormQuestion, FormAnswer?> {
        // Country codes are fetched on the IO dispatcher only while the cache is still null.
        if (countryCodes == null) {
            countryCodes = withContext(Dispatchers.IO) {
                countryCodeRepo.getCountryCodes()
            }
        }

        // filterKeys and filterValues build new maps that keep formAnswerMap's iteration order, so
        // both loops below meet the questions in the form's order.
        val needRegionIdsQuestions = formAnswerMap
            .filterKeys {
                it.type.isRegionType()
            }
            .filterValues {
                // Keeps only answers that exist, have non-blank text and no region entity yet.
                !it?.value.isNullOrBlank() && it?.parcelable == null
            }

        // Each call searches the region ids of its own values; the loops below take the entries
        // they use out of this response
        run {
            val searchRegionIdsRequest = SearchRegionIdsRequest()

            for ((formQuestion, formAnswer) in needRegionIdsQuestions) {
                // The !! holds because the filter above kept only answers with a non-blank value.
                val formValue = formAnswer!!.value

                // Each answer's text goes into the list for its own region level; any other type
                // adds nothing to the request.
                when (formQuestion.type) {
                    FieldType.Countries -> {
                        searchRegionIdsRequest.countries.add(formValue)
                    }

                    FieldType.Provinces -> {
                        searchRegionIdsRequest.provinces.add(formValue)
                    }

                    FieldType.Cities -> {
                        searchRegionIdsRequest.cities.add(formValue)
                    }

                    FieldType.Suburbs -> {
                        searchRegionIdsRequest.suburbs.add(formValue)
                    }

                    FieldType.Areas -> {
                        searchRegionIdsRequest.areas.add(formValue)
                    }

                    else -> continue
                }
            }

            // Returns without a request when there is nothing to search.
            if (searchRegionIdsRequest.isEmpty()) {
                return formAnswerMap
            }

            val result = regionRepo.searchRegionIds(searchRegionIdsRequest)
            if (result is ApiResult.Success) {
                // A later successful call overwrites this stored response.
                searchResponse = result.data
            } else {
                // A failed search leaves the answers unfilled; the next call tries again.
                return formAnswerMap
            }
        }

        // Parent regions are taken from the answers placed right before the current question
        for ((formQuestion, formAnswer) in needRegionIdsQuestions) {
            val formValue = formAnswer?.value!!

            when (formQuestion.type) {
                FieldType.Countries -> {
                    // Names match ignoring case, and the first hit wins; a match with a blank id
                    // leaves the answer without a parcelable.
                    val country = searchResponse!!.countries?.firstOrNull {
                        it.name.equals(formValue, ignoreCase = true)
                    }
                    if (country != null) {
                        val countryId = country.id

                        if (!countryId.isNullOrBlank()) {
                            // Looked up by the same case-insensitive name; falls back to an empty
                            // string when no code matches or the codes came back null.
                            val countryCode =
                                countryCodes?.firstOrNull { it.name.equals(formValue, ignoreCase = true) }?.code
                            // copy keeps the answer's other fields and only sets parcelable; the
                            // map is updated in place, so later questions can find this Country as
                            // their parent.
                            formAnswerMap[formQuestion] = formAnswerMap[formQuestion]?.copy(
                                parcelable = Country(
                                    regionId = country.id!!,
                                    name = formValue,
                                    countryCode = countryCode ?: "",
                                    isSupported = true
                                )
                            )

                            // Removing the used entry means a second Countries answer with the
                            // same name takes the next matching entry, or none.
                            searchResponse!!.countries?.remove(country)
                        }
                    }
                }

                FieldType.Provinces -> {
                    val province = searchResponse!!.provinces?.firstOrNull {
                        it.name.equals(formValue, ignoreCase = true)
                    }

                    if (province != null) {
                        val provinceId = province.id

                        if (!provinceId.isNullOrBlank()) {
                            // The list is rebuilt from the updated map each time, so parents
                            // filled earlier in this loop are visible. The current question has
                            // not been replaced yet, so its original pair is still found.
                            val formAnswerList = formAnswerMap.toList()
                            val currentIndex = formAnswerList.indexOf(formQuestion to formAnswer)
                            // The Country must sit right before the province. If that neighbour is
                            // not a Country, or the question is first (index 0 looks up -1),
                            // country is null; the same happens if the pair is not found (index -1
                            // looks up -2).
                            val country = formAnswerList.getOrNull(currentIndex - 1)?.second?.parcelable as? Country

                            formAnswerMap[formQuestion] = formAnswerMap[formQuestion]?.copy(
                                parcelable = Province(
                                    regionId = province.id!!,
                                    name = formValue,
                                    country = country,
                                    code = province.code,
                                )
                            )

                            searchResponse!!.provinces?.remove(province)
                        }
                    }
                }

                FieldType.Cities -> {
                    val city = searchResponse!!.cities?.firstOrNull {
                        it.name.equals(formValue, ignoreCase = true)
                    }

                    if (city != null) {
                        val cityId = city.id

                        if (!cityId.isNullOrBlank()) {
                            val formAnswerList = formAnswerMap.toList()
                            val currentIndex = formAnswerList.indexOf(formQuestion to formAnswer)
                            // A city expects its country two places back and its province one
                            // place back, e.g. Countries, Provinces, Cities at indexes 0, 1, 2.
                            // For a city at index 1, the country lookup at -1 returns null.
                            val country = formAnswerList.getOrNull(currentIndex - 2)?.second?.parcelable as? Country
                            val province = formAnswerList.getOrNull(currentIndex - 1)?.second?.parcelable as? Province

                            formAnswerMap[formQuestion] = formAnswerMap[formQuestion]?.copy(
                                parcelable = City(
                                    regionId = city.id!!,
                                    name = formValue,
                                    province = province,
                                    country = country,
                                )
                            )

                            searchResponse!!.cities?.remove(city)
                        }
                    }
                }

                FieldType.Suburbs -> {
                    val suburb = searchResponse!!.suburbs?.firstOrNull {
                        it.name.equals(formValue, ignoreCase = true)
                    }

                    if (suburb != null) {
                        val suburbId = suburb.id

                        if (!suburbId.isNullOrBlank()) {
                            val formAnswerList = formAnswerMap.toList()
                            val currentIndex = formAnswerList.indexOf(formQuestion to formAnswer)
                            // A suburb is stored as a District whose city is the City answer right
                            // before it.
                            val city =
                                formAnswerList.getOrNull(currentIndex - 1)?.second?.parcelable as? City

                            formAnswerMap[formQuestion] = formAnswerMap[formQuestion]?.copy(
                                parcelable = District(
                                    regionId = suburb.id!!,
                                    name = formValue,
                                    isSupported = true,
                                    city = city
                                )
                            )

                            searchResponse!!.suburbs?.remove(suburb)
                        }
                    }
                }

                FieldType.Areas -> {
                    val area = searchResponse!!.areas?.firstOrNull {
                        it.name.equals(formValue, ignoreCase = true)
                    }

                    if (area != null) {
                        val areaId = area.id

                        if (!areaId.isNullOrBlank()) {
                            val formAnswerList = formAnswerMap.toList()
                            val currentIndex = formAnswerList.indexOf(formQuestion to formAnswer)
                            // An area becomes a SubDistrict linked only to the District right
                            // before it; its city is left null.
                            val district = formAnswerList.getOrNull(currentIndex - 1)?.second?.parcelable as? District

                            formAnswerMap[formQuestion] = formAnswerMap[formQuestion]?.copy(
                                parcelable = SubDistrict(
                                    regionId = area.id!!,
                                    name = formValue,
                                    isSupported = true,
                                    city = null,
                                    district = district
                                )
                            )

                            searchResponse!!.areas?.remove(area)
                        }
                    }
                }

                else -> continue
            }
        }

        // Answers whose name had no match, or matched an entry with a blank id, come back without
        // a parcelable.
        return formAnswerMap
    }
}
