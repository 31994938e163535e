/*
 * Holds one SortFilter for a screen. It starts at SortFilter.default() and is exposed read-only as
 * LiveData.
 */
package sortfilter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import filter.SortFilter

/** The sort and filter the user chose for a list. */
class SortFilterViewModel : ViewModel() {
    val sortFilter: LiveData<SortFilter?> = MutableLiveData(SortFilter.default())
}
