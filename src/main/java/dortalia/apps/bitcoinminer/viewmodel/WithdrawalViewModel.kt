/*
 * Runs the withdrawal screen: it exposes balance, threshold and config values from DataRepository
 * and sends a withdrawal request through Retrofit when the user may withdraw. A reply with success
 * equal to 1 resets the balance and starts a second request for the device's transactions. Those
 * transactions are filtered by MainActivity.source, stored in the repository and written through
 * TransactionDao on a background executor. Observers set up in init keep the local list, estimated
 * time and config in step with the repository. Each change of the list rewrites the partner URL's
 * level with the list size.
 */
package dortalia.apps.bitcoinminer.viewmodel

import dortalia.apps.bitcoinminer.MainActivity
import dortalia.apps.bitcoinminer.data.DataRepository
import dortalia.apps.bitcoinminer.data.db.AppDatabase
import dortalia.apps.bitcoinminer.data.db.transaction.TransactionDao
import dortalia.apps.bitcoinminer.data.db.transaction.TransactionTable
import dortalia.apps.bitcoinminer.data.model.BonusConfig
import dortalia.apps.bitcoinminer.data.model.CreateTransactionResponse
import dortalia.apps.bitcoinminer.data.model.ShowAdsI
import dortalia.apps.bitcoinminer.data.model.Transaction
import dortalia.apps.bitcoinminer.data.model.TransactionResponse
import dortalia.apps.bitcoinminer.network.RetrofitClient
import dortalia.apps.bitcoinminer.network.WithdrawalService
import dortalia.apps.bitcoinminer.ui.view.getBalanceText

import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The application also serves as the Context for toasts and for the connectivity check.
 */
