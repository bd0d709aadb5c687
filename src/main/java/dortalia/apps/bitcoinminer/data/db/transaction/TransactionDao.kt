/*
 * Room queries for stored promo codes: read all newest first, insert one, and insert or replace by
 * id.
 */
package dortalia.apps.bitcoinminer.data.db.transaction

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface TransactionDao {
    @Query("SELECT * FROM transactions ORDER BY id DESC")
    fun getAll(): List<TransactionTable>

    /**
     * The default conflict strategy aborts, so inserting an existing id throws.
     */
    @Insert
    fun insert(transaction: TransactionTable)

    // Also stores a row that is not there yet: later promo codes arrive through this call.
    @Upsert
    fun update(transaction: TransactionTable)
}
