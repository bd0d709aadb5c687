/*
 * Gson body of the create call; success is the server's numeric flag.
 */
package dortalia.apps.bitcoinminer.data.model

data class CreateTransactionResponse(val success: Int)
