/*
 * Gson body of the list call; moneyList is null when the field is absent.
 */
package dortalia.apps.bitcoinminer.data.model

data class TransactionResponse(val moneyList: List<Transaction>?)
