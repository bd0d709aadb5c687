/*
 * Room row for one promo code, copied field for field from Transaction. The id is the server's
 * number and the primary key; it is not generated locally.
 */
package dortalia.apps.bitcoinminer.data.db.transaction

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import dortalia.apps.bitcoinminer.data.model.Transaction

@Entity(tableName = "transactions")
data class TransactionTable(
    @PrimaryKey val id: Int,
    val value: Float,
    val promocode: String,
    val status: Int,
    val source: String,
) {
    @Ignore
    constructor(transaction: Transaction) : this(transaction.id, transaction.value, transaction.promocode, transaction.status, transaction.source)
}
