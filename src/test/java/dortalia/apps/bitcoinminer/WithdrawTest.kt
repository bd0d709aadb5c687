/*
 * End-to-end withdrawal tests against the stub promo-code server, which is started once per class
 * as a separate Java process. Each test builds a fresh activity and mines to the sum by moving the
 * start back, then calls createTransaction. It then pumps the main looper while the real HTTP call
 * runs on other threads, until the view model's list or the database shows the result. The tests
 * also cover the offline, failed-call and too-little-balance branches.
 */
package dortalia.apps.bitcoinminer

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper.getMainLooper
import dortalia.apps.bitcoinminer.data.DataRepository
import dortalia.apps.bitcoinminer.data.db.AppDatabase
import dortalia.apps.bitcoinminer.data.db.transaction.TransactionTable
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    companion object {
        private lateinit var server: Process
        private lateinit var serverUrl: String

        // Starts the stub promo-code server as the README does, on a free port.
        @BeforeClass @JvmStatic fun startServer() {
            // The java launcher of the running JVM, which can run a single .java file from source.
            val java = ProcessHandle.current().info().command().get()
            server = ProcessBuilder(java, "stubs/PromoServer.java", "0").redirectErrorStream(true).start()
            // The server's first output line ends with its port; passing port 0 made it pick a
            // free one.
            serverUrl = "http://127.0.0.1:${server.inputStream.bufferedReader().readLine().substringAfterLast(' ')}/"
            // RetrofitClient reads this property on every use, so calls made afterwards go to this
            // server.
            System.setProperty("promo.server", serverUrl)
        }

        @AfterClass @JvmStatic fun stopServer() = server.destroy()
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * JUnit builds a new instance per test, so each test gets a new activity, repository and view
     * model. All of them share the one server.
     */
    private val activity = start()
    private val viewModel = activity.withdrawalViewModel

    private fun mineToTheSum() {
        moveMiningStartBack(activity, DataRepository.MINING_DURATION_MS)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Replies arrive on other threads and post callbacks to the main looper, which Robolectric
     * runs only when idled. This polls every 20 ms for up to 10 s, then fails if the condition
     * still does not hold.
     */
    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(getMainLooper()).idle()
        }
        assertTrue(done())
    }

    /**
     * Reads through the database executor, so the read runs after any writes already queued there.
     */
    private fun storedRows() = AppDatabase.databaseWriteExecutor
        .submit<List<TransactionTable>> { viewModel.db.transactionDao().getAll() }.get()

    @Test fun withdrawalsGetCodesThatTheHistoryKeeps() {
        // Another app's code for this device, which the history leaves out
        (URL(serverUrl + "transactions").openConnection() as HttpURLConnection).run {
            // This code goes straight to the server under the same device id. The list of one
            // below therefore shows that the history filters by source.
            doOutput = true
            outputStream.use { it.write("deviceId=${DataRepository.generateDeviceIdentifier()}&sum=1&comment=c&source=other".toByteArray()) }
            assertEquals(200, responseCode)
        }
        mineToTheSum()
        viewModel.createTransaction()
        pumpUntil { viewModel.transactionList.value!!.size == 1 }
        // canWithdraw is false afterwards, so the balance has dropped below the sum again.
        assertEquals(false, viewModel.canWithdraw.value)
        val code = viewModel.transactionList.value!![0]
        assertEquals(114.37f, code.value)
        assertEquals(MainActivity.source, code.source)
        assertEquals(0, code.status)
        assertTrue(code.promocode.isNotEmpty())
        pumpUntil { storedRows().size == 1 }

        mineToTheSum()
        viewModel.createTransaction()
        pumpUntil { viewModel.transactionList.value!!.size == 2 }
        val list = viewModel.transactionList.value!!
        // Newest first: the second code has the higher server id.
        assertTrue(list[0].id > list[1].id)
        pumpUntil { storedRows() == list.map { TransactionTable(it) } }
        // After two withdrawals the partner link carries level=2.
        assertTrue(viewModel.partnerUrl.value!!.endsWith("?level=2"))

        // After a restart the app shows what it stored.
        val restarted = start().withdrawalViewModel
        // The new activity's repository reads the list from Room at construction, and it matches
        // what was shown.
        assertEquals(list, restarted.transactionList.value)
        assertTrue(restarted.partnerUrl.value!!.endsWith("?level=2"))
    }

    @Test fun offlineOrFailedWithdrawalKeepsTheBalance() {
        // With no active network, MainActivity.isOnline is false, so the withdrawal is refused
        // with a toast.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        mineToTheSum()
        viewModel.createTransaction()
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast())
        assertEquals(true, viewModel.canWithdraw.value)

        // Online, but nothing listens at the server's address: the call fails.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Opening and closing a socket on port 0 yields a port that nothing now listens on, so the
        // connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("promo.server", "http://127.0.0.1:$closedPort/")
        try {
            viewModel.createTransaction()
            val until = System.currentTimeMillis() + 2_000
            // The failure arrives asynchronously; two seconds of idling give its callback time to
            // run.
            while (System.currentTimeMillis() < until) shadowOf(getMainLooper()).idle()
        } finally {
            // Restored in finally, so later tests reach the stub server even if this test fails.
            System.setProperty("promo.server", serverUrl)
        }
        assertEquals(true, viewModel.canWithdraw.value)
        // The failed call leaves the balance at the sum.
        assertEquals(114.37f, viewModel.balanceBTC.value)
    }

    @Test fun tooLittleBalanceToastsTheRest() {
        // A fresh start has almost no balance, so withdrawing only toasts the rest, which shows as
        // 114.37 at two decimals.
        viewModel.createTransaction()
        assertEquals("Left before withdrawal: 114.37 USDT", ShadowToast.getTextOfLatestToast())
    }
}
