/*
 * A promo code as Gson parses it from the server, also convertible from a stored row. Every
 * parameter has a default, so Kotlin adds a no-argument constructor, and Gson leaves any field
 * missing from the JSON at its default.
 */
package dortalia.apps.bitcoinminer.data.model

import dortalia.apps.bitcoinminer.data.db.transaction.TransactionTable

/**
 * A promo code issued by the server. status is 0 Not Used, 1 Used or 2 Invalid. The server numbers
 * transactions in the order it issues them, so the natural order is oldest first.
 */
data class Transaction(
    val id: Int = 0,
    val value: Float = 0f,
    val promocode: String = "",
    val status: Int = 0,
    val source: String = "",
) : Comparable<Transaction> {
    constructor(table: TransactionTable) : this(table.id, table.value, table.promocode, table.status, table.source)

    /**
     * Orders by id alone. The DAO and the history list newest first, which is the reverse of this
     * order.
     */
    override fun compareTo(other: Transaction) = id.compareTo(other.id)
}
