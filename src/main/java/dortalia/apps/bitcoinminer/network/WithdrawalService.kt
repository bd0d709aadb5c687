/*
 * Retrofit API of the promo-code server, with paths relative to the client's base URL. A form POST
 * to transactions asks for a new code, and a GET with the device id lists that device's codes.
 */
package dortalia.apps.bitcoinminer.network

import dortalia.apps.bitcoinminer.data.model.CreateTransactionResponse
import dortalia.apps.bitcoinminer.data.model.TransactionResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WithdrawalService {
    /**
     * The fields go as a form-encoded body. sum is written with Float's toString, for example
     * 114.37.
     */
    @FormUrlEncoded
    @POST("transactions")
    fun createTransaction(
        @Field("deviceId") deviceId: String,
        @Field("sum") sum: Float,
        @Field("comment") comment: String,
        @Field("source") source: String,
    ): Call<CreateTransactionResponse>

    @GET("transactions")
    fun getTransactions(@Query("deviceId") deviceId: String): Call<TransactionResponse>
}
