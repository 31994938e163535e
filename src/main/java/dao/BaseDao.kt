/*
 * Generic write operations inherited by CardDao, DisplayItemDao and PromoDao for their entity
 * types.
 */
package dao

interface BaseDao<T> {
    fun insertAll(data: List<T>)

    fun insertReturningId(data: T): Int

    fun update(data: T)

    fun delete(data: T)
}
