/*
 * Starts the app. It builds the Room database and one DataRepository, hands both to the two view
 * models, and shows a top bar over a NavHost with the mining and withdrawal destinations. Both
 * view models share that repository, so the balance, its clock and the stored transactions are the
 * same on either screen. The activity also acts as the view models' ShowAdsI, so their toasts go
 * through it. Its companion holds the source tag and the connectivity check.
 */
package dortalia.apps.bitcoinminer

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import dortalia.apps.bitcoinminer.data.DataRepository
import dortalia.apps.bitcoinminer.data.db.AppDatabase
import dortalia.apps.bitcoinminer.data.model.Screen
import dortalia.apps.bitcoinminer.data.model.ShowAdsI
import dortalia.apps.bitcoinminer.ui.view.MiningScreen
import dortalia.apps.bitcoinminer.ui.view.NavigationTopBar
import dortalia.apps.bitcoinminer.ui.view.WithdrawalScreen
import dortalia.apps.bitcoinminer.viewmodel.MainViewModel
import dortalia.apps.bitcoinminer.viewmodel.WithdrawalViewModel

class MainActivity : ComponentActivity(), ShowAdsI {
    lateinit var mainViewModel: MainViewModel
    lateinit var withdrawalViewModel: WithdrawalViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the view models are built. WithdrawTest expects each new code's source to
        // equal this value.
        source = getString(R.string.app_source)
        // The database file is named transactions, the same name RepositoryTest opens. Room
        // refuses queries on the main thread, which is why DataRepository runs its first read on
        // AppDatabase's executor.
        val db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "transactions").build()
        val repository = DataRepository(applicationContext, db)
        mainViewModel = MainViewModel(application, repository, this)
        withdrawalViewModel = WithdrawalViewModel(application, repository, db, this)
        setContent {
            val navController = rememberNavController()
            // Route of the highlighted tab, kept apart from the back stack so the top bar can show
            // it. Each destination writes its own route into it.
            val selected = remember { mutableStateOf(Screen.mainScreen.route) }
            Column {
                NavigationTopBar(selected, navController, mainViewModel)
                NavHost(navController, startDestination = Screen.mainScreen.route) {
                    composable(Screen.mainScreen.route) {
                        // LaunchedEffect(true) runs each time this destination enters composition.
                        // Returning to it, by back or by tab, therefore marks the Mining tab
                        // again.
                        LaunchedEffect(true) { selected.value = Screen.mainScreen.route }
                        MiningScreen(mainViewModel)
                    }
                    composable(Screen.withdrawalScreen.route) {
                        // The trailing lambda lets WithdrawalScreen mark the Withdrawal tab as
                        // selected.
                        WithdrawalScreen(navController, withdrawalViewModel) {
                            selected.value = Screen.withdrawalScreen.route
                        }
                    }
                }
            }
        }
    }

    // A plain Toast stands in for the custom toast.
    override fun showCustomToast(context: Context, text: String, duration: Int) =
        Toast.makeText(context, text, duration).show()

    companion object {
        // The tag that the server stores with each transaction; the history keeps only these.
        var source = ""

        // A missing service or no active network gives null, and == true turns that into false.
        // WithdrawTest clears the active network to reach the offline branch.
        @Suppress("DEPRECATION")
        fun isOnline(context: Context) =
            context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
    }
}
