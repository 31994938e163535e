/*
 * Wallet storage for Card and Voucher records, each paged separately by archived flag; the default
 * methods pair a card call with a voucher call over one list of ids.
 */
package dao

import androidx.paging.DataSource
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher

interface WalletDao {

    fun pagedCards(isArchived: Boolean): DataSource.Factory<Int, Card>

    fun updateCardsArchived(selection: List<String>, archive: Boolean)

    fun updateVouchersArchived(selection: List<String>, archive: Boolean)

    /**
     * Runs the card update first, then the voucher update, with the same selection; if the voucher
     * update throws, the card update has already run.
     */
    suspend fun archiveSelection(selection: List<String>, archive: Boolean) {
        updateCardsArchived(selection, archive)
        updateVouchersArchived(selection, archive)
    }

    suspend fun deleteCardsByIds(selection: List<String>)

    suspend fun deleteVouchersByIds(selection: List<String>)

    /**
     * Deletes vouchers before cards, passing the same id list to both.
     */
    suspend fun deleteWalletByIds(selection: List<String>) {
        deleteVouchersByIds(selection)
        deleteCardsByIds(selection)
    }

    suspend fun deleteArchivedVouchers(archived: Boolean)

    suspend fun deleteArchived(archived: Boolean)

    fun pagedVouchers(isArchived: Boolean): DataSource.Factory<Int, Voucher>

    fun insertCards(list: List<Card>)

    fun insertVouchers(list: List<Voucher>)
}