class WithdrawalViewModel(application: Application,
                          var repository: DataRepository,
                          var db: AppDatabase,
                          var showAdsI: ShowAdsI) : AndroidViewModel(application) {
    var context: Context = application
    var endPercentage: LiveData<Float> = repository.endPercentageForWithdrawal
    // for user`s balance
    var balanceBTC: LiveData<Float> = repository.balanceBTC
    var canWithdraw: MutableLiveData<Boolean> = repository.canWithdraw
    var config: MutableLiveData<BonusConfig> = repository.getConfig()
    /**
     * Starts from whatever list the repository holds now, possibly null; the observer in init
     * keeps it updated afterwards.
     */
    var transactionList: MutableLiveData<List<Transaction>> = MutableLiveData(repository.getTransactionList().value)
    // for add a promocode
    fun createTransaction() {
        Log.d("workkkkkkk", "Hello")
        // A null value counts as not allowed, so the user gets the remaining-sum toast instead.
        if (canWithdraw.value == true) {
            if (MainActivity.isOnline(context)) {
                val retrofit = RetrofitClient.client
                val serviceTrans = retrofit.create(WithdrawalService::class.java)
                // The request sends the device identifier and the full endSumForWithdrawal, not
                // the current balance, with the app source in both the note and the source field.
                val call = serviceTrans.createTransaction(DataRepository.generateDeviceIdentifier(), repository.endSumForWithdrawal, "Generated from mobile app = " + MainActivity.source, MainActivity.source)
                call.enqueue(object : Callback<CreateTransactionResponse> {
                    override fun onResponse(
                        call: Call<CreateTransactionResponse>,
                        response: Response<CreateTransactionResponse>
                    ) {
                        if (response.isSuccessful) {
                            Log.d("workkkkkkk", "Hello1")
                            // Only success == 1 clears the balance and refreshes the transaction
                            // list. Any other value, like a failed call, leaves the balance.
                            response.body()?.let { body ->
                                if (body.success == 1) {
                                    Log.d("workkkkkkk", "success")
                                    // The balance is cleared before the transaction list is
                                    // fetched, so a failing follow-up request still leaves the
                                    // balance reset.
                                    repository.resetBalance()
                                    MainViewModel.log("User got new promocode")
                                    addTransaction(serviceTrans)
                                }
                            }
                        } else {
                            Log.d("network", "failure$response")
                        }
                    }

                    override fun onFailure(call: Call<CreateTransactionResponse>, t: Throwable) {
                        Log.d("network", "failure" + t.message)
                    }
                })
            } else {
                showAdsI.showCustomToast(context, "Please connect to Internet", Toast.LENGTH_SHORT)
            }
        } else {
            showAdsI.showCustomToast(
                context,
                "Left before withdrawal: ${getBalanceText(repository.endSumForWithdrawal - balanceBTC.value!!)}",
                Toast.LENGTH_SHORT
            )
        }
    }
    // for add new transaction
    private fun addTransaction(serviceTrans: WithdrawalService) {
        val transactionsCall = serviceTrans.getTransactions(DataRepository.generateDeviceIdentifier())
        transactionsCall.enqueue(object : Callback<TransactionResponse> {
            override fun onResponse(
                call: Call<TransactionResponse>,
                response: Response<TransactionResponse>
            ) {
                Log.d("workkkkkkk", "Hello2")
                if (response.isSuccessful) {
                    Log.d("workkkkkkk", "Hello2")
                    val body = response.body()!!
                    if (body.moneyList != null) {
                        // Keeps only transactions whose source equals this app's source, sorted in
                        // descending order by Transaction's own comparison.
                        val transactionListTemp = body.moneyList.filter { it.source == MainActivity.source }.sortedDescending().toMutableList()
                        Log.d("workkkkkkk", body.moneyList.toString())
                        // Retrofit delivers Android callbacks on the main thread, so this setValue
                        // runs the init observer at once and the partner URL level is recomputed
                        // with the new count.
                        repository.getTransactionList().value = transactionListTemp
                        transactionList.value = transactionListTemp
                        // Database work runs on the shared write executor, off the main thread.
                        AppDatabase.databaseWriteExecutor.execute {
                            val transactionDao: TransactionDao = db.transactionDao()
                            val transactionsTables = transactionDao.getAll()
                            val transactionsTemp = ArrayList<Transaction>()
                            for (item in transactionsTables) {
                                transactionsTemp.add(Transaction(item))
                            }
                            // If stored rows already exist, every fetched transaction is written
                            // with update; an empty table gets every fetched transaction inserted
                            // instead.
                            if (transactionsTables.isNotEmpty()) {
                                if (repository.getTransactionList().value !== transactionsTemp) {
                                    // Iterating a copy keeps the loop independent of later changes
                                    // to the list object.
                                    for (item in ArrayList(repository.getTransactionList().value!!)) {
                                        transactionDao.update(TransactionTable(item))
                                    }
                                }
                            } else {
                                for (item in ArrayList(repository.getTransactionList().value!!)) {
                                    transactionDao.insert(TransactionTable(item))
                                }
                            }
                        }
                    } else {
                        Log.d("network", "Problem")
                    }
                } else {
                    Log.d("network", "failure" + response.toString())
                }
            }

            override fun onFailure(call: Call<TransactionResponse>, t: Throwable) {
                Log.d("network", "failure" + t.message)
            }
        })
    }

    /**
     * Same difference as in the toast; it turns negative once the balance exceeds the threshold.
     */
    fun getRestSum() = repository.endSumForWithdrawal - balanceBTC.value!!
    // for URL
    var partnerUrl = MutableLiveData("")

    // timer
    var estimatedTime = MutableLiveData<Long>()

    init {
        // Observers run on the main thread. The list and the URL are set at once, so the URL's
        // level is computed from the list just received.
        repository.getEstimatedEndTime().observeForever {
            estimatedTime.postValue(it)
        }
        repository.getConfig().observeForever {
            config.postValue(it)
            // The config's URL gets its level from the list held at this moment.
            partnerUrl.value = getUrlString(it.partnerUrl)
        }
        repository.getTransactionList().observeForever {list ->
            transactionList.value = list
            // The regex replaces the digits already present, so re-running getUrlString on a
            // filled URL just swaps in the new count; the initial empty string passes through
            // unchanged.
            if(partnerUrl.value != null) {
                partnerUrl.postValue(getUrlString(partnerUrl.value!!))
                Log.d("network", getUrlString(partnerUrl.value!!))
            }
        }
    }

    // fills the level parameter of the partner URL with the number of transactions
    private fun getUrlString(partnerUrl: String): String {
        // \d* also matches zero digits, so a bare "?level=" is filled as well as "?level=7".
        val levelPattern = Regex("\\?level=\\d*")
        return if(partnerUrl.contains("?level=")) {
            if(transactionList.value == null) {
                partnerUrl.replace(levelPattern,"?level=0")
            } else {
                // For example "?level=2" with five transactions becomes "?level=5"; text after the
                // digits stays as it is.
                partnerUrl.replace(levelPattern,"?level=${transactionList.value!!.size}")
            }
        } else {
            partnerUrl
        }
    }

    fun showToast(text: String) = showAdsI.showCustomToast(context, text, Toast.LENGTH_SHORT)

}
