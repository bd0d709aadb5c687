/*
 * View model for the mining side. It exposes the repository, its withdraw flag and the amount
 * still to mine, and sends toasts through ShowAdsI.
 */
package dortalia.apps.bitcoinminer.viewmodel

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import dortalia.apps.bitcoinminer.data.DataRepository
import dortalia.apps.bitcoinminer.data.model.ShowAdsI

class MainViewModel(application: Application,
                    val repository: DataRepository,
                    private val showAdsI: ShowAdsI) : AndroidViewModel(application) {
    val canAccessWithdrawal: LiveData<Boolean> = repository.canWithdraw
    /**
     * The !! holds because the repository sets the balance in its constructor. Example: at 25% the
     * rest is 114.37 − 28.59 = 85.78.
     */
    val restSum get() = repository.endSumForWithdrawal - repository.balanceBTC.value!!

    /**
     * Uses the application context and a short duration.
     */
    fun showToast(text: String) = showAdsI.showCustomToast(getApplication(), text, Toast.LENGTH_SHORT)

    companion object {
        // Stands in for the analytics service: the event goes to the Android log.
        fun log(text: String) = Log.i("analytics", text)
    }
}
