/*
 * Builds the Retrofit instance for the promo-code API, with Gson parsing and callbacks posted to
 * the main looper.
 */
package dortalia.apps.bitcoinminer.network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * client is a getter, so every access builds a new Retrofit and rereads promo.server; WithdrawTest
 * switches servers this way. The base URL must end in a slash.
 */
object RetrofitClient {
    // The promo-code server: the system property promo.server, else the stub's port on this machine.
    val client: Retrofit
        get() = Retrofit.Builder()
            .baseUrl(System.getProperty("promo.server") ?: "http://127.0.0.1:8080/")
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
}
